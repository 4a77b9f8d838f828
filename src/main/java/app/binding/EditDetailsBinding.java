/*
 * Wraps one inflated screen layout and gives typed, non-null references to 58 of its child views
 * plus the root CoordinatorLayout. Callers get an instance either by inflating the layout through
 * inflate, which then delegates to bind, or by calling bind on a view tree they already hold. bind
 * looks up every view by resource id in a fixed order and passes all of them to the private
 * constructor, which stores them in final public fields. If any lookup fails, no binding is built:
 * the id of the first missing view is turned into its resource name and thrown in a
 * NullPointerException. Once built, the object only holds references and keeps no other state.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.view.custom.ShadowButton;

/**
 * Instances are immutable holders: every field is final and set once in the private constructor.
 * The only ways to obtain one are the static inflate and bind factories.
 */
public final class EditDetailsBinding {
  /**
   * Kept private and exposed through getRoot. It is the same view object passed to bind, cast to
   * CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Like every public field below, this holds the view found under the matching R.id in bind. It
   * cannot be null, because bind throws before construction when any lookup returns null.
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

  /**
   * The RelativeLayout registered under R.id.cta. ctaButton below is looked up separately under
   * its own id, so each has its own field and can be reached directly.
   */
  @NonNull
  public final RelativeLayout cta;

  /**
   * Declared with the app's custom ShadowButton type, so the view registered under R.id.ctaButton
   * in the layout must be that class. Any other class fails with a ClassCastException when bind
   * assigns it.
   */
  @NonNull
  public final ShadowButton ctaButton;

  /**
   * Reference to the NestedScrollView, kept so callers can control scrolling of the form content
   * directly.
   */
  @NonNull
  public final NestedScrollView editDetailsNestedScrollView;

  @NonNull
  public final LinearLayout emailContainer;

  @NonNull
  public final TextView emailHeader;

  /**
   * Text fields in this class come in pairs: a TextInputEditText for the typed value and a
   * TextInputLayout around it. Callers read and write text on the first and can show hints or
   * errors on the second.
   */
  @NonNull
  public final TextInputEditText emailTextInput;

  /**
   * Companion layout for emailTextInput. It is found by its own id and is not derived from the
   * edit text's parent.
   */
  @NonNull
  public final TextInputLayout emailTextInputLayout;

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
  public final LinearLayout infoContainer;

  @NonNull
  public final TextView insuranceGuideOwnerTitle;

  @NonNull
  public final TextView insuranceGuidePetTitle;

  @NonNull
  public final LinearLayout lastNameContainer;

  @NonNull
  public final TextView lastNameHeader;

  @NonNull
  public final TextInputEditText lastNameTextInput;

  @NonNull
  public final TextInputLayout lastNameTextInputLayout;

  /**
   * A plain CheckBox paired with mixedBreedContainer. bind checks both independently, so removing
   * either from the layout makes bind throw.
   */
  @NonNull
  public final CheckBox mixedBreedCheckbox;

  @NonNull
  public final LinearLayout mixedBreedContainer;

  @NonNull
  public final LinearLayout ownerContainer;

  @NonNull
  public final TextInputEditText petAgeTextInput;

  @NonNull
  public final TextInputLayout petAgeTextInputLayout;

  /**
   * Typed as the framework AutoCompleteTextView, while petGenderTextInput is typed as the
   * AppCompat subclass. Changing either widget class in the layout requires changing the matching
   * declared type here and in bind.
   */
  @NonNull
  public final AutoCompleteTextView petBreedTextInput;

  @NonNull
  public final TextInputLayout petBreedTextInputLayout;

  /**
   * RecyclerView reference. This class only finds the view; an adapter or layout manager has to be
   * attached elsewhere.
   */
  @NonNull
  public final RecyclerView petGalleryEditDetails;

  /**
   * Must be an AppCompatAutoCompleteTextView or a subclass, since the generic lookup in bind casts
   * to this declared type.
   */
  @NonNull
  public final AppCompatAutoCompleteTextView petGenderTextInput;

  @NonNull
  public final TextInputLayout petGenderTextInputLayout;

  @NonNull
  public final LinearLayout petInfoContainer;

  @NonNull
  public final TextView petProfileNote;

  @NonNull
  public final TextView petStatus;

  @NonNull
  public final LinearLayout petTypeContainer;

  @NonNull
  public final TextView petTypeHeader;

