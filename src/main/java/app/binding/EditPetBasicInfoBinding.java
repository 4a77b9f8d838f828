/*
 * Gives typed, non-null fields for the views of the fragment_edit_pet_basic_info layout. inflate
 * builds that layout detached from parent, adds it to parent only on request, and passes the root
 * to bind. bind finds each required child by id and wraps the save button view in its own
 * ProgressButtonBinding. It then calls the private constructor, so an instance exists only when
 * every lookup found a view. The root is exposed twice, through getRoot() and through the
 * rootCoordinatorLayout field.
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
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galmezo.petpartner.R;

public final class EditPetBasicInfoBinding {
  /**
   * Private, so callers reach the root only through getRoot(). It is the very object passed to
   * bind, cast to CoordinatorLayout, and the same reference is stored in rootCoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * bind checks this id first, so if this view is absent it is reported before any other id is
   * even looked up.
   */
  @NonNull
  public final CardView basicInfoPetCardView;

  /**
   * The birthdate, breed, color, gotcha-date, sex and species inputs are typed
   * AutoCompleteTextView. Their layout views must be that class or a subclass, otherwise the typed
   * assignment in bind throws ClassCastException instead of the absent-view error.
   */
  @NonNull
  public final AutoCompleteTextView editPetBirthdateAutoCompleteTextView;

  /**
   * Each input group has a LinearLayout container field. bind only checks that the id exists
   * somewhere under the root; it does not verify that a container actually holds its label or
   * input.
   */
  @NonNull
  public final LinearLayout editPetBirthdateContainer;

  /**
   * Labels are kept as plain TextView references. This class sets no text on them, so their
   * content is whatever the layout gives them.
   */
  @NonNull
  public final TextView editPetBirthdateLabel;

  @NonNull
  public final TextInputLayout editPetBirthdateTextInputLayout;

  /**
   * Like every view field here, this is only a stored reference. No adapter, listener or value is
   * attached by this class.
   */
  @NonNull
  public final AutoCompleteTextView editPetBreedAutoCompleteTextView;

  @NonNull
  public final LinearLayout editPetBreedContainer;

  @NonNull
  public final TextView editPetBreedLabel;

  @NonNull
  public final TextInputLayout editPetBreedTextInputLayout;

  @NonNull
  public final AutoCompleteTextView editPetColorAutoCompleteTextView;

  @NonNull
  public final LinearLayout editPetColorContainer;

  @NonNull
  public final TextInputLayout editPetColorInputLayout;

  @NonNull
  public final TextView editPetColorLabel;

  @NonNull
  public final AutoCompleteTextView editPetGotchaDateAutoCompleteTextView;

  @NonNull
  public final LinearLayout editPetGotchaDateContainer;

  @NonNull
  public final TextView editPetGotchaDateLabel;

  @NonNull
  public final TextInputLayout editPetGotchaDateTextInputLayout;

  /**
   * The name, nickname, weight and both "other" inputs are typed TextInputEditText, the Material
   * subclass of EditText. bind casts whatever view carries each of these ids to that type.
   */
  @NonNull
  public final TextInputEditText editPetNameEditText;

  @NonNull
  public final TextInputEditText editPetNicknameEditText;

  /**
   * Typed TextInputEditText, not AutoCompleteTextView, so no dropdown methods are reachable
   * through this field. Changing its type means changing the constructor parameter and the
   * matching local in bind to the same class.
   */
  @NonNull
  public final TextInputEditText editPetOtherColorAutoCompleteTextView;

  @NonNull
  public final TextInputLayout editPetOtherColorInputLayout;

  /**
   * Same typing as editPetOtherColorAutoCompleteTextView: it is a TextInputEditText field, and the
   * layout's view must be compatible with it.
   */
  @NonNull
  public final TextInputEditText editPetOtherSpeciesAutoCompleteTextView;

  @NonNull
  public final TextInputLayout editPetOtherSpeciesTextInputLayout;

  @NonNull
  public final LinearLayout editPetProfileCardViewContainer;

  @NonNull
  public final TextView editPetProfileNameLabel;

  @NonNull
  public final TextInputLayout editPetProfileNameTextInputLayout;

  @NonNull
  public final TextView editPetProfileNicknameLabel;

  @NonNull
  public final TextInputLayout editPetProfileNicknameTextInputLayout;

  @NonNull
  public final TextView editPetProfileSpeciesLabel;

  /**
   * Holds a nested ProgressButtonBinding rather than a View. It is built from the view that bind
   * finds under R.id.edit_pet_save_button, the only lookup id in this class written in snake case.
   */
  @NonNull
  public final ProgressButtonBinding editPetSaveButton;

  @NonNull
  public final AutoCompleteTextView editPetSexAutoCompleteTextView;

  @NonNull
  public final LinearLayout editPetSexContainer;

  @NonNull
  public final TextInputLayout editPetSexInputLayout;

  @NonNull
  public final TextView editPetSexLabel;

  @NonNull
  public final AutoCompleteTextView editPetSpeciesAutoCompleteTextView;

  @NonNull
  public final LinearLayout editPetSpeciesContainer;

  @NonNull
  public final TextInputLayout editPetSpeciesInputLayout;

  @NonNull
  public final LinearLayout editPetWeightContainer;

  @NonNull
  public final TextView editPetWeightLabel;

  @NonNull
  public final TextInputEditText editPetWeightTextInputEditText;

  @NonNull
  public final TextInputLayout editPetWeightTextInputLayout;

  /**
   * This field and firstNicknameContainer are looked up last in bind. They are reported as absent
   * only after all the other lookups have passed.
   */
  @NonNull
  public final LinearLayout firstNameContainer;

  @NonNull
  public final LinearLayout firstNicknameContainer;

  /**
   * This field is not looked up by id. bind casts rootView itself, so it is the same object
   * getRoot() returns and is never null once bind returns.
   */
  @NonNull
  public final CoordinatorLayout rootCoordinatorLayout;

  /**
   * Private, so bind is the only way to create an instance, and every argument has passed a null
   * check first. The parameters are positional and many share a type (LinearLayout, TextView,
   * TextInputLayout). Swapping two of them in bind's call still compiles, but it binds the wrong
   * views.
   */
  private EditPetBasicInfoBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CardView basicInfoPetCardView,
      @NonNull AutoCompleteTextView editPetBirthdateAutoCompleteTextView,
      @NonNull LinearLayout editPetBirthdateContainer, @NonNull TextView editPetBirthdateLabel,
      @NonNull TextInputLayout editPetBirthdateTextInputLayout,
      @NonNull AutoCompleteTextView editPetBreedAutoCompleteTextView,
      @NonNull LinearLayout editPetBreedContainer, @NonNull TextView editPetBreedLabel,
      @NonNull TextInputLayout editPetBreedTextInputLayout,
      @NonNull AutoCompleteTextView editPetColorAutoCompleteTextView,
      @NonNull LinearLayout editPetColorContainer,
      @NonNull TextInputLayout editPetColorInputLayout, @NonNull TextView editPetColorLabel,
      @NonNull AutoCompleteTextView editPetGotchaDateAutoCompleteTextView,
      @NonNull LinearLayout editPetGotchaDateContainer,
      @NonNull TextView editPetGotchaDateLabel,
      @NonNull TextInputLayout editPetGotchaDateTextInputLayout,
      @NonNull TextInputEditText editPetNameEditText,
      @NonNull TextInputEditText editPetNicknameEditText,
      @NonNull TextInputEditText editPetOtherColorAutoCompleteTextView,
      @NonNull TextInputLayout editPetOtherColorInputLayout,
      @NonNull TextInputEditText editPetOtherSpeciesAutoCompleteTextView,
      @NonNull TextInputLayout editPetOtherSpeciesTextInputLayout,
      @NonNull LinearLayout editPetProfileCardViewContainer, @NonNull TextView editPetProfileNameLabel,
      @NonNull TextInputLayout editPetProfileNameTextInputLayout,
      @NonNull TextView editPetProfileNicknameLabel,
      @NonNull TextInputLayout editPetProfileNicknameTextInputLayout,
      @NonNull TextView editPetProfileSpeciesLabel,
      @NonNull ProgressButtonBinding editPetSaveButton,
      @NonNull AutoCompleteTextView editPetSexAutoCompleteTextView,
      @NonNull LinearLayout editPetSexContainer, @NonNull TextInputLayout editPetSexInputLayout,
      @NonNull TextView editPetSexLabel,
      @NonNull AutoCompleteTextView editPetSpeciesAutoCompleteTextView,
      @NonNull LinearLayout editPetSpeciesContainer,
      @NonNull TextInputLayout editPetSpeciesInputLayout,
      @NonNull LinearLayout editPetWeightContainer, @NonNull TextView editPetWeightLabel,
      @NonNull TextInputEditText editPetWeightTextInputEditText,
      @NonNull TextInputLayout editPetWeightTextInputLayout,
      @NonNull LinearLayout firstNameContainer, @NonNull LinearLayout firstNicknameContainer,
      @NonNull CoordinatorLayout rootCoordinatorLayout) {
    this.rootView = rootView;
    this.basicInfoPetCardView = basicInfoPetCardView;
    this.editPetBirthdateAutoCompleteTextView = editPetBirthdateAutoCompleteTextView;
    this.editPetBirthdateContainer = editPetBirthdateContainer;
    this.editPetBirthdateLabel = editPetBirthdateLabel;
    this.editPetBirthdateTextInputLayout = editPetBirthdateTextInputLayout;
    this.editPetBreedAutoCompleteTextView = editPetBreedAutoCompleteTextView;
    this.editPetBreedContainer = editPetBreedContainer;
    this.editPetBreedLabel = editPetBreedLabel;
    this.editPetBreedTextInputLayout = editPetBreedTextInputLayout;
    this.editPetColorAutoCompleteTextView = editPetColorAutoCompleteTextView;
    this.editPetColorContainer = editPetColorContainer;
    this.editPetColorInputLayout = editPetColorInputLayout;
    this.editPetColorLabel = editPetColorLabel;
    this.editPetGotchaDateAutoCompleteTextView = editPetGotchaDateAutoCompleteTextView;
    this.editPetGotchaDateContainer = editPetGotchaDateContainer;
    this.editPetGotchaDateLabel = editPetGotchaDateLabel;
    this.editPetGotchaDateTextInputLayout = editPetGotchaDateTextInputLayout;
    this.editPetNameEditText = editPetNameEditText;
    this.editPetNicknameEditText = editPetNicknameEditText;
    this.editPetOtherColorAutoCompleteTextView = editPetOtherColorAutoCompleteTextView;
    this.editPetOtherColorInputLayout = editPetOtherColorInputLayout;
    this.editPetOtherSpeciesAutoCompleteTextView = editPetOtherSpeciesAutoCompleteTextView;
    this.editPetOtherSpeciesTextInputLayout = editPetOtherSpeciesTextInputLayout;
    this.editPetProfileCardViewContainer = editPetProfileCardViewContainer;
    this.editPetProfileNameLabel = editPetProfileNameLabel;
    this.editPetProfileNameTextInputLayout = editPetProfileNameTextInputLayout;
    this.editPetProfileNicknameLabel = editPetProfileNicknameLabel;
    this.editPetProfileNicknameTextInputLayout = editPetProfileNicknameTextInputLayout;
    this.editPetProfileSpeciesLabel = editPetProfileSpeciesLabel;
    this.editPetSaveButton = editPetSaveButton;
    this.editPetSexAutoCompleteTextView = editPetSexAutoCompleteTextView;
    this.editPetSexContainer = editPetSexContainer;
    this.editPetSexInputLayout = editPetSexInputLayout;
    this.editPetSexLabel = editPetSexLabel;
    this.editPetSpeciesAutoCompleteTextView = editPetSpeciesAutoCompleteTextView;
    this.editPetSpeciesContainer = editPetSpeciesContainer;
    this.editPetSpeciesInputLayout = editPetSpeciesInputLayout;
    this.editPetWeightContainer = editPetWeightContainer;
    this.editPetWeightLabel = editPetWeightLabel;
    this.editPetWeightTextInputEditText = editPetWeightTextInputEditText;
    this.editPetWeightTextInputLayout = editPetWeightTextInputLayout;
    this.firstNameContainer = firstNameContainer;
    this.firstNicknameContainer = firstNicknameContainer;
    this.rootCoordinatorLayout = rootCoordinatorLayout;
  }

  /**
   * Returns the CoordinatorLayout that bind received, unchanged.
   */
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * parent may be null only when attachToParent is false. With attachToParent true and a null
   * parent, addView below throws NullPointerException.
   */
  @NonNull
  public static EditPetBasicInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the inflated root itself rather than parent. A
    // non-null parent still supplies layout params for it, and this root is what bind needs.
    View root = inflater.inflate(R.layout.fragment_edit_pet_basic_info, parent, false);
    // Attaching by hand after inflation means the same root reference is both added to parent and
    // passed to bind.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view whose hierarchy matches the layout, not only one built by inflate. The root
   * must be a CoordinatorLayout and must contain all 43 looked-up ids.
   */
  @NonNull
  public static EditPetBasicInfoBinding bind(@NonNull View rootView) {
    // Looks up each required child in order; breaks out with the id of the first one missing.
    int id;
    // Every break missingId skips the remaining lookups and the return. Control lands at the
    // resource-name lookup after the block, with id still holding the id that failed.
    missingId: {
      // Lookups follow the constructor's parameter order, not the order of views on screen. The
      // first absent view in this sequence is the one reported, even when later ones are absent
      // too.
      id = R.id.basicInfoPetCardView;
      CardView basicInfoPetCardView = ViewBindings.findChildViewById(rootView, id);
      if (basicInfoPetCardView == null) {
        break missingId;
      }

      id = R.id.editPetBirthdateAutoCompleteTextView;
      AutoCompleteTextView editPetBirthdateAutoCompleteTextView = ViewBindings.findChildViewById(rootView, id);
      if (editPetBirthdateAutoCompleteTextView == null) {
        break missingId;
      }

      id = R.id.editPetBirthdateContainer;
      LinearLayout editPetBirthdateContainer = ViewBindings.findChildViewById(rootView, id);
      if (editPetBirthdateContainer == null) {
        break missingId;
      }

      id = R.id.editPetBirthdateLabel;
      TextView editPetBirthdateLabel = ViewBindings.findChildViewById(rootView, id);
      if (editPetBirthdateLabel == null) {
        break missingId;
      }

      id = R.id.editPetBirthdateTextInputLayout;
      TextInputLayout editPetBirthdateTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (editPetBirthdateTextInputLayout == null) {
        break missingId;
      }

      id = R.id.editPetBreedAutoCompleteTextView;
      AutoCompleteTextView editPetBreedAutoCompleteTextView = ViewBindings.findChildViewById(rootView, id);
      if (editPetBreedAutoCompleteTextView == null) {
        break missingId;
      }

      id = R.id.editPetBreedContainer;
      LinearLayout editPetBreedContainer = ViewBindings.findChildViewById(rootView, id);
      if (editPetBreedContainer == null) {
        break missingId;
      }

      id = R.id.editPetBreedLabel;
      TextView editPetBreedLabel = ViewBindings.findChildViewById(rootView, id);
      if (editPetBreedLabel == null) {
        break missingId;
      }

      id = R.id.editPetBreedTextInputLayout;
      TextInputLayout editPetBreedTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (editPetBreedTextInputLayout == null) {
        break missingId;
      }

      id = R.id.editPetColorAutoCompleteTextView;
      AutoCompleteTextView editPetColorAutoCompleteTextView = ViewBindings.findChildViewById(rootView, id);
      if (editPetColorAutoCompleteTextView == null) {
        break missingId;
      }

      id = R.id.editPetColorContainer;
      LinearLayout editPetColorContainer = ViewBindings.findChildViewById(rootView, id);
      if (editPetColorContainer == null) {
        break missingId;
      }

      id = R.id.editPetColorInputLayout;
      TextInputLayout editPetColorInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (editPetColorInputLayout == null) {
        break missingId;
      }

      id = R.id.editPetColorLabel;
      TextView editPetColorLabel = ViewBindings.findChildViewById(rootView, id);
      if (editPetColorLabel == null) {
        break missingId;
      }

      id = R.id.editPetGotchaDateAutoCompleteTextView;
      AutoCompleteTextView editPetGotchaDateAutoCompleteTextView = ViewBindings.findChildViewById(rootView, id);
      if (editPetGotchaDateAutoCompleteTextView == null) {
        break missingId;
      }

      id = R.id.editPetGotchaDateContainer;
      LinearLayout editPetGotchaDateContainer = ViewBindings.findChildViewById(rootView, id);
      if (editPetGotchaDateContainer == null) {
        break missingId;
      }

      id = R.id.editPetGotchaDateLabel;
      TextView editPetGotchaDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (editPetGotchaDateLabel == null) {
        break missingId;
      }

      id = R.id.editPetGotchaDateTextInputLayout;
      TextInputLayout editPetGotchaDateTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (editPetGotchaDateTextInputLayout == null) {
        break missingId;
      }

      // A view of a different class under one of these TextInputEditText ids throws
      // ClassCastException on assignment. It does not take the break path, which only checks for
      // null.
      id = R.id.editPetNameEditText;
      TextInputEditText editPetNameEditText = ViewBindings.findChildViewById(rootView, id);
      if (editPetNameEditText == null) {
        break missingId;
      }

      id = R.id.editPetNicknameEditText;
      TextInputEditText editPetNicknameEditText = ViewBindings.findChildViewById(rootView, id);
      if (editPetNicknameEditText == null) {
        break missingId;
      }

      id = R.id.editPetOtherColorAutoCompleteTextView;
      TextInputEditText editPetOtherColorAutoCompleteTextView = ViewBindings.findChildViewById(rootView, id);
      if (editPetOtherColorAutoCompleteTextView == null) {
        break missingId;
      }

      id = R.id.editPetOtherColorInputLayout;
      TextInputLayout editPetOtherColorInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (editPetOtherColorInputLayout == null) {
        break missingId;
      }

      id = R.id.editPetOtherSpeciesAutoCompleteTextView;
      TextInputEditText editPetOtherSpeciesAutoCompleteTextView = ViewBindings.findChildViewById(rootView, id);
      if (editPetOtherSpeciesAutoCompleteTextView == null) {
        break missingId;
      }

      id = R.id.editPetOtherSpeciesTextInputLayout;
      TextInputLayout editPetOtherSpeciesTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (editPetOtherSpeciesTextInputLayout == null) {
        break missingId;
      }

      id = R.id.editPetProfileCardViewContainer;
      LinearLayout editPetProfileCardViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (editPetProfileCardViewContainer == null) {
        break missingId;
      }

      id = R.id.editPetProfileNameLabel;
      TextView editPetProfileNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (editPetProfileNameLabel == null) {
        break missingId;
      }

      id = R.id.editPetProfileNameTextInputLayout;
      TextInputLayout editPetProfileNameTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (editPetProfileNameTextInputLayout == null) {
        break missingId;
      }

      id = R.id.editPetProfileNicknameLabel;
      TextView editPetProfileNicknameLabel = ViewBindings.findChildViewById(rootView, id);
      if (editPetProfileNicknameLabel == null) {
        break missingId;
      }

      id = R.id.editPetProfileNicknameTextInputLayout;
      TextInputLayout editPetProfileNicknameTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (editPetProfileNicknameTextInputLayout == null) {
        break missingId;
      }

      id = R.id.editPetProfileSpeciesLabel;
      TextView editPetProfileSpeciesLabel = ViewBindings.findChildViewById(rootView, id);
      if (editPetProfileSpeciesLabel == null) {
        break missingId;
      }

      // The found view is kept as a plain View because it is only used as the root handed to
      // ProgressButtonBinding.
      id = R.id.edit_pet_save_button;
      View editPetSaveButton = ViewBindings.findChildViewById(rootView, id);
      if (editPetSaveButton == null) {
        break missingId;
      }
      // Delegates to ProgressButtonBinding.bind for the views inside the save button layout.
      // Anything that call throws passes straight out of this bind without reaching the error path
      // below.
      ProgressButtonBinding binding_editPetSaveButton = ProgressButtonBinding.bind(editPetSaveButton);

      id = R.id.editPetSexAutoCompleteTextView;
      AutoCompleteTextView editPetSexAutoCompleteTextView = ViewBindings.findChildViewById(rootView, id);
      if (editPetSexAutoCompleteTextView == null) {
        break missingId;
      }

      id = R.id.editPetSexContainer;
      LinearLayout editPetSexContainer = ViewBindings.findChildViewById(rootView, id);
      if (editPetSexContainer == null) {
        break missingId;
      }

      id = R.id.editPetSexInputLayout;
      TextInputLayout editPetSexInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (editPetSexInputLayout == null) {
        break missingId;
      }

      id = R.id.editPetSexLabel;
      TextView editPetSexLabel = ViewBindings.findChildViewById(rootView, id);
      if (editPetSexLabel == null) {
        break missingId;
      }

      id = R.id.editPetSpeciesAutoCompleteTextView;
      AutoCompleteTextView editPetSpeciesAutoCompleteTextView = ViewBindings.findChildViewById(rootView, id);
      if (editPetSpeciesAutoCompleteTextView == null) {
        break missingId;
      }

      id = R.id.editPetSpeciesContainer;
      LinearLayout editPetSpeciesContainer = ViewBindings.findChildViewById(rootView, id);
      if (editPetSpeciesContainer == null) {
        break missingId;
      }

      id = R.id.editPetSpeciesInputLayout;
      TextInputLayout editPetSpeciesInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (editPetSpeciesInputLayout == null) {
        break missingId;
      }

      id = R.id.editPetWeightContainer;
      LinearLayout editPetWeightContainer = ViewBindings.findChildViewById(rootView, id);
      if (editPetWeightContainer == null) {
        break missingId;
      }

      id = R.id.editPetWeightLabel;
      TextView editPetWeightLabel = ViewBindings.findChildViewById(rootView, id);
      if (editPetWeightLabel == null) {
        break missingId;
      }

      id = R.id.editPetWeightTextInputEditText;
      TextInputEditText editPetWeightTextInputEditText = ViewBindings.findChildViewById(rootView, id);
      if (editPetWeightTextInputEditText == null) {
        break missingId;
      }

      id = R.id.editPetWeightTextInputLayout;
      TextInputLayout editPetWeightTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (editPetWeightTextInputLayout == null) {
        break missingId;
      }

      // The last two lookups. Once both succeed, every required child has been found.
      id = R.id.firstNameContainer;
      LinearLayout firstNameContainer = ViewBindings.findChildViewById(rootView, id);
      if (firstNameContainer == null) {
        break missingId;
      }

      id = R.id.firstNicknameContainer;
      LinearLayout firstNicknameContainer = ViewBindings.findChildViewById(rootView, id);
      if (firstNicknameContainer == null) {
        break missingId;
      }

      // The cast comes after all 43 lookups. If any child is absent, the NullPointerException
      // below is thrown first. Only a complete hierarchy under a non-CoordinatorLayout root
      // reaches this cast and fails with ClassCastException.
      CoordinatorLayout rootCoordinatorLayout = (CoordinatorLayout) rootView;

      // rootView is cast again here and also passed as rootCoordinatorLayout, so the two fields
      // alias one view.
      return new EditPetBasicInfoBinding((CoordinatorLayout) rootView, basicInfoPetCardView,
          editPetBirthdateAutoCompleteTextView, editPetBirthdateContainer, editPetBirthdateLabel,
          editPetBirthdateTextInputLayout, editPetBreedAutoCompleteTextView, editPetBreedContainer,
          editPetBreedLabel, editPetBreedTextInputLayout, editPetColorAutoCompleteTextView,
          editPetColorContainer, editPetColorInputLayout, editPetColorLabel,
          editPetGotchaDateAutoCompleteTextView, editPetGotchaDateContainer, editPetGotchaDateLabel,
          editPetGotchaDateTextInputLayout, editPetNameEditText, editPetNicknameEditText,
          editPetOtherColorAutoCompleteTextView, editPetOtherColorInputLayout,
          editPetOtherSpeciesAutoCompleteTextView, editPetOtherSpeciesTextInputLayout,
          editPetProfileCardViewContainer, editPetProfileNameLabel, editPetProfileNameTextInputLayout,
          editPetProfileNicknameLabel, editPetProfileNicknameTextInputLayout,
          editPetProfileSpeciesLabel, binding_editPetSaveButton, editPetSexAutoCompleteTextView,
          editPetSexContainer, editPetSexInputLayout, editPetSexLabel,
          editPetSpeciesAutoCompleteTextView, editPetSpeciesContainer, editPetSpeciesInputLayout,
          editPetWeightContainer, editPetWeightLabel, editPetWeightTextInputEditText,
          editPetWeightTextInputLayout, firstNameContainer, firstNicknameContainer,
          rootCoordinatorLayout);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full resource
    // name in package:type/entry form. Example: if editPetWeightLabel is absent while the first 38
    // lookups succeed, id holds R.id.editPetWeightLabel and the last four lookups never run. The
    // message then names editPetWeightLabel even if firstNameContainer is also absent.
    String missingId = rootView.getResources().getResourceName(id);
    // The thrown type is the unchecked NullPointerException, so bind declares no exception and
    // callers need no catch. The concatenated resource name is the only thing that tells which
    // view failed.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
