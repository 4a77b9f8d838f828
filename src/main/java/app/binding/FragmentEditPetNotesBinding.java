/*
 * Binds the pet notes editing layout. inflate builds the tree under a CoordinatorLayout root, and
 * bind resolves a scroll view, a card with its containers, a label, a text input with its layout,
 * and a save button. The save button is itself a sub-layout: bind finds its root view, hands it to
 * ProgressButtonBinding.bind and stores that nested binding instead of a plain view. Any missing
 * child stops bind with an exception naming its id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public final class FragmentEditPetNotesBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final CardView notesCardView;

  @NonNull
  public final LinearLayout notesCardContainer;

  @NonNull
  public final LinearLayout notesContainer;

  @NonNull
  public final TextView notesLabel;

  @NonNull
  public final TextInputEditText notesInput;

  @NonNull
  public final TextInputLayout notesInputLayout;

  /**
   * A nested binding, so callers reach the button's inner views through its fields rather than
   * through this class.
   */
  @NonNull
  public final ProgressButtonBinding saveButton;

  private FragmentEditPetNotesBinding(@NonNull CoordinatorLayout rootView,
      @NonNull NestedScrollView scrollView, @NonNull CardView notesCardView,
      @NonNull LinearLayout notesCardContainer, @NonNull LinearLayout notesContainer,
      @NonNull TextView notesLabel, @NonNull TextInputEditText notesInput,
      @NonNull TextInputLayout notesInputLayout, @NonNull ProgressButtonBinding saveButton) {
    this.rootView = rootView;
    this.scrollView = scrollView;
    this.notesCardView = notesCardView;
    this.notesCardContainer = notesCardContainer;
    this.notesContainer = notesContainer;
    this.notesLabel = notesLabel;
    this.notesInput = notesInput;
    this.notesInputLayout = notesInputLayout;
    this.saveButton = saveButton;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditPetNotesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against the parent for layout params but never attaches here; attachment is left to
    // the addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_edit_pet_notes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditPetNotesBinding bind(@NonNull View rootView) {
    int id;
    // Each step assigns id before its lookup, so on a break id names the first child in this order
    // that the tree lacks.
    missingId: {
      id = R.id.editPetFoodNestedScrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.editPetNotesCardView;
      CardView notesCardView = ViewBindings.findChildViewById(rootView, id);
      if (notesCardView == null) {
        break missingId;
      }

      id = R.id.editPetNotesCardViewContainer;
      LinearLayout notesCardContainer = ViewBindings.findChildViewById(rootView, id);
      if (notesCardContainer == null) {
        break missingId;
      }

      id = R.id.editPetNotesContainer;
      LinearLayout notesContainer = ViewBindings.findChildViewById(rootView, id);
      if (notesContainer == null) {
        break missingId;
      }

      id = R.id.editPetNotesLabel;
      TextView notesLabel = ViewBindings.findChildViewById(rootView, id);
      if (notesLabel == null) {
        break missingId;
      }

      id = R.id.editPetNotesTextInputEditText;
      TextInputEditText notesInput = ViewBindings.findChildViewById(rootView, id);
      if (notesInput == null) {
        break missingId;
      }

      id = R.id.editPetNotesTextInputLayout;
      TextInputLayout notesInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (notesInputLayout == null) {
        break missingId;
      }

      id = R.id.edit_pet_save_button;
      // Found as a plain View because only its presence is checked here; the nested binding
      // handles the views inside it.
      View saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }
      // Runs only after the null check, so the nested bind always receives a real view. If that
      // call throws, the exception passes straight out of this method without reaching the
      // missing-id message below.
      ProgressButtonBinding binding_saveButton = ProgressButtonBinding.bind(saveButton);

      return new FragmentEditPetNotesBinding((CoordinatorLayout) rootView, scrollView,
          notesCardView, notesCardContainer, notesContainer, notesLabel, notesInput,
          notesInputLayout, binding_saveButton);
    }
    // Reached only after a break. With the text input missing, for example, id is
    // R.id.editPetNotesTextInputEditText and its resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