  @NonNull
  public final TextInputEditText petWeightTextInput;

  @NonNull
  public final TextInputLayout petWeightTextInputLayout;

  /**
   * radioButtonCat and radioButtonDog are stored alongside their RadioGroup, so callers can check
   * a button directly or query the group's checked id.
   */
  @NonNull
  public final RadioButton radioButtonCat;

  @NonNull
  public final RadioButton radioButtonDog;

  /**
   * The group that holds the two pet-type radio buttons, as far as ids can tell. Checked state can
   * be read through RadioGroup methods without touching the buttons.
   */
  @NonNull
  public final RadioGroup radioGroupPetType;

  @NonNull
  public final TextView selectPetTitle;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Each update checkbox is stored together with its container LinearLayout, so callers can toggle
   * the box or hide the whole row.
   */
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
   * Edit text for the zip code row. Its TextInputLayout is zipCodeTextInputLayout, which is
   * declared after the header.
   */
  @NonNull
  public final TextInputEditText zipCodeEditText;

  @NonNull
  public final TextView zipCodeHeader;

  @NonNull
  public final TextInputLayout zipCodeTextInputLayout;

  /**
   * Private so that only bind can build an instance, which guarantees every argument has already
   * passed a null check. All 59 parameters are positional and many share a type, such as
   * LinearLayout or TextView. Reordering parameters here or arguments in bind still compiles but
   * silently swaps views between fields, so both lists must stay in the same order.
   */
  private EditDetailsBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appbar,
      @NonNull LinearLayout birthdateContainer, @NonNull TextView birthdateHeader,
      @NonNull LinearLayout breedContainer, @NonNull TextView breedHeader,
      @NonNull RelativeLayout cta, @NonNull ShadowButton ctaButton,
      @NonNull NestedScrollView editDetailsNestedScrollView, @NonNull LinearLayout emailContainer,
      @NonNull TextView emailHeader, @NonNull TextInputEditText emailTextInput,
      @NonNull TextInputLayout emailTextInputLayout, @NonNull LinearLayout firstNameContainer,
      @NonNull TextView firstNameHeader, @NonNull TextInputEditText firstNameTextInput,
      @NonNull TextInputLayout firstNameTextInputLayout, @NonNull LinearLayout genderContainer,
      @NonNull TextView genderHeader, @NonNull LinearLayout infoContainer,
      @NonNull TextView insuranceGuideOwnerTitle, @NonNull TextView insuranceGuidePetTitle,
      @NonNull LinearLayout lastNameContainer, @NonNull TextView lastNameHeader,
      @NonNull TextInputEditText lastNameTextInput,
      @NonNull TextInputLayout lastNameTextInputLayout, @NonNull CheckBox mixedBreedCheckbox,
      @NonNull LinearLayout mixedBreedContainer, @NonNull LinearLayout ownerContainer,
      @NonNull TextInputEditText petAgeTextInput, @NonNull TextInputLayout petAgeTextInputLayout,
      @NonNull AutoCompleteTextView petBreedTextInput,
      @NonNull TextInputLayout petBreedTextInputLayout,
      @NonNull RecyclerView petGalleryEditDetails,
      @NonNull AppCompatAutoCompleteTextView petGenderTextInput,
      @NonNull TextInputLayout petGenderTextInputLayout, @NonNull LinearLayout petInfoContainer,
      @NonNull TextView petProfileNote, @NonNull TextView petStatus,
      @NonNull LinearLayout petTypeContainer, @NonNull TextView petTypeHeader,
      @NonNull TextInputEditText petWeightTextInput,
      @NonNull TextInputLayout petWeightTextInputLayout, @NonNull RadioButton radioButtonCat,
      @NonNull RadioButton radioButtonDog, @NonNull RadioGroup radioGroupPetType,
      @NonNull TextView selectPetTitle, @NonNull Toolbar toolbar, @NonNull CheckBox updatePetCheckbox,
      @NonNull LinearLayout updatePetContainer, @NonNull CheckBox updateUserCheckbox,
      @NonNull LinearLayout updateUserContainer, @NonNull LinearLayout weightContainer,
      @NonNull TextView weightHeader, @NonNull LinearLayout zipCodeContainer,
      @NonNull TextInputEditText zipCodeEditText, @NonNull TextView zipCodeHeader,
      @NonNull TextInputLayout zipCodeTextInputLayout) {
    // Each assignment copies the reference as given. No view is modified, measured or attached
    // here.
    this.rootView = rootView;
    this.appbar = appbar;
    this.birthdateContainer = birthdateContainer;
    this.birthdateHeader = birthdateHeader;
    this.breedContainer = breedContainer;
    this.breedHeader = breedHeader;
    this.cta = cta;
    this.ctaButton = ctaButton;
    this.editDetailsNestedScrollView = editDetailsNestedScrollView;
    this.emailContainer = emailContainer;
    this.emailHeader = emailHeader;
    this.emailTextInput = emailTextInput;
    this.emailTextInputLayout = emailTextInputLayout;
    this.firstNameContainer = firstNameContainer;
    this.firstNameHeader = firstNameHeader;
    this.firstNameTextInput = firstNameTextInput;
    this.firstNameTextInputLayout = firstNameTextInputLayout;
    this.genderContainer = genderContainer;
    this.genderHeader = genderHeader;
    this.infoContainer = infoContainer;
    this.insuranceGuideOwnerTitle = insuranceGuideOwnerTitle;
    this.insuranceGuidePetTitle = insuranceGuidePetTitle;
    this.lastNameContainer = lastNameContainer;
    this.lastNameHeader = lastNameHeader;
    this.lastNameTextInput = lastNameTextInput;
    this.lastNameTextInputLayout = lastNameTextInputLayout;
    this.mixedBreedCheckbox = mixedBreedCheckbox;
    this.mixedBreedContainer = mixedBreedContainer;
    this.ownerContainer = ownerContainer;
    this.petAgeTextInput = petAgeTextInput;
    this.petAgeTextInputLayout = petAgeTextInputLayout;
    this.petBreedTextInput = petBreedTextInput;
    this.petBreedTextInputLayout = petBreedTextInputLayout;
    this.petGalleryEditDetails = petGalleryEditDetails;
    this.petGenderTextInput = petGenderTextInput;
    this.petGenderTextInputLayout = petGenderTextInputLayout;
    this.petInfoContainer = petInfoContainer;
    this.petProfileNote = petProfileNote;
    this.petStatus = petStatus;
    this.petTypeContainer = petTypeContainer;
    this.petTypeHeader = petTypeHeader;
    this.petWeightTextInput = petWeightTextInput;
    this.petWeightTextInputLayout = petWeightTextInputLayout;
    this.radioButtonCat = radioButtonCat;
    this.radioButtonDog = radioButtonDog;
    this.radioGroupPetType = radioGroupPetType;
    this.selectPetTitle = selectPetTitle;
    this.toolbar = toolbar;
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
   * Returns the root CoordinatorLayout given to bind. It is the view a caller puts on screen or
   * returns from a fragment's view creation.
   */
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Builds the whole view tree for the layout and binds it. parent may be null only when
   * attachToParent is false, because the attach step calls addView on parent without a null check.
   */
  @NonNull
  public static EditDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot set to false even when attaching is requested. LayoutInflater
    // then returns the layout's own root instead of parent, and parent still supplies layout
    // params when it is non-null. This keeps the view handed to bind as the CoordinatorLayout.
    View root = inflater.inflate(R.layout.edit_details_fragment, parent, false);
    // Attachment is done by hand after inflation. The root is added as the last child of parent,
    // and the view returned to bind is unchanged.
    if (attachToParent) {
      parent.addView(root);
    }
    // Delegates all lookups and validation to bind. Any missing view therefore surfaces here as
    // the NullPointerException thrown by bind.
    return bind(root);
  }

  /**
   * Binds an existing view tree, such as one inflated elsewhere from the same layout. rootView
   * must be a CoordinatorLayout that contains every required id. A missing id throws a
   * NullPointerException naming the id, and a root of another type throws a ClassCastException
   * only after all lookups succeed.
   */
  @NonNull
  public static EditDetailsBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up. It is assigned before each lookup, so when a null
    // result breaks out of the block it still names the view that was not found.
    int id;
    // The labeled block acts as a single failure exit: any break skips the constructor call and
    // falls through to the exception below. Success leaves only through the return at the end of
    // the block.
    missingId: {
      id = R.id.appbar;
      // ViewBindings.findChildViewById searches the views beneath rootView for this id. The
      // generic return type is inferred from the declared local type, so a view with the right id
      // but a different class fails with a ClassCastException on assignment, not with a null.
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      // Every lookup is followed by the same check, and the first null wins. For example, if
      // appbar and birthdate_container are found but birthdate_header is not, id is
      // R.id.birthdate_header at the break, and that is the name reported.
      if (appbar == null) {
        break missingId;
      }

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

      id = R.id.cta;
      RelativeLayout cta = ViewBindings.findChildViewById(rootView, id);
      if (cta == null) {
        break missingId;
      }

      id = R.id.ctaButton;
      ShadowButton ctaButton = ViewBindings.findChildViewById(rootView, id);
      if (ctaButton == null) {
        break missingId;
      }

      id = R.id.editDetailsNestedScrollView;
      NestedScrollView editDetailsNestedScrollView = ViewBindings.findChildViewById(rootView, id);
      if (editDetailsNestedScrollView == null) {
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

      // Lookups run in the same order as the constructor parameters. This makes the reported id
      // always the first missing one in that order, not necessarily the first in the layout file.
      id = R.id.infoContainer;
      LinearLayout infoContainer = ViewBindings.findChildViewById(rootView, id);
      if (infoContainer == null) {
        break missingId;
      }

      id = R.id.insuranceGuideOwnerTitle;
      TextView insuranceGuideOwnerTitle = ViewBindings.findChildViewById(rootView, id);
      if (insuranceGuideOwnerTitle == null) {
        break missingId;
      }

      id = R.id.insuranceGuidePetTitle;
      TextView insuranceGuidePetTitle = ViewBindings.findChildViewById(rootView, id);
      if (insuranceGuidePetTitle == null) {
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

      id = R.id.ownerContainer;
      LinearLayout ownerContainer = ViewBindings.findChildViewById(rootView, id);
      if (ownerContainer == null) {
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
      // Declared type must match the field type petGenderTextInput. The two are checked together
      // only by the compiler at the constructor call below.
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

      id = R.id.pet_status;
      TextView petStatus = ViewBindings.findChildViewById(rootView, id);
      if (petStatus == null) {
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

      // The group is looked up on its own after its buttons. Finding the buttons does not
      // guarantee the group is present, and each is null-checked separately.
      id = R.id.radio_group_pet_type;
      RadioGroup radioGroupPetType = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupPetType == null) {
        break missingId;
      }

      id = R.id.select_pet_title;
      TextView selectPetTitle = ViewBindings.findChildViewById(rootView, id);
      if (selectPetTitle == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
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

      // Last required view. After this check, all 58 child lookups have returned non-null
      // references.
      id = R.id.zip_code_text_input_layout;
      TextInputLayout zipCodeTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (zipCodeTextInputLayout == null) {
        break missingId;
      }

      // Reached only when no lookup returned null. The cast of rootView to CoordinatorLayout
      // happens here, so a root of another type fails with a ClassCastException, not the
      // missing-view exception.
      return new EditDetailsBinding((CoordinatorLayout) rootView, appbar, birthdateContainer,
          birthdateHeader, breedContainer, breedHeader, cta, ctaButton, editDetailsNestedScrollView,
          emailContainer, emailHeader, emailTextInput, emailTextInputLayout, firstNameContainer,
          firstNameHeader, firstNameTextInput, firstNameTextInputLayout, genderContainer,
          genderHeader, infoContainer, insuranceGuideOwnerTitle, insuranceGuidePetTitle,
          lastNameContainer, lastNameHeader, lastNameTextInput, lastNameTextInputLayout,
          mixedBreedCheckbox, mixedBreedContainer, ownerContainer, petAgeTextInput,
          petAgeTextInputLayout, petBreedTextInput, petBreedTextInputLayout, petGalleryEditDetails,
          petGenderTextInput, petGenderTextInputLayout, petInfoContainer, petProfileNote, petStatus,
          petTypeContainer, petTypeHeader, petWeightTextInput, petWeightTextInputLayout,
          radioButtonCat, radioButtonDog, radioGroupPetType, selectPetTitle, toolbar,
          updatePetCheckbox, updatePetContainer, updateUserCheckbox, updateUserContainer,
          weightContainer, weightHeader, zipCodeContainer, zipCodeEditText, zipCodeHeader,
          zipCodeTextInputLayout);
    }
    // Reached only through a break, with id set to the failed lookup. getResourceName turns the
    // integer id into its full resource name, so the message is readable and not a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown rather than returning null. This matches the @NonNull
    // contract on bind and inflate, and callers that catch it get no partially built binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
