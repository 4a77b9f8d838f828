/*
 * Gives typed, non-null access to the child views of one inflated layout whose root is a
 * CoordinatorLayout. inflate builds the view tree from a layout resource, optionally adds it to a
 * parent, then passes the root to bind. bind looks up fifty-four child views by resource id in a
 * fixed order. Only when every lookup succeeds does it pass them all to the private constructor.
 * The resulting object holds references and nothing else: callers read and change the views
 * through its public final fields, and getRoot returns the root for placing in a hierarchy.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.view.custom.ShadowButton;

public final class EditPetDetailsBinding {
  /**
   * The root handed to bind, stored after the cast to CoordinatorLayout; it stays private and is
   * exposed read-only through getRoot.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Each public field below is final and set once by the constructor from the matching lookup in
   * bind. It is never null, because bind throws before construction if any lookup fails, and with
   * no setters a binding never points at a different view later.
   */
  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final LinearLayout birthdateContainer;

  @NonNull
  public final TextView birthdateHeader;

  @NonNull
  public final LinearLayout breedContainer;

  @NonNull
  public final TextView breedHeader;

  @NonNull
  public final Toolbar editDetailsToolbar;

  @NonNull
  public final LinearLayout emailContainer;

  @NonNull
  public final TextView emailHeader;

  /**
   * This is the text-entry view itself; the TextInputLayout that wraps it is found under its own
   * id and kept in the next field, and both ids must exist in the layout.
   */
  @NonNull
  public final TextInputEditText emailTextInput;

  @NonNull
  public final TextInputLayout emailTextInputLayout;

  /**
   * The only RelativeLayout among the fields; the lookup in bind assigns it to this type, so a
   * view of an incompatible class under that id fails with ClassCastException there.
   */
  @NonNull
  public final RelativeLayout filterApplyContainer;

  @NonNull
  public final LinearLayout firstNameContainer;

  @NonNull
  public final TextView firstNameHeader;

  @NonNull
  public final TextInputEditText firstNameTextInput;

  @NonNull
  public final TextInputLayout firstNameTextInputLayout;

  @NonNull
  public final LinearLayout genderContainer;

  @NonNull
  public final TextView genderHeader;

  @NonNull
  public final LinearLayout lastNameContainer;

  @NonNull
  public final TextView lastNameHeader;

  @NonNull
  public final TextInputEditText lastNameTextInput;

  @NonNull
  public final TextInputLayout lastNameTextInputLayout;

  @NonNull
  public final CardView mainCardView;

  @NonNull
  public final CheckBox mixedBreedCheckbox;

  @NonNull
  public final LinearLayout mixedBreedContainer;

  @NonNull
  public final TextView ownerTitle;

  @NonNull
  public final TextInputEditText petAgeTextInput;

  @NonNull
  public final TextInputLayout petAgeTextInputLayout;

  /**
   * Declared as a plain AutoCompleteTextView, while the gender input below is declared as
   * AppCompatAutoCompleteTextView; the view under each id must be assignable to the declared type
   * or bind throws ClassCastException at that lookup.
   */
  @NonNull
  public final AutoCompleteTextView petBreedTextInput;

  @NonNull
  public final TextInputLayout petBreedTextInputLayout;

  /**
   * Only the RecyclerView reference is held here; no adapter or layout manager is set by this
   * class.
   */
  @NonNull
  public final RecyclerView petGalleryEditDetails;

  @NonNull
  public final AppCompatAutoCompleteTextView petGenderTextInput;

  @NonNull
  public final TextInputLayout petGenderTextInputLayout;

  @NonNull
  public final LinearLayout petInfoContainer;

  @NonNull
  public final TextView petProfileNote;

  @NonNull
  public final TextView petTitle;

  @NonNull
  public final LinearLayout petTypeContainer;

  @NonNull
  public final TextView petTypeHeader;

  @NonNull
  public final TextInputEditText petWeightTextInput;

  @NonNull
  public final TextInputLayout petWeightTextInputLayout;

  /**
   * The two radio buttons and their group are separate fields, each found directly under the root
   * rather than through the group.
   */
  @NonNull
  public final RadioButton radioButtonCat;

  @NonNull
  public final RadioButton radioButtonDog;

  @NonNull
  public final RadioGroup radioGroupPetType;

  /**
   * Typed as the app's own ShadowButton, so the layout must place that class, or a subclass of it,
   * under this id.
   */
  @NonNull
  public final ShadowButton submitEditDetails;

  @NonNull
  public final TextView titlePetDetails;

  @NonNull
  public final CheckBox updatePetCheckbox;

  @NonNull
  public final LinearLayout updatePetContainer;

  @NonNull
  public final CheckBox updateUserCheckbox;

  @NonNull
  public final LinearLayout updateUserContainer;

  @NonNull
  public final LinearLayout weightContainer;

  @NonNull
  public final TextView weightHeader;

  @NonNull
  public final LinearLayout zipCodeContainer;

  /**
   * Named EditText unlike the other text inputs, but it has the same TextInputEditText type and is
   * paired with zipCodeTextInputLayout.
   */
  @NonNull
  public final TextInputEditText zipCodeEditText;

  @NonNull
  public final TextView zipCodeHeader;

  @NonNull
  public final TextInputLayout zipCodeTextInputLayout;

  /**
   * Private, so instances come only from bind, which guarantees each argument is a view found in
   * the tree. It stores references without checks of its own. Many parameters share a type, such
   * as LinearLayout or TextView, so swapping two arguments here or in bind's call would still
   * compile but bind the wrong views.
   */
  private EditPetDetailsBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appbar,
      @NonNull LinearLayout birthdateContainer, @NonNull TextView birthdateHeader,
      @NonNull LinearLayout breedContainer, @NonNull TextView breedHeader,
      @NonNull Toolbar editDetailsToolbar, @NonNull LinearLayout emailContainer,
      @NonNull TextView emailHeader, @NonNull TextInputEditText emailTextInput,
      @NonNull TextInputLayout emailTextInputLayout, @NonNull RelativeLayout filterApplyContainer,
      @NonNull LinearLayout firstNameContainer, @NonNull TextView firstNameHeader,
      @NonNull TextInputEditText firstNameTextInput,
      @NonNull TextInputLayout firstNameTextInputLayout, @NonNull LinearLayout genderContainer,
      @NonNull TextView genderHeader, @NonNull LinearLayout lastNameContainer,
      @NonNull TextView lastNameHeader, @NonNull TextInputEditText lastNameTextInput,
      @NonNull TextInputLayout lastNameTextInputLayout, @NonNull CardView mainCardView,
      @NonNull CheckBox mixedBreedCheckbox, @NonNull LinearLayout mixedBreedContainer,
      @NonNull TextView ownerTitle, @NonNull TextInputEditText petAgeTextInput,
      @NonNull TextInputLayout petAgeTextInputLayout, @NonNull AutoCompleteTextView petBreedTextInput,
      @NonNull TextInputLayout petBreedTextInputLayout, @NonNull RecyclerView petGalleryEditDetails,
      @NonNull AppCompatAutoCompleteTextView petGenderTextInput,
      @NonNull TextInputLayout petGenderTextInputLayout, @NonNull LinearLayout petInfoContainer,
      @NonNull TextView petProfileNote, @NonNull TextView petTitle,
      @NonNull LinearLayout petTypeContainer, @NonNull TextView petTypeHeader,
      @NonNull TextInputEditText petWeightTextInput,
      @NonNull TextInputLayout petWeightTextInputLayout, @NonNull RadioButton radioButtonCat,
      @NonNull RadioButton radioButtonDog, @NonNull RadioGroup radioGroupPetType,
      @NonNull ShadowButton submitEditDetails, @NonNull TextView titlePetDetails,
      @NonNull CheckBox updatePetCheckbox, @NonNull LinearLayout updatePetContainer,
      @NonNull CheckBox updateUserCheckbox, @NonNull LinearLayout updateUserContainer,
      @NonNull LinearLayout weightContainer, @NonNull TextView weightHeader,
      @NonNull LinearLayout zipCodeContainer, @NonNull TextInputEditText zipCodeEditText,
      @NonNull TextView zipCodeHeader, @NonNull TextInputLayout zipCodeTextInputLayout) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.birthdateContainer = birthdateContainer;
    this.birthdateHeader = birthdateHeader;
    this.breedContainer = breedContainer;
    this.breedHeader = breedHeader;
    this.editDetailsToolbar = editDetailsToolbar;
    this.emailContainer = emailContainer;
    this.emailHeader = emailHeader;
    this.emailTextInput = emailTextInput;
    this.emailTextInputLayout = emailTextInputLayout;
    this.filterApplyContainer = filterApplyContainer;
    this.firstNameContainer = firstNameContainer;
    this.firstNameHeader = firstNameHeader;
    this.firstNameTextInput = firstNameTextInput;
    this.firstNameTextInputLayout = firstNameTextInputLayout;
    this.genderContainer = genderContainer;
    this.genderHeader = genderHeader;
    this.lastNameContainer = lastNameContainer;
    this.lastNameHeader = lastNameHeader;
    this.lastNameTextInput = lastNameTextInput;
    this.lastNameTextInputLayout = lastNameTextInputLayout;
    this.mainCardView = mainCardView;
    this.mixedBreedCheckbox = mixedBreedCheckbox;
    this.mixedBreedContainer = mixedBreedContainer;
    this.ownerTitle = ownerTitle;
    this.petAgeTextInput = petAgeTextInput;
    this.petAgeTextInputLayout = petAgeTextInputLayout;
    this.petBreedTextInput = petBreedTextInput;
    this.petBreedTextInputLayout = petBreedTextInputLayout;
    this.petGalleryEditDetails = petGalleryEditDetails;
    this.petGenderTextInput = petGenderTextInput;
    this.petGenderTextInputLayout = petGenderTextInputLayout;
    this.petInfoContainer = petInfoContainer;
    this.petProfileNote = petProfileNote;
    this.petTitle = petTitle;
    this.petTypeContainer = petTypeContainer;
    this.petTypeHeader = petTypeHeader;
    this.petWeightTextInput = petWeightTextInput;
    this.petWeightTextInputLayout = petWeightTextInputLayout;
    this.radioButtonCat = radioButtonCat;
    this.radioButtonDog = radioButtonDog;
    this.radioGroupPetType = radioGroupPetType;
    this.submitEditDetails = submitEditDetails;
    this.titlePetDetails = titlePetDetails;
    this.updatePetCheckbox = updatePetCheckbox;
    this.updatePetContainer = updatePetContainer;
    this.updateUserCheckbox = updateUserCheckbox;
    this.updateUserContainer = updateUserContainer;
    this.weightContainer = weightContainer;
    this.weightHeader = weightHeader;
    this.zipCodeContainer = zipCodeContainer;
    this.zipCodeEditText = zipCodeEditText;
    this.zipCodeHeader = zipCodeHeader;
    this.zipCodeTextInputLayout = zipCodeTextInputLayout;
  }

  /**
   * Returns the same root object on every call, already typed as CoordinatorLayout, so callers
   * need no cast.
   */
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Creates a fresh view tree on each call and returns a binding over it; callers that already
   * hold an inflated root should use bind instead.
   */
  @NonNull
  public static EditPetDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params from that
    // parent without adding the view. With a null parent, the root's own layout attributes get no
    // parent-derived params.
    View root = inflater.inflate(R.layout.insurance_pricing_entrance_fragment, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any addView, so if a required view is missing, the exception is thrown
    // with the root already attached to parent.
    return bind(root);
  }

  /**
   * rootView must be a CoordinatorLayout that contains every listed id somewhere below it. Nothing
   * is cached, so each call repeats all lookups and returns a new binding object.
   */
  @NonNull
  public static EditPetDetailsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one ends the block
    // and is reported by its resource name.
    int id;
    // The labeled block gives one exit for failures. id is reassigned before each lookup, so after
    // a break it still holds the id that failed. If every check passes, control reaches the return
    // inside the block, so the code after the block runs only on a failed lookup.
    missingId: {
      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      // Example: if appbar is found but birthdate_container is not, id equals
      // R.id.birthdate_container at the break, and the message names that resource rather than
      // appbar.
      id = R.id.birthdate_container;
      LinearLayout birthdateContainer = ViewBindings.findChildViewById(rootView, id);
      if (birthdateContainer == null) {
        break missingId;
      }

      id = R.id.birthdate_header;
      TextView birthdateHeader = ViewBindings.findChildViewById(rootView, id);
      if (birthdateHeader == null) {
        break missingId;
      }

      id = R.id.breed_container;
      LinearLayout breedContainer = ViewBindings.findChildViewById(rootView, id);
      if (breedContainer == null) {
        break missingId;
      }

      id = R.id.breed_header;
      TextView breedHeader = ViewBindings.findChildViewById(rootView, id);
      if (breedHeader == null) {
        break missingId;
      }

      // Resource ids here mix camel case (editDetailsToolbar, mainCardView, petTitle,
      // submitEditDetails) with snake case elsewhere; each must match the layout's spelling
      // exactly, and renaming one in the layout requires the same change here.
      id = R.id.editDetailsToolbar;
      Toolbar editDetailsToolbar = ViewBindings.findChildViewById(rootView, id);
      if (editDetailsToolbar == null) {
        break missingId;
      }

      id = R.id.email_container;
      LinearLayout emailContainer = ViewBindings.findChildViewById(rootView, id);
      if (emailContainer == null) {
        break missingId;
      }

      id = R.id.email_header;
      TextView emailHeader = ViewBindings.findChildViewById(rootView, id);
      if (emailHeader == null) {
        break missingId;
      }

      id = R.id.email_text_input;
      TextInputEditText emailTextInput = ViewBindings.findChildViewById(rootView, id);
      if (emailTextInput == null) {
        break missingId;
      }

      id = R.id.email_text_input_layout;
      TextInputLayout emailTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailTextInputLayout == null) {
        break missingId;
      }

      id = R.id.filter_apply_container;
      RelativeLayout filterApplyContainer = ViewBindings.findChildViewById(rootView, id);
      if (filterApplyContainer == null) {
        break missingId;
      }

      id = R.id.first_name_container;
      LinearLayout firstNameContainer = ViewBindings.findChildViewById(rootView, id);
      if (firstNameContainer == null) {
        break missingId;
      }

      id = R.id.first_name_header;
      TextView firstNameHeader = ViewBindings.findChildViewById(rootView, id);
      if (firstNameHeader == null) {
        break missingId;
      }

      id = R.id.first_name_text_input;
      TextInputEditText firstNameTextInput = ViewBindings.findChildViewById(rootView, id);
      if (firstNameTextInput == null) {
        break missingId;
      }

      id = R.id.first_name_text_input_layout;
      TextInputLayout firstNameTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstNameTextInputLayout == null) {
        break missingId;
      }

      id = R.id.gender_container;
      LinearLayout genderContainer = ViewBindings.findChildViewById(rootView, id);
      if (genderContainer == null) {
        break missingId;
      }

      id = R.id.gender_header;
      TextView genderHeader = ViewBindings.findChildViewById(rootView, id);
      if (genderHeader == null) {
        break missingId;
      }

      id = R.id.last_name_container;
      LinearLayout lastNameContainer = ViewBindings.findChildViewById(rootView, id);
      if (lastNameContainer == null) {
        break missingId;
      }

      id = R.id.last_name_header;
      TextView lastNameHeader = ViewBindings.findChildViewById(rootView, id);
      if (lastNameHeader == null) {
        break missingId;
      }

      id = R.id.last_name_text_input;
      TextInputEditText lastNameTextInput = ViewBindings.findChildViewById(rootView, id);
      if (lastNameTextInput == null) {
        break missingId;
      }

      id = R.id.last_name_text_input_layout;
      TextInputLayout lastNameTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (lastNameTextInputLayout == null) {
        break missingId;
      }

      id = R.id.mainCardView;
      CardView mainCardView = ViewBindings.findChildViewById(rootView, id);
      if (mainCardView == null) {
        break missingId;
      }

      id = R.id.mixed_breed_checkbox;
      CheckBox mixedBreedCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (mixedBreedCheckbox == null) {
        break missingId;
      }

      id = R.id.mixed_breed_container;
      LinearLayout mixedBreedContainer = ViewBindings.findChildViewById(rootView, id);
      if (mixedBreedContainer == null) {
        break missingId;
      }

      id = R.id.owner_title;
      TextView ownerTitle = ViewBindings.findChildViewById(rootView, id);
      if (ownerTitle == null) {
        break missingId;
      }

      id = R.id.pet_age_text_input;
      TextInputEditText petAgeTextInput = ViewBindings.findChildViewById(rootView, id);
      if (petAgeTextInput == null) {
        break missingId;
      }

      id = R.id.pet_age_text_input_layout;
      TextInputLayout petAgeTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (petAgeTextInputLayout == null) {
        break missingId;
      }

      // findChildViewById returns the found view cast to the type it is assigned to, so a view of
      // another class under this id throws ClassCastException here instead of breaking to the
      // missing-id path.
      id = R.id.pet_breed_text_input;
      AutoCompleteTextView petBreedTextInput = ViewBindings.findChildViewById(rootView, id);
      if (petBreedTextInput == null) {
        break missingId;
      }

      id = R.id.pet_breed_text_input_layout;
      TextInputLayout petBreedTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (petBreedTextInputLayout == null) {
        break missingId;
      }

      id = R.id.pet_gallery_edit_details;
      RecyclerView petGalleryEditDetails = ViewBindings.findChildViewById(rootView, id);
      if (petGalleryEditDetails == null) {
        break missingId;
      }

      id = R.id.pet_gender_text_input;
      // Declared as the AppCompat subclass, so a plain AutoCompleteTextView under this id would
      // fail the assignment even though the breed lookup accepts one.
      AppCompatAutoCompleteTextView petGenderTextInput = ViewBindings.findChildViewById(rootView, id);
      if (petGenderTextInput == null) {
        break missingId;
      }

      id = R.id.pet_gender_text_input_layout;
      TextInputLayout petGenderTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (petGenderTextInputLayout == null) {
        break missingId;
      }

      id = R.id.pet_info_container;
      LinearLayout petInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (petInfoContainer == null) {
        break missingId;
      }

      id = R.id.pet_profile_note;
      TextView petProfileNote = ViewBindings.findChildViewById(rootView, id);
      if (petProfileNote == null) {
        break missingId;
      }

      id = R.id.petTitle;
      TextView petTitle = ViewBindings.findChildViewById(rootView, id);
      if (petTitle == null) {
        break missingId;
      }

      id = R.id.pet_type_container;
      LinearLayout petTypeContainer = ViewBindings.findChildViewById(rootView, id);
      if (petTypeContainer == null) {
        break missingId;
      }

      id = R.id.pet_type_header;
      TextView petTypeHeader = ViewBindings.findChildViewById(rootView, id);
      if (petTypeHeader == null) {
        break missingId;
      }

      id = R.id.pet_weight_text_input;
      TextInputEditText petWeightTextInput = ViewBindings.findChildViewById(rootView, id);
      if (petWeightTextInput == null) {
        break missingId;
      }

      id = R.id.pet_weight_text_input_layout;
      TextInputLayout petWeightTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (petWeightTextInputLayout == null) {
        break missingId;
      }

      // Each lookup searches from rootView on its own, so success does not depend on this order.
      // The order only decides which id is reported when several are missing: here, a missing cat
      // button is named before a missing radio group.
      id = R.id.radio_button_cat;
      RadioButton radioButtonCat = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonCat == null) {
        break missingId;
      }

      id = R.id.radio_button_dog;
      RadioButton radioButtonDog = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonDog == null) {
        break missingId;
      }

      id = R.id.radio_group_pet_type;
      RadioGroup radioGroupPetType = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupPetType == null) {
        break missingId;
      }

      id = R.id.submitEditDetails;
      ShadowButton submitEditDetails = ViewBindings.findChildViewById(rootView, id);
      if (submitEditDetails == null) {
        break missingId;
      }

      id = R.id.title_pet_details;
      TextView titlePetDetails = ViewBindings.findChildViewById(rootView, id);
      if (titlePetDetails == null) {
        break missingId;
      }

      id = R.id.update_pet_checkbox;
      CheckBox updatePetCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (updatePetCheckbox == null) {
        break missingId;
      }

      id = R.id.update_pet_container;
      LinearLayout updatePetContainer = ViewBindings.findChildViewById(rootView, id);
      if (updatePetContainer == null) {
        break missingId;
      }

      id = R.id.update_user_checkbox;
      CheckBox updateUserCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (updateUserCheckbox == null) {
        break missingId;
      }

      id = R.id.update_user_container;
      LinearLayout updateUserContainer = ViewBindings.findChildViewById(rootView, id);
      if (updateUserContainer == null) {
        break missingId;
      }

      id = R.id.weight_container;
      LinearLayout weightContainer = ViewBindings.findChildViewById(rootView, id);
      if (weightContainer == null) {
        break missingId;
      }

      id = R.id.weight_header;
      TextView weightHeader = ViewBindings.findChildViewById(rootView, id);
      if (weightHeader == null) {
        break missingId;
      }

      id = R.id.zip_code_container;
      LinearLayout zipCodeContainer = ViewBindings.findChildViewById(rootView, id);
      if (zipCodeContainer == null) {
        break missingId;
      }

      id = R.id.zip_code_edit_text;
      TextInputEditText zipCodeEditText = ViewBindings.findChildViewById(rootView, id);
      if (zipCodeEditText == null) {
        break missingId;
      }

      id = R.id.zip_code_header;
      TextView zipCodeHeader = ViewBindings.findChildViewById(rootView, id);
      if (zipCodeHeader == null) {
        break missingId;
      }

      // This is the last required lookup; passing its check means all fifty-four views were found.
      id = R.id.zip_code_text_input_layout;
      TextInputLayout zipCodeTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (zipCodeTextInputLayout == null) {
        break missingId;
      }

      // The root cast runs only after every child lookup has succeeded. A root of the wrong class
      // that also lacks a child therefore reports the missing child first, and a root of the wrong
      // class with all children present throws ClassCastException.
      return new EditPetDetailsBinding((CoordinatorLayout) rootView, appbar, birthdateContainer,
          birthdateHeader, breedContainer, breedHeader, editDetailsToolbar, emailContainer,
          emailHeader, emailTextInput, emailTextInputLayout, filterApplyContainer,
          firstNameContainer, firstNameHeader, firstNameTextInput, firstNameTextInputLayout,
          genderContainer, genderHeader, lastNameContainer, lastNameHeader, lastNameTextInput,
          lastNameTextInputLayout, mainCardView, mixedBreedCheckbox, mixedBreedContainer,
          ownerTitle, petAgeTextInput, petAgeTextInputLayout, petBreedTextInput,
          petBreedTextInputLayout, petGalleryEditDetails, petGenderTextInput,
          petGenderTextInputLayout, petInfoContainer, petProfileNote, petTitle, petTypeContainer,
          petTypeHeader, petWeightTextInput, petWeightTextInputLayout, radioButtonCat,
          radioButtonDog, radioGroupPetType, submitEditDetails, titlePetDetails, updatePetCheckbox,
          updatePetContainer, updateUserCheckbox, updateUserContainer, weightContainer, weightHeader,
          zipCodeContainer, zipCodeEditText, zipCodeHeader, zipCodeTextInputLayout);
    }
    // Only reached through a break. getResourceName turns the integer id into its full
    // package:type/entry name, so the message identifies the view without the reader having to
    // look up the number.
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries only the first missing id in lookup order, so adding that view to the
    // layout may expose the next missing one on the following run.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
