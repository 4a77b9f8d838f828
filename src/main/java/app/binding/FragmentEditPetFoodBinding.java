/*
 * Binds the edit-food screen: a CoordinatorLayout root holding a scroll view and a card with
 * label-plus-input rows for food, amount, meals, BCS, treats, supplements, allergies and notes,
 * plus a nested progress-button binding for saving. Callers either use inflate, which inflates
 * fragment_edit_pet_food and then delegates to bind, or call bind on a view they already have.
 * bind resolves every child by ID in a fixed order and stops at the first one that is absent; only
 * when all are present does the private constructor store them in final fields.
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

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galmezo.petpartner.R;

import androidx.viewbinding.ViewBindings;

/**
 * Instances only hold references; nothing here sets text, listeners or visibility, so that work
 * falls to the code that receives the binding.
 */
public final class FragmentEditPetFoodBinding {
  /**
   * Private and read through getRoot; bind fills it by casting the view it was given to
   * CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout editPetAllergiesContainer;

  @NonNull
  public final TextView editPetAllergiesLabel;

  @NonNull
  public final TextInputEditText editPetAllergiesTextInputEditText;

  @NonNull
  public final TextInputLayout editPetAllergiesTextInputLayout;

  @NonNull
  public final LinearLayout editPetAmountContainer;

  @NonNull
  public final TextView editPetAmountLabel;

  /**
   * Typed as AutoCompleteTextView even though its name ends in TextInputEditText, so dropdown
   * methods such as setAdapter apply to it directly.
   */
  @NonNull
  public final AutoCompleteTextView editPetAmountTextInputEditText;

  @NonNull
  public final TextInputLayout editPetAmountTextInputLayout;

  @NonNull
  public final LinearLayout editPetBCSContainer;

  @NonNull
  public final TextView editPetBCSLabel;

  /**
   * Also an AutoCompleteTextView despite the name; the amount, BCS and meals inputs are the three
   * fields of that type, and the other inputs are TextInputEditText.
   */
  @NonNull
  public final AutoCompleteTextView editPetBCSTextInputEditText;

  @NonNull
  public final TextInputLayout editPetBCSTextInputLayout;

  @NonNull
  public final CardView editPetFoodCardView;

  @NonNull
  public final LinearLayout editPetFoodCardViewContainer;

  @NonNull
  public final LinearLayout editPetFoodContainer;

  @NonNull
  public final TextView editPetFoodLabel;

  @NonNull
  public final NestedScrollView editPetFoodNestedScrollView;

  @NonNull
  public final TextInputEditText editPetFoodNotesTextInputEditText;

  @NonNull
  public final TextInputLayout editPetFoodNotesTextInputLayout;

  @NonNull
  public final TextInputEditText editPetFoodTextInputEditText;

  @NonNull
  public final TextInputLayout editPetFoodTextInputLayout;

  @NonNull
  public final LinearLayout editPetMealsContainer;

  @NonNull
  public final TextView editPetMealsLabel;

  @NonNull
  public final AutoCompleteTextView editPetMealsTextInputEditText;

  @NonNull
  public final TextInputLayout editPetMealsTextInputLayout;

  @NonNull
  public final TextView editPetNotesLabel;

  /**
   * A nested binding rather than a view: bind finds the view with ID edit_pet_save_button and
   * wraps it with ProgressButtonBinding.bind, so the field name does not match the ID it comes
   * from.
   */
  @NonNull
  public final ProgressButtonBinding saveButton;

  @NonNull
  public final LinearLayout editPetSupplementsContainer;

  @NonNull
  public final TextView editPetSupplementsLabel;

  @NonNull
  public final TextInputEditText editPetSupplementsTextInputEditText;

  @NonNull
  public final TextInputLayout editPetSupplementsTextInputLayout;

  @NonNull
  public final LinearLayout editPetTreatsContainer;

  @NonNull
  public final TextView editPetTreatsLabel;

  @NonNull
  public final TextInputEditText editPetTreatsTextInputEditText;

