/*
 * Holds typed references to the views of the edit-insurance screen: a scrolling card with a
 * provider field, a policy field and a save button. The provider field is an auto-complete text
 * view inside a TextInputLayout with its own label and container, and the policy field is a
 * TextInputEditText inside a TextInputLayout with its own label and container. inflate builds the
 * layout from resources and passes the result to bind, and bind can also be called directly on a
 * view inflated elsewhere. bind looks up eleven children one at a time, then wraps the save
 * button's view in a nested ProgressButtonBinding, so callers reach the button's inner views
 * through saveButton. A missing child stops binding with an exception naming that ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galmezo.petpartner.R;

public final class FragmentEditPetInsuranceBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CardView editPetFoodCardView;

  @NonNull
  public final LinearLayout editPetFoodCardViewContainer;

  @NonNull
  public final NestedScrollView editPetFoodNestedScrollView;

  @NonNull
  public final AutoCompleteTextView editPetInsuranceProviderAutoCompleteTextView;

  @NonNull
  public final LinearLayout editPetInsuranceProviderContainer;

  @NonNull
  public final TextView editPetInsuranceProviderLabel;

  @NonNull
  public final TextInputLayout editPetInsuranceProviderTextInputLayout;

  @NonNull
  public final LinearLayout editPetPolicyContainer;

  @NonNull
  public final TextView editPetPolicyLabel;

  @NonNull
  public final TextInputEditText editPetPolicyTextInputEditText;

  @NonNull
  public final TextInputLayout editPetPolicyTextInputLayout;

  /**
   * This is a nested binding over the included save-button view rather than a plain View. It is
   * built by ProgressButtonBinding.bind inside bind below.
   */
  @NonNull
  public final ProgressButtonBinding saveButton;

  private FragmentEditPetInsuranceBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CardView editPetFoodCardView, @NonNull LinearLayout editPetFoodCardViewContainer,
      @NonNull NestedScrollView editPetFoodNestedScrollView,
      @NonNull AutoCompleteTextView editPetInsuranceProviderAutoCompleteTextView,
      @NonNull LinearLayout editPetInsuranceProviderContainer,
      @NonNull TextView editPetInsuranceProviderLabel,
      @NonNull TextInputLayout editPetInsuranceProviderTextInputLayout,
      @NonNull LinearLayout editPetPolicyContainer, @NonNull TextView editPetPolicyLabel,
      @NonNull TextInputEditText editPetPolicyTextInputEditText,
      @NonNull TextInputLayout editPetPolicyTextInputLayout,
      @NonNull ProgressButtonBinding saveButton) {
    this.rootView = rootView;
    this.editPetFoodCardView = editPetFoodCardView;
    this.editPetFoodCardViewContainer = editPetFoodCardViewContainer;
    this.editPetFoodNestedScrollView = editPetFoodNestedScrollView;
    this.editPetInsuranceProviderAutoCompleteTextView = editPetInsuranceProviderAutoCompleteTextView;
    this.editPetInsuranceProviderContainer = editPetInsuranceProviderContainer;
    this.editPetInsuranceProviderLabel = editPetInsuranceProviderLabel;
    this.editPetInsuranceProviderTextInputLayout = editPetInsuranceProviderTextInputLayout;
    this.editPetPolicyContainer = editPetPolicyContainer;
    this.editPetPolicyLabel = editPetPolicyLabel;
    this.editPetPolicyTextInputEditText = editPetPolicyTextInputEditText;
    this.editPetPolicyTextInputLayout = editPetPolicyTextInputLayout;
    this.saveButton = saveButton;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditPetInsuranceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_edit_pet_insurance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditPetInsuranceBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block gives all failures a single exit. A break leaves id set to the lookup that
    // failed, and on success the return inside the block skips the throw.
    missingId: {
      id = R.id.editPetFoodCardView;
      CardView editPetFoodCardView = ViewBindings.findChildViewById(rootView, id);
      if (editPetFoodCardView == null) {
        break missingId;
      }

      id = R.id.editPetFoodCardViewContainer;
      LinearLayout editPetFoodCardViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (editPetFoodCardViewContainer == null) {
        break missingId;
      }

      id = R.id.editPetFoodNestedScrollView;
      NestedScrollView editPetFoodNestedScrollView = ViewBindings.findChildViewById(rootView, id);
      if (editPetFoodNestedScrollView == null) {
        break missingId;
      }

      id = R.id.editPetInsuranceProviderAutoCompleteTextView;
      AutoCompleteTextView editPetInsuranceProviderAutoCompleteTextView = ViewBindings.findChildViewById(rootView, id);
      if (editPetInsuranceProviderAutoCompleteTextView == null) {
        break missingId;
      }

      id = R.id.editPetInsuranceProviderContainer;
      LinearLayout editPetInsuranceProviderContainer = ViewBindings.findChildViewById(rootView, id);
      if (editPetInsuranceProviderContainer == null) {
        break missingId;
      }

      id = R.id.editPetInsuranceProviderLabel;
      TextView editPetInsuranceProviderLabel = ViewBindings.findChildViewById(rootView, id);
      if (editPetInsuranceProviderLabel == null) {
        break missingId;
      }

      id = R.id.editPetInsuranceProviderTextInputLayout;
      TextInputLayout editPetInsuranceProviderTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (editPetInsuranceProviderTextInputLayout == null) {
        break missingId;
      }

      id = R.id.editPetPolicyContainer;
      LinearLayout editPetPolicyContainer = ViewBindings.findChildViewById(rootView, id);
      if (editPetPolicyContainer == null) {
        break missingId;
      }

      id = R.id.editPetPolicyLabel;
      TextView editPetPolicyLabel = ViewBindings.findChildViewById(rootView, id);
      if (editPetPolicyLabel == null) {
        break missingId;
      }

      id = R.id.editPetPolicyTextInputEditText;
      TextInputEditText editPetPolicyTextInputEditText = ViewBindings.findChildViewById(rootView, id);
      if (editPetPolicyTextInputEditText == null) {
        break missingId;
      }

      id = R.id.editPetPolicyTextInputLayout;
      TextInputLayout editPetPolicyTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (editPetPolicyTextInputLayout == null) {
        break missingId;
      }

      // The save button's ID is checked like the others before its nested binding is built. This
      // only proves the included view exists; any inner views it requires are left to
      // ProgressButtonBinding.bind.
      id = R.id.edit_pet_save_button;
      View saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }
      ProgressButtonBinding binding_saveButton = ProgressButtonBinding.bind(saveButton);

      // The root is cast to CoordinatorLayout only here, after all twelve lookups succeed. A root
      // of another type that gets this far throws ClassCastException.
      return new FragmentEditPetInsuranceBinding((CoordinatorLayout) rootView, editPetFoodCardView,
          editPetFoodCardViewContainer, editPetFoodNestedScrollView,
          editPetInsuranceProviderAutoCompleteTextView, editPetInsuranceProviderContainer,
          editPetInsuranceProviderLabel, editPetInsuranceProviderTextInputLayout,
          editPetPolicyContainer, editPetPolicyLabel, editPetPolicyTextInputEditText,
          editPetPolicyTextInputLayout, binding_saveButton);
    }
    // Converts the failed numeric ID into its full resource name. The message then reads "Missing
    // required view with ID:" followed by a package-qualified name such as one ending in
    // id/editPetPolicyLabel.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
