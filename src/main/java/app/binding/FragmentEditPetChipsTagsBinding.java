/*
 * Binds the edit form for chip and rabies details: two labelled text inputs, each in its own
 * container, inside a card and a nested scroll view, plus a save button. inflate builds the layout
 * and calls bind, which finds twelve views by ID under the CoordinatorLayout root. The save button
 * is not kept as a plain view. bind hands that view to ProgressButtonBinding.bind, so
 * editPetSaveButton is a nested binding whose own views are checked as well. Any absent view ends
 * binding with a NullPointerException naming it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galmezo.petpartner.R;

public final class FragmentEditPetChipsTagsBinding {
  private final CoordinatorLayout rootView;

  public final LinearLayout editPetChipContainer;

  public final TextView editPetChipLabel;

  public final TextInputEditText editPetChipTextInputEditText;

  public final TextInputLayout editPetChipTextInputLayout;

  public final CardView editPetChipsAndTagsCardView;

  public final LinearLayout editPetChipsAndTagsCardViewContainer;

  public final LinearLayout editPetRabiesContainer;

  public final TextView editPetRabiesLabel;

  public final NestedScrollView editPetRabiesNestedScrollView;

  public final TextInputEditText editPetRabiesTextInputEditText;

  public final TextInputLayout editPetRabiesTextInputLayout;

  /**
   * A nested binding for the button layout. Reach its parts through it, for example
   * editPetSaveButton.buttonName, and its root through editPetSaveButton.getRoot().
   */
  public final ProgressButtonBinding editPetSaveButton;

  /**
   * Private; filled only by bind after every check has passed.
   */
  private FragmentEditPetChipsTagsBinding(CoordinatorLayout rootView,
      LinearLayout editPetChipContainer, TextView editPetChipLabel,
      TextInputEditText editPetChipTextInputEditText, TextInputLayout editPetChipTextInputLayout,
      CardView editPetChipsAndTagsCardView, LinearLayout editPetChipsAndTagsCardViewContainer,
      LinearLayout editPetRabiesContainer, TextView editPetRabiesLabel,
      NestedScrollView editPetRabiesNestedScrollView,
      TextInputEditText editPetRabiesTextInputEditText,
      TextInputLayout editPetRabiesTextInputLayout, ProgressButtonBinding editPetSaveButton) {
    this.rootView = rootView;
    this.editPetChipContainer = editPetChipContainer;
    this.editPetChipLabel = editPetChipLabel;
    this.editPetChipTextInputEditText = editPetChipTextInputEditText;
    this.editPetChipTextInputLayout = editPetChipTextInputLayout;
    this.editPetChipsAndTagsCardView = editPetChipsAndTagsCardView;
    this.editPetChipsAndTagsCardViewContainer = editPetChipsAndTagsCardViewContainer;
    this.editPetRabiesContainer = editPetRabiesContainer;
    this.editPetRabiesLabel = editPetRabiesLabel;
    this.editPetRabiesNestedScrollView = editPetRabiesNestedScrollView;
    this.editPetRabiesTextInputEditText = editPetRabiesTextInputEditText;
    this.editPetRabiesTextInputLayout = editPetRabiesTextInputLayout;
    this.editPetSaveButton = editPetSaveButton;
  }

  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Each step assigns id before searching, so the labelled block can be left with break while id
   * still names the failed view. Order matters only for the message: the first missing view in
   * field order is the one reported.
   */
  public static FragmentEditPetChipsTagsBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.editPetChipContainer;
      LinearLayout editPetChipContainer = ViewBindings.findChildViewById(rootView, R.id.editPetChipContainer);
      if (editPetChipContainer == null) {
        break missingId;
      }

      id = R.id.editPetChipLabel;
      TextView editPetChipLabel = ViewBindings.findChildViewById(rootView, R.id.editPetChipLabel);
      if (editPetChipLabel == null) {
        break missingId;
      }

      id = R.id.editPetChipTextInputEditText;
      TextInputEditText editPetChipTextInputEditText = ViewBindings.findChildViewById(rootView, R.id.editPetChipTextInputEditText);
      if (editPetChipTextInputEditText == null) {
        break missingId;
      }

      id = R.id.editPetChipTextInputLayout;
      TextInputLayout editPetChipTextInputLayout = ViewBindings.findChildViewById(rootView, R.id.editPetChipTextInputLayout);
      if (editPetChipTextInputLayout == null) {
        break missingId;
      }

      id = R.id.editPetChipsAndTagsCardView;
      CardView editPetChipsAndTagsCardView = ViewBindings.findChildViewById(rootView, R.id.editPetChipsAndTagsCardView);
      if (editPetChipsAndTagsCardView == null) {
        break missingId;
      }

      id = R.id.editPetChipsAndTagsCardViewContainer;
      LinearLayout editPetChipsAndTagsCardViewContainer = ViewBindings.findChildViewById(rootView, R.id.editPetChipsAndTagsCardViewContainer);
      if (editPetChipsAndTagsCardViewContainer == null) {
        break missingId;
      }

      id = R.id.editPetRabiesContainer;
      LinearLayout editPetRabiesContainer = ViewBindings.findChildViewById(rootView, R.id.editPetRabiesContainer);
      if (editPetRabiesContainer == null) {
        break missingId;
      }

      id = R.id.editPetRabiesLabel;
      TextView editPetRabiesLabel = ViewBindings.findChildViewById(rootView, R.id.editPetRabiesLabel);
      if (editPetRabiesLabel == null) {
        break missingId;
      }

      id = R.id.editPetRabiesNestedScrollView;
      NestedScrollView editPetRabiesNestedScrollView = ViewBindings.findChildViewById(rootView, R.id.editPetRabiesNestedScrollView);
      if (editPetRabiesNestedScrollView == null) {
        break missingId;
      }

      id = R.id.editPetRabiesTextInputEditText;
      TextInputEditText editPetRabiesTextInputEditText = ViewBindings.findChildViewById(rootView, R.id.editPetRabiesTextInputEditText);
      if (editPetRabiesTextInputEditText == null) {
        break missingId;
      }

      id = R.id.editPetRabiesTextInputLayout;
      TextInputLayout editPetRabiesTextInputLayout = ViewBindings.findChildViewById(rootView, R.id.editPetRabiesTextInputLayout);
      if (editPetRabiesTextInputLayout == null) {
        break missingId;
      }

      id = R.id.editPetSaveButton;
      // Found as a plain View because the nested binding decides its type, casting it to
      // LinearLayout.
      View editPetSaveButton = ViewBindings.findChildViewById(rootView, R.id.editPetSaveButton);
      if (editPetSaveButton == null) {
        break missingId;
      }
      // Runs only after the non-null check above. If a child inside the button is absent,
      // ProgressButtonBinding throws its own NullPointerException naming that child. This method
      // does not catch it, so the exception leaves without passing through this method's message
      // code.
      ProgressButtonBinding binding_editPetSaveButton = ProgressButtonBinding.bind(editPetSaveButton);

      return new FragmentEditPetChipsTagsBinding((CoordinatorLayout) rootView,
          editPetChipContainer, editPetChipLabel, editPetChipTextInputEditText,
          editPetChipTextInputLayout, editPetChipsAndTagsCardView,
          editPetChipsAndTagsCardViewContainer, editPetRabiesContainer, editPetRabiesLabel,
          editPetRabiesNestedScrollView, editPetRabiesTextInputEditText,
          editPetRabiesTextInputLayout, binding_editPetSaveButton);
    }
    // Reached only through a break from one of the twelve lookups above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static FragmentEditPetChipsTagsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated detached and added by hand so that bind receives the layout root. With
    // attachToParent true, a null parent causes a NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_edit_pet_chips_tags, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