  @NonNull
  public final TextInputLayout editPetTreatsTextInputLayout;

  /**
   * Private so that instances can only be obtained through bind. The parameter order must match
   * the argument list at the return in bind: several adjacent parameters share a type, so a swap
   * would still compile and silently bind the wrong views.
   */
  private FragmentEditPetFoodBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout editPetAllergiesContainer, @NonNull TextView editPetAllergiesLabel,
      @NonNull TextInputEditText editPetAllergiesTextInputEditText,
      @NonNull TextInputLayout editPetAllergiesTextInputLayout,
      @NonNull LinearLayout editPetAmountContainer, @NonNull TextView editPetAmountLabel,
      @NonNull AutoCompleteTextView editPetAmountTextInputEditText,
      @NonNull TextInputLayout editPetAmountTextInputLayout,
      @NonNull LinearLayout editPetBCSContainer, @NonNull TextView editPetBCSLabel,
      @NonNull AutoCompleteTextView editPetBCSTextInputEditText,
      @NonNull TextInputLayout editPetBCSTextInputLayout, @NonNull CardView editPetFoodCardView,
      @NonNull LinearLayout editPetFoodCardViewContainer,
      @NonNull LinearLayout editPetFoodContainer, @NonNull TextView editPetFoodLabel,
      @NonNull NestedScrollView editPetFoodNestedScrollView,
      @NonNull TextInputEditText editPetFoodNotesTextInputEditText,
      @NonNull TextInputLayout editPetFoodNotesTextInputLayout,
      @NonNull TextInputEditText editPetFoodTextInputEditText,
      @NonNull TextInputLayout editPetFoodTextInputLayout,
      @NonNull LinearLayout editPetMealsContainer, @NonNull TextView editPetMealsLabel,
      @NonNull AutoCompleteTextView editPetMealsTextInputEditText,
      @NonNull TextInputLayout editPetMealsTextInputLayout, @NonNull TextView editPetNotesLabel,
      @NonNull ProgressButtonBinding saveButton,
      @NonNull LinearLayout editPetSupplementsContainer,
      @NonNull TextView editPetSupplementsLabel,
      @NonNull TextInputEditText editPetSupplementsTextInputEditText,
      @NonNull TextInputLayout editPetSupplementsTextInputLayout,
      @NonNull LinearLayout editPetTreatsContainer, @NonNull TextView editPetTreatsLabel,
      @NonNull TextInputEditText editPetTreatsTextInputEditText,
      @NonNull TextInputLayout editPetTreatsTextInputLayout) {
    this.rootView = rootView;
    this.editPetAllergiesContainer = editPetAllergiesContainer;
    this.editPetAllergiesLabel = editPetAllergiesLabel;
    this.editPetAllergiesTextInputEditText = editPetAllergiesTextInputEditText;
    this.editPetAllergiesTextInputLayout = editPetAllergiesTextInputLayout;
    this.editPetAmountContainer = editPetAmountContainer;
    this.editPetAmountLabel = editPetAmountLabel;
    this.editPetAmountTextInputEditText = editPetAmountTextInputEditText;
    this.editPetAmountTextInputLayout = editPetAmountTextInputLayout;
    this.editPetBCSContainer = editPetBCSContainer;
    this.editPetBCSLabel = editPetBCSLabel;
    this.editPetBCSTextInputEditText = editPetBCSTextInputEditText;
    this.editPetBCSTextInputLayout = editPetBCSTextInputLayout;
    this.editPetFoodCardView = editPetFoodCardView;
    this.editPetFoodCardViewContainer = editPetFoodCardViewContainer;
    this.editPetFoodContainer = editPetFoodContainer;
    this.editPetFoodLabel = editPetFoodLabel;
    this.editPetFoodNestedScrollView = editPetFoodNestedScrollView;
    this.editPetFoodNotesTextInputEditText = editPetFoodNotesTextInputEditText;
    this.editPetFoodNotesTextInputLayout = editPetFoodNotesTextInputLayout;
    this.editPetFoodTextInputEditText = editPetFoodTextInputEditText;
    this.editPetFoodTextInputLayout = editPetFoodTextInputLayout;
    this.editPetMealsContainer = editPetMealsContainer;
    this.editPetMealsLabel = editPetMealsLabel;
    this.editPetMealsTextInputEditText = editPetMealsTextInputEditText;
    this.editPetMealsTextInputLayout = editPetMealsTextInputLayout;
    this.editPetNotesLabel = editPetNotesLabel;
    this.saveButton = saveButton;
    this.editPetSupplementsContainer = editPetSupplementsContainer;
    this.editPetSupplementsLabel = editPetSupplementsLabel;
    this.editPetSupplementsTextInputEditText = editPetSupplementsTextInputEditText;
    this.editPetSupplementsTextInputLayout = editPetSupplementsTextInputLayout;
    this.editPetTreatsContainer = editPetTreatsContainer;
    this.editPetTreatsLabel = editPetTreatsLabel;
    this.editPetTreatsTextInputEditText = editPetTreatsTextInputEditText;
    this.editPetTreatsTextInputLayout = editPetTreatsTextInputLayout;
  }

  /**
   * Returns the same CoordinatorLayout that was inflated or passed to bind, typed so that callers
   * can use coordinator-specific APIs without a cast.
   */
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates fragment_edit_pet_food and binds it in one step; parent may be null only when
   * attachToParent is false.
   */
  @NonNull
  public static FragmentEditPetFoodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed so the inflater can build layout params suited to that container, but
    // attaching is always false here and is decided by the explicit addView below.
    View root = inflater.inflate(R.layout.fragment_edit_pet_food, parent, false);
    // If attachToParent is true and parent is null, addView is called on null and throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding the returned root rather than the parent keeps the lookups scoped to this layout,
    // even when the parent holds other views with the same IDs.
    return bind(root);
  }

  /**
   * Accepts a view already inflated from this layout; it must be a CoordinatorLayout that contains
   * every listed ID, or the method throws.
   */
  @NonNull
  public static FragmentEditPetFoodBinding bind(@NonNull View rootView) {
    // Set just before each lookup, so when a lookup fails and control leaves the block, id still
    // holds the ID that was not found and the error path can name it.
    int id;
    // The labelled block gives each check a single exit: break missingId skips the remaining
    // lookups and the return and lands on the error path after the block. For example, if
    // editPetBCSLabel is absent, the nine lookups before it succeed, id equals
    // R.id.editPetBCSLabel, the break fires, and nothing after it is searched.
    missingId: {
      id = R.id.editPetAllergiesContainer;
      // findChildViewById searches beneath rootView and returns null when no view has the ID. The
      // result is assigned to the declared type without a check, so a view of a different class
      // under the right ID fails with ClassCastException rather than the missing-view message.
      LinearLayout editPetAllergiesContainer = ViewBindings.findChildViewById(rootView, id);
      if (editPetAllergiesContainer == null) {
        break missingId;
      }

      id = R.id.editPetAllergiesLabel;
      TextView editPetAllergiesLabel = ViewBindings.findChildViewById(rootView, id);
      if (editPetAllergiesLabel == null) {
        break missingId;
      }

      id = R.id.editPetAllergiesTextInputEditText;
      TextInputEditText editPetAllergiesTextInputEditText = ViewBindings.findChildViewById(rootView, id);
      if (editPetAllergiesTextInputEditText == null) {
        break missingId;
      }

      id = R.id.editPetAllergiesTextInputLayout;
      TextInputLayout editPetAllergiesTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (editPetAllergiesTextInputLayout == null) {
        break missingId;
      }

      id = R.id.editPetAmountContainer;
      LinearLayout editPetAmountContainer = ViewBindings.findChildViewById(rootView, id);
      if (editPetAmountContainer == null) {
        break missingId;
      }

      id = R.id.editPetAmountLabel;
      TextView editPetAmountLabel = ViewBindings.findChildViewById(rootView, id);
      if (editPetAmountLabel == null) {
        break missingId;
      }

      id = R.id.editPetAmountTextInputEditText;
      AutoCompleteTextView editPetAmountTextInputEditText = ViewBindings.findChildViewById(rootView, id);
      if (editPetAmountTextInputEditText == null) {
        break missingId;
      }

      id = R.id.editPetAmountTextInputLayout;
      TextInputLayout editPetAmountTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (editPetAmountTextInputLayout == null) {
        break missingId;
      }

      id = R.id.editPetBCSContainer;
      LinearLayout editPetBCSContainer = ViewBindings.findChildViewById(rootView, id);
      if (editPetBCSContainer == null) {
        break missingId;
      }

      id = R.id.editPetBCSLabel;
      TextView editPetBCSLabel = ViewBindings.findChildViewById(rootView, id);
      if (editPetBCSLabel == null) {
        break missingId;
      }

      id = R.id.editPetBCSTextInputEditText;
      AutoCompleteTextView editPetBCSTextInputEditText = ViewBindings.findChildViewById(rootView, id);
      if (editPetBCSTextInputEditText == null) {
        break missingId;
      }

      id = R.id.editPetBCSTextInputLayout;
      TextInputLayout editPetBCSTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (editPetBCSTextInputLayout == null) {
        break missingId;
      }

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

      id = R.id.editPetFoodContainer;
      LinearLayout editPetFoodContainer = ViewBindings.findChildViewById(rootView, id);
      if (editPetFoodContainer == null) {
        break missingId;
      }

      id = R.id.editPetFoodLabel;
      TextView editPetFoodLabel = ViewBindings.findChildViewById(rootView, id);
      if (editPetFoodLabel == null) {
        break missingId;
      }

      id = R.id.editPetFoodNestedScrollView;
      NestedScrollView editPetFoodNestedScrollView = ViewBindings.findChildViewById(rootView, id);
      if (editPetFoodNestedScrollView == null) {
        break missingId;
      }

      id = R.id.editPetFoodNotesTextInputEditText;
      TextInputEditText editPetFoodNotesTextInputEditText = ViewBindings.findChildViewById(rootView, id);
      if (editPetFoodNotesTextInputEditText == null) {
        break missingId;
      }

      id = R.id.editPetFoodNotesTextInputLayout;
      TextInputLayout editPetFoodNotesTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (editPetFoodNotesTextInputLayout == null) {
        break missingId;
      }

      id = R.id.editPetFoodTextInputEditText;
      TextInputEditText editPetFoodTextInputEditText = ViewBindings.findChildViewById(rootView, id);
      if (editPetFoodTextInputEditText == null) {
        break missingId;
      }

      id = R.id.editPetFoodTextInputLayout;
      TextInputLayout editPetFoodTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (editPetFoodTextInputLayout == null) {
        break missingId;
      }

      id = R.id.editPetMealsContainer;
      LinearLayout editPetMealsContainer = ViewBindings.findChildViewById(rootView, id);
      if (editPetMealsContainer == null) {
        break missingId;
      }

      id = R.id.editPetMealsLabel;
      TextView editPetMealsLabel = ViewBindings.findChildViewById(rootView, id);
      if (editPetMealsLabel == null) {
        break missingId;
      }

      id = R.id.editPetMealsTextInputEditText;
      AutoCompleteTextView editPetMealsTextInputEditText = ViewBindings.findChildViewById(rootView, id);
      if (editPetMealsTextInputEditText == null) {
        break missingId;
      }

      id = R.id.editPetMealsTextInputLayout;
      TextInputLayout editPetMealsTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (editPetMealsTextInputLayout == null) {
        break missingId;
      }

      id = R.id.editPetNotesLabel;
      TextView editPetNotesLabel = ViewBindings.findChildViewById(rootView, id);
      if (editPetNotesLabel == null) {
        break missingId;
      }

      // This ID uses underscores, unlike the camel-case IDs around it, and is looked up by that
      // name regardless of the field it ends up in.
      id = R.id.edit_pet_save_button;
      // Held as a plain View because only ProgressButtonBinding.bind needs it; the null check must
      // come first, or that call would receive null.
      View saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }
      // Delegates the inner lookups to ProgressButtonBinding; whatever that call does when one of
      // its own children is missing is not caught here and propagates out of this bind.
      ProgressButtonBinding binding_saveButton = ProgressButtonBinding.bind(saveButton);

      id = R.id.editPetSupplementsContainer;
      LinearLayout editPetSupplementsContainer = ViewBindings.findChildViewById(rootView, id);
      if (editPetSupplementsContainer == null) {
        break missingId;
      }

      id = R.id.editPetSupplementsLabel;
      TextView editPetSupplementsLabel = ViewBindings.findChildViewById(rootView, id);
      if (editPetSupplementsLabel == null) {
        break missingId;
      }

      id = R.id.editPetSupplementsTextInputEditText;
      TextInputEditText editPetSupplementsTextInputEditText = ViewBindings.findChildViewById(rootView, id);
      if (editPetSupplementsTextInputEditText == null) {
        break missingId;
      }

      id = R.id.editPetSupplementsTextInputLayout;
      TextInputLayout editPetSupplementsTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (editPetSupplementsTextInputLayout == null) {
        break missingId;
      }

      id = R.id.editPetTreatsContainer;
      LinearLayout editPetTreatsContainer = ViewBindings.findChildViewById(rootView, id);
      if (editPetTreatsContainer == null) {
        break missingId;
      }

      id = R.id.editPetTreatsLabel;
      TextView editPetTreatsLabel = ViewBindings.findChildViewById(rootView, id);
      if (editPetTreatsLabel == null) {
        break missingId;
      }

      id = R.id.editPetTreatsTextInputEditText;
      TextInputEditText editPetTreatsTextInputEditText = ViewBindings.findChildViewById(rootView, id);
      if (editPetTreatsTextInputEditText == null) {
        break missingId;
      }

      id = R.id.editPetTreatsTextInputLayout;
      TextInputLayout editPetTreatsTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (editPetTreatsTextInputLayout == null) {
        break missingId;
      }

      // Reached only when all thirty-five lookups have succeeded. The root cast assumes a
      // CoordinatorLayout and throws ClassCastException for any other root, but only after every
      // child has been found.
      return new FragmentEditPetFoodBinding((CoordinatorLayout) rootView, editPetAllergiesContainer,
          editPetAllergiesLabel, editPetAllergiesTextInputEditText, editPetAllergiesTextInputLayout,
          editPetAmountContainer, editPetAmountLabel, editPetAmountTextInputEditText,
          editPetAmountTextInputLayout, editPetBCSContainer, editPetBCSLabel,
          editPetBCSTextInputEditText, editPetBCSTextInputLayout, editPetFoodCardView,
          editPetFoodCardViewContainer, editPetFoodContainer, editPetFoodLabel,
          editPetFoodNestedScrollView, editPetFoodNotesTextInputEditText,
          editPetFoodNotesTextInputLayout, editPetFoodTextInputEditText,
          editPetFoodTextInputLayout, editPetMealsContainer, editPetMealsLabel,
          editPetMealsTextInputEditText, editPetMealsTextInputLayout, editPetNotesLabel,
          binding_saveButton, editPetSupplementsContainer, editPetSupplementsLabel,
          editPetSupplementsTextInputEditText, editPetSupplementsTextInputLayout,
          editPetTreatsContainer, editPetTreatsLabel, editPetTreatsTextInputEditText,
          editPetTreatsTextInputLayout);
    }
    // getResourceName converts the failed ID into a name of the form package:id/entry, for example
    // one ending in id/editPetTreatsLabel, and throws Resources.NotFoundException itself if the ID
    // has no entry.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as a NullPointerException, so callers that catch only other exception
    // types will not intercept a layout that lacks one of these views.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
