/*
 * Holds the views of a pet insurance section inside a LinearLayout: a header with an arrow, an
 * edit area, a data container, and label/value text pairs for the provider and the policy. bind is
 * the only factory. It checks eight children in a fixed order and builds the object only when all
 * are present; otherwise it throws with the first missing ID. There is no inflate method, so the
 * layout must already be inflated before bind is called.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class PetInsuranceSectionBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout editPetInsurance;

  @NonNull
  public final ImageView insuranceArrow;

  @NonNull
  public final LinearLayout insuranceData;

  @NonNull
  public final LinearLayout insuranceSectionHeader;

  @NonNull
  public final TextView petInsurancePolicy;

  @NonNull
  public final TextView petInsurancePolicyLabel;

  @NonNull
  public final TextView petInsuranceProvider;

  @NonNull
  public final TextView petInsuranceProviderLabel;

  private PetInsuranceSectionBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout editPetInsurance, @NonNull ImageView insuranceArrow,
      @NonNull LinearLayout insuranceData, @NonNull LinearLayout insuranceSectionHeader,
      @NonNull TextView petInsurancePolicy, @NonNull TextView petInsurancePolicyLabel,
      @NonNull TextView petInsuranceProvider, @NonNull TextView petInsuranceProviderLabel) {
    this.rootView = rootView;
    this.editPetInsurance = editPetInsurance;
    this.insuranceArrow = insuranceArrow;
    this.insuranceData = insuranceData;
    this.insuranceSectionHeader = insuranceSectionHeader;
    this.petInsurancePolicy = petInsurancePolicy;
    this.petInsurancePolicyLabel = petInsurancePolicyLabel;
    this.petInsuranceProvider = petInsuranceProvider;
    this.petInsuranceProviderLabel = petInsuranceProviderLabel;
  }

  @NonNull
  public static PetInsuranceSectionBinding bind(@NonNull View rootView) {
    int id;
    // A failure leaves the block through break with id still holding the failed lookup; success
    // returns from inside the block.
    missingId: {
      id = R.id.editPetInsurance;
      RelativeLayout editPetInsurance = ViewBindings.findChildViewById(rootView, id);
      if (editPetInsurance == null) {
        break missingId;
      }

      id = R.id.insuranceArrow;
      ImageView insuranceArrow = ViewBindings.findChildViewById(rootView, id);
      if (insuranceArrow == null) {
        break missingId;
      }

      id = R.id.insuranceData;
      LinearLayout insuranceData = ViewBindings.findChildViewById(rootView, id);
      if (insuranceData == null) {
        break missingId;
      }

      id = R.id.insuranceSectionHeader;
      LinearLayout insuranceSectionHeader = ViewBindings.findChildViewById(rootView, id);
      if (insuranceSectionHeader == null) {
        break missingId;
      }

      // Here each value view is checked before its label: petInsurancePolicy before
      // petInsurancePolicyLabel, and likewise for the provider. This order matters only for which
      // ID a failure reports.
      id = R.id.petInsurancePolicy;
      TextView petInsurancePolicy = ViewBindings.findChildViewById(rootView, id);
      if (petInsurancePolicy == null) {
        break missingId;
      }

      id = R.id.petInsurancePolicyLabel;
      TextView petInsurancePolicyLabel = ViewBindings.findChildViewById(rootView, id);
      if (petInsurancePolicyLabel == null) {
        break missingId;
      }

      id = R.id.petInsuranceProvider;
      TextView petInsuranceProvider = ViewBindings.findChildViewById(rootView, id);
      if (petInsuranceProvider == null) {
        break missingId;
      }

      id = R.id.petInsuranceProviderLabel;
      TextView petInsuranceProviderLabel = ViewBindings.findChildViewById(rootView, id);
      if (petInsuranceProviderLabel == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only once all eight children have been found.
      return new PetInsuranceSectionBinding((LinearLayout) rootView, editPetInsurance, insuranceArrow,
          insuranceData, insuranceSectionHeader, petInsurancePolicy, petInsurancePolicyLabel,
          petInsuranceProvider, petInsuranceProviderLabel);
    }
    // The message names the first missing ID in lookup order, converted to its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
