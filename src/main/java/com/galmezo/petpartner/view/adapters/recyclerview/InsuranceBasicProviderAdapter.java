/*
 * Shows a list of pricing options as rows, each displaying the logo of the option's insurance
 * provider, and passes a tapped row's option to a listener. onCreateViewHolder inflates every row
 * as a ViewHolderPreferred, which is why onBindViewHolder can cast any holder to that type.
 * Binding, counting and clicks all read the same option list field.
 */
package com.galmezo.petpartner.view.adapters.recyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.data.models.response.insurance.InsuranceProvider;
import com.galmezo.petpartner.data.models.response.PricingOption;
import com.squareup.picasso.Picasso;

import java.util.List;

public class InsuranceBasicProviderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<PricingOption> pricingOptions;
    private final OnPricingOptionClickListener listener;

    public InsuranceBasicProviderAdapter(List<PricingOption> pricingOptions, OnPricingOptionClickListener listener) {
        this.pricingOptions = pricingOptions;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        InsuranceProvider provider = pricingOptions.get(position).getInsuranceProvider();
        // A pricing option without a provider has the row's logo and description cleared.
        if (provider == null) {
            ImageView logo = ((ViewHolderPreferred) viewHolder).insuranceProviderLogo;
            // Rows are recycled, so a Picasso load started for an earlier binding is cancelled
            // first, or it could finish later and put an old logo back.
            Picasso.get().cancelRequest(logo);
            logo.setImageDrawable(null);
            logo.setContentDescription(null);
            return;
        }

        ViewHolderPreferred holder = (ViewHolderPreferred) viewHolder;

        // The provider name becomes the logo's content description for accessibility services.
        holder.insuranceProviderLogo.setContentDescription(provider.getName());

        // Only IDs 1 to 4 set an image; any other ID clears it.
        switch (provider.getInsuranceProviderId()) {
            case 1:
                holder.insuranceProviderLogo.setImageResource(R.drawable.ic_pets_best);
                Picasso.get()
                        .load(R.drawable.ic_pets_best)
                        .into(holder.insuranceProviderLogo);
                break;
            case 2:
                Picasso.get()
                        .load(R.drawable.ic_aspca_logo)
                        .into(holder.insuranceProviderLogo);
                break;
            case 3:
                Picasso.get()
                        .load(R.drawable.ic_trupanion_logo)
                        .into(holder.insuranceProviderLogo);
                break;
            case 4:
                // Cancelling first stops a pending Picasso load from this recycled row's earlier
                // binding from replacing the resource set here.
                Picasso.get().cancelRequest(holder.insuranceProviderLogo);
                holder.insuranceProviderLogo.setImageResource(R.drawable.ic_companion_connect);
                break;
            default:
                // An unknown ID, such as 5, gets the same cancel and shows no image, but it keeps
                // the provider name as the description.
                Picasso.get().cancelRequest(holder.insuranceProviderLogo);
                holder.insuranceProviderLogo.setImageDrawable(null);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.coverage_option_basic_row_item, parent, false);
        return new ViewHolderPreferred(layout);
    }


    @Override
    public int getItemCount() {
        return pricingOptions.size();
    }

    public interface OnPricingOptionClickListener {
        void onPricingOptionClick(PricingOption option);
    }

    public class ViewHolderPreferred extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.insurance_provider_logo)
        ImageView insuranceProviderLogo;

        @BindView(R.id.insurance_logo_divider)
        View insuranceLogoDivider;

        ViewHolderPreferred(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // The holder handles taps on the whole row view.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's current place in the adapter, so the option
            // passed on matches the list when the row is tapped, not when it was bound.
            PricingOption pricingOption = pricingOptions.get(getAdapterPosition());
            listener.onPricingOptionClick(pricingOption);
        }
    }
}
