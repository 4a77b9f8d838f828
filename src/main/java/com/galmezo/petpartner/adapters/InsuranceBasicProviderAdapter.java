/*
 * Shows a list of pricing options as rows of insurance provider logos and reports which row the
 * user taps. For each row the RecyclerView calls onCreateViewHolder, which inflates the row and
 * wraps it in a ViewHolderPreferred. That holder binds its views with ButterKnife and registers
 * itself as the row's click handler. onBindViewHolder then picks the logo from the option's
 * provider ID. On a tap, the holder looks up the option at its current adapter position and hands
 * it to the OptionClickListener given to the constructor.
 */
package com.galmezo.petpartner.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.data.models.response.InsuranceProvider;
import com.galmezo.petpartner.data.models.response.PricingOption;
import com.squareup.picasso.Picasso;

import java.util.List;

public class InsuranceBasicProviderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Kept as passed in. The item count, binding and clicks all index into this same list.
   */
  private List<PricingOption> pricingOptions;
  private final OptionClickListener listener;

  public InsuranceBasicProviderAdapter(List<PricingOption> pricingOptions,OptionClickListener listener){
    this.pricingOptions = pricingOptions;
    this.listener = listener;
  }

  @Override
  public int getItemCount(){
    return pricingOptions.size();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder,int position){
    PricingOption pricingOption = pricingOptions.get(position);
    InsuranceProvider insuranceProvider = pricingOption.getInsuranceProvider();
    // An option without a provider has its description and logo cleared here.
    if (insuranceProvider == null) {
      ImageView logo = ((ViewHolderPreferred)holder).insuranceProviderLogo;
      // Any pending Picasso load for this recycled view is cancelled first, so that an older load
      // cannot finish later and put a logo back into the cleared row.
      Picasso.get().cancelRequest(logo);
      logo.setImageDrawable(null);
      logo.setContentDescription(null);
      return;
    }

    ViewHolderPreferred viewHolder = (ViewHolderPreferred)holder;
    viewHolder.insuranceProviderLogo.setContentDescription(insuranceProvider.getName());
    int insuranceProviderID = insuranceProvider.getInsuranceProviderID();
    // Only provider IDs 1 to 4 map to a logo; any other ID clears it.
    switch (insuranceProviderID){
      case 1:
        viewHolder.insuranceProviderLogo.setImageResource(R.drawable.ic_pets_best);
        Picasso.get().load(R.drawable.ic_pets_best).into(viewHolder.insuranceProviderLogo);
      break;
      case 2:
        Picasso.get().load(R.drawable.ic_aspca_logo).into(viewHolder.insuranceProviderLogo);
        break;
      case 3:
        Picasso.get().load(R.drawable.ic_trupanion_logo).into(viewHolder.insuranceProviderLogo);
      break;
      case 4:
        // Providers 4 and the default case set the image directly rather than through Picasso. A
        // recycled row that last showed, say, provider 2 could still have that load pending, and
        // it would overwrite this image when it completed, so the load is cancelled first.
        Picasso.get().cancelRequest(viewHolder.insuranceProviderLogo);
        viewHolder.insuranceProviderLogo.setImageResource(R.drawable.ic_companion_connect);
      break;
      default:
        Picasso.get().cancelRequest(viewHolder.insuranceProviderLogo);
        viewHolder.insuranceProviderLogo.setImageDrawable(null);
      break;
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType){
    // attachToRoot is false because the RecyclerView adds the row itself. The parent is passed
    // only so that the layout parameters apply. viewType is ignored because there is a single row
    // type.
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.coverage_option_basic_row_item,parent,false);
    return new ViewHolderPreferred(view);
  }

  public class ViewHolderPreferred extends RecyclerView.ViewHolder implements View.OnClickListener {
    @BindView(R.id.insurance_provider_logo)
    ImageView insuranceProviderLogo;
    @BindView(R.id.insurance_logo_divider)
    View insuranceLogoDivider;

    ViewHolderPreferred(View itemView){
      super(itemView);
      // The fields are bound before the click handler is set, so both are ready before any tap.
      ButterKnife.bind(this,itemView);
      itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v){
      // The position is read when the tap happens, not saved at bind time, so the tap picks the
      // option the row shows now, even after items have moved.
      PricingOption pricingOption = pricingOptions.get(getAdapterPosition());
      InsuranceBasicProviderAdapter.this.listener.onOptionSelected(pricingOption);
    }
  }

  public interface OptionClickListener {
    void onOptionSelected(PricingOption pricingOption);
  }
}
