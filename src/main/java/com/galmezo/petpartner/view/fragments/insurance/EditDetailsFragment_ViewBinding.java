/*
 * Connects an EditDetailsFragment to its inflated layout through ViewBindingUtils. The constructor
 * finds each view by id in source, casts it and assigns it to one of the fragment's fields: pet
 * details, owner details, headers, containers and the toolbar area. Six views get a ClickListener
 * that passes the tapped view to the fragment's single onViewClicked handler, and this class keeps
 * each of those views in its own field. unbind nulls the fragment's fields, then removes the six
 * listeners, and throws if it is called a second time.
 */
package com.galmezo.petpartner.view.fragments.insurance;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galmezo.petpartner.R;

import binding.ClickListener;
import binding.ViewBindingUtils;

public class EditDetailsFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; unbind sets this to null, and that is how a second unbind is detected.
   */
  private EditDetailsFragment target;

  /**
   * These six fields hold the clickable views so that unbind can remove their listeners; the
   * mixed-breed container is the only one with no matching fragment field.
   */
  private View viewPetAgeTextInput;

  private View viewCloseEditDetails;

  private View viewSubmitEditDetails;

  private View viewUpdatePetContainer;

  private View viewUpdateUserContainer;

  private View viewMixedBreedContainer;

  /**
   * source is the inflated root that every lookup searches.
   */
  public EditDetailsFragment_ViewBinding(final EditDetailsFragment target, View source) {
    this.target = target;

    // Reused for each clickable view: the view is looked up, cast into the fragment's field,
    // remembered in this class and given a listener before the next one replaces it.
    View view;
    // Pet fields come first: the breed autocomplete, the dog and cat radio buttons and their
    // group, and the gallery list, each found by id and cast to the class given.
    target.petBreedTextInput = ViewBindingUtils.findRequiredViewAsType(source, R.id.pet_breed_text_input, "field 'petBreedTextInput'", AppCompatAutoCompleteTextView.class);
    target.radioButtonDog = ViewBindingUtils.findRequiredViewAsType(source, R.id.radio_button_dog, "field 'radioButtonDog'", RadioButton.class);
    target.radioButtonCat = ViewBindingUtils.findRequiredViewAsType(source, R.id.radio_button_cat, "field 'radioButtonCat'", RadioButton.class);
    target.radioGroupPetType = ViewBindingUtils.findRequiredViewAsType(source, R.id.radio_group_pet_type, "field 'radioGroupPetType'", RadioGroup.class);
    target.mPetGalleryRecyclerView = ViewBindingUtils.findRequiredViewAsType(source, R.id.pet_gallery_edit_details, "field 'mPetGalleryRecyclerView'", RecyclerView.class);
    target.petBreedTextInputLayout = ViewBindingUtils.findRequiredViewAsType(source, R.id.pet_breed_text_input_layout, "field 'petBreedTextInputLayout'", TextInputLayout.class);
    // The age field is both a text input and a click target, so its description string names the
    // field and the handler.
    view = ViewBindingUtils.findRequiredView(source, R.id.pet_age_text_input, "field 'petAgeTextInput' and method 'onViewClicked'");
    target.petAgeTextInput = ViewBindingUtils.castView(view, R.id.pet_age_text_input, "field 'petAgeTextInput'", TextInputEditText.class);
    viewPetAgeTextInput = view;
    // All six listeners call the same onViewClicked with the tapped view, so the view passed in is
    // the only thing that tells the fragment which control was used.
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // The age layout, the weight header and the update-pet and mixed-breed checkboxes are plain
    // field bindings with no handler.
    target.petAgeTextInputLayout = ViewBindingUtils.findRequiredViewAsType(source, R.id.pet_age_text_input_layout, "field 'petAgeTextInputLayout'", TextInputLayout.class);
    target.weightHeader = ViewBindingUtils.findRequiredViewAsType(source, R.id.weight_header, "field 'weightHeader'", TextView.class);
    target.updatePetCheckbox = ViewBindingUtils.findRequiredViewAsType(source, R.id.update_pet_checkbox, "field 'updatePetCheckbox'", CheckBox.class);
    target.mixedBreedCheckbox = ViewBindingUtils.findRequiredViewAsType(source, R.id.mixed_breed_checkbox, "field 'mixedBreedCheckbox'", CheckBox.class);
    // Owner inputs and their layouts follow (email, first and last name, phone), then the
    // update-user checkbox, the pet gender autocomplete and the weight input.
    target.emailTextInput = ViewBindingUtils.findRequiredViewAsType(source, R.id.email_text_input, "field 'emailTextInput'", TextInputEditText.class);
    target.firstNameTextInput = ViewBindingUtils.findRequiredViewAsType(source, R.id.first_name_text_input, "field 'firstNameTextInput'", TextInputEditText.class);
    target.lastNameTextInput = ViewBindingUtils.findRequiredViewAsType(source, R.id.last_name_text_input, "field 'lastNameTextInput'", TextInputEditText.class);
    target.phoneNumberTextInput = ViewBindingUtils.findRequiredViewAsType(source, R.id.phone_number_text_input, "field 'phoneNumberTextInput'", TextInputEditText.class);
    target.firstNameTextInputLayout = ViewBindingUtils.findRequiredViewAsType(source, R.id.first_name_text_input_layout, "field 'firstNameTextInputLayout'", TextInputLayout.class);
    target.lastNameTextInputLayout = ViewBindingUtils.findRequiredViewAsType(source, R.id.last_name_text_input_layout, "field 'lastNameTextInputLayout'", TextInputLayout.class);
    target.emailTextInputLayout = ViewBindingUtils.findRequiredViewAsType(source, R.id.email_text_input_layout, "field 'emailTextInputLayout'", TextInputLayout.class);
    target.phoneNumberTextInputLayout = ViewBindingUtils.findRequiredViewAsType(source, R.id.phone_number_text_input_layout, "field 'phoneNumberTextInputLayout'", TextInputLayout.class);
    target.updateUserCheckbox = ViewBindingUtils.findRequiredViewAsType(source, R.id.update_user_checkbox, "field 'updateUserCheckbox'", CheckBox.class);
    target.petGenderTextInput = ViewBindingUtils.findRequiredViewAsType(source, R.id.pet_gender_text_input, "field 'petGenderTextInput'", AutoCompleteTextView.class);
    target.petWeightTextInput = ViewBindingUtils.findRequiredViewAsType(source, R.id.pet_weight_text_input, "field 'petWeightTextInput'", TextInputEditText.class);
    // The close icon is cast to ImageView and sends its taps to the shared handler.
    view = ViewBindingUtils.findRequiredView(source, R.id.close_edit_details, "field 'closeEditDetails' and method 'onViewClicked'");
    target.closeEditDetails = ViewBindingUtils.castView(view, R.id.close_edit_details, "field 'closeEditDetails'", ImageView.class);
    viewCloseEditDetails = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // Scroll view, zip code input, and the remaining input layouts for gender, weight and zip
    // code.
    target.editDetailsNestedScrollView = ViewBindingUtils.findRequiredViewAsType(source, R.id.edit_details_nested_scroll_view, "field 'editDetailsNestedScrollView'", NestedScrollView.class);
    target.zipCodeEditText = ViewBindingUtils.findRequiredViewAsType(source, R.id.zip_code_edit_text, "field 'zipCodeEditText'", TextInputEditText.class);
    target.petGenderTextInputLayout = ViewBindingUtils.findRequiredViewAsType(source, R.id.pet_gender_text_input_layout, "field 'petGenderTextInputLayout'", TextInputLayout.class);
    target.petWeightTextInputLayout = ViewBindingUtils.findRequiredViewAsType(source, R.id.pet_weight_text_input_layout, "field 'petWeightTextInputLayout'", TextInputLayout.class);
    target.zipCodeTextInputLayout = ViewBindingUtils.findRequiredViewAsType(source, R.id.zip_code_text_input_layout, "field 'zipCodeTextInputLayout'", TextInputLayout.class);
    // The submit control is a TextView, not a button; attaching the listener below also makes it
    // clickable, and it uses the shared handler like the others.
    view = ViewBindingUtils.findRequiredView(source, R.id.submit_edit_details, "field 'submitEditDetails' and method 'onViewClicked'");
    target.submitEditDetails = ViewBindingUtils.castView(view, R.id.submit_edit_details, "field 'submitEditDetails'", TextView.class);
    viewSubmitEditDetails = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // Titles and section headers, then the toolbar, are bound by id only; some ids differ from
    // their field names, such as edit_details_toolbar for toolbar and birthdate_header for
    // birthdayHeader.
    target.titlePetDetails = ViewBindingUtils.findRequiredViewAsType(source, R.id.title_pet_details, "field 'titlePetDetails'", TextView.class);
    target.toolbar = ViewBindingUtils.findRequiredViewAsType(source, R.id.edit_details_toolbar, "field 'toolbar'", Toolbar.class);
    target.ownerTitle = ViewBindingUtils.findRequiredViewAsType(source, R.id.owner_title, "field 'ownerTitle'", TextView.class);
    target.birthdayHeader = ViewBindingUtils.findRequiredViewAsType(source, R.id.birthdate_header, "field 'birthdayHeader'", TextView.class);
    target.petTypeHeader = ViewBindingUtils.findRequiredViewAsType(source, R.id.pet_type_header, "field 'petTypeHeader'", TextView.class);
    target.genderHeader = ViewBindingUtils.findRequiredViewAsType(source, R.id.gender_header, "field 'genderHeader'", TextView.class);
    target.breedHeader = ViewBindingUtils.findRequiredViewAsType(source, R.id.breed_header, "field 'breedHeader'", TextView.class);
    target.firstNameHeader = ViewBindingUtils.findRequiredViewAsType(source, R.id.first_name_header, "field 'firstNameHeader'", TextView.class);
    target.lastNameHeader = ViewBindingUtils.findRequiredViewAsType(source, R.id.last_name_header, "field 'lastNameHeader'", TextView.class);
    target.zipCodeHeader = ViewBindingUtils.findRequiredViewAsType(source, R.id.zip_code_header, "field 'zipCodeHeader'", TextView.class);
    target.emailHeader = ViewBindingUtils.findRequiredViewAsType(source, R.id.email_header, "field 'emailHeader'", TextView.class);
    target.phoneHeader = ViewBindingUtils.findRequiredViewAsType(source, R.id.phone_header, "field 'phoneHeader'", TextView.class);
    target.selectAPetTitle = ViewBindingUtils.findRequiredViewAsType(source, R.id.select_pet_title, "field 'selectAPetTitle'", TextView.class);
    target.petStatus = ViewBindingUtils.findRequiredViewAsType(source, R.id.pet_status, "field 'petStatus'", TextView.class);
    // App bar and collapsing toolbar use Material classes; the class given to the cast must match
    // the view the layout declares under that id.
    target.editDetailsAppBarLayout = ViewBindingUtils.findRequiredViewAsType(source, R.id.edit_details_app_bar_layout, "field 'editDetailsAppBarLayout'", AppBarLayout.class);
    target.collapsingToolbarLayout = ViewBindingUtils.findRequiredViewAsType(source, R.id.collapsing_toolbar, "field 'collapsingToolbarLayout'", CollapsingToolbarLayout.class);
    // Pet section containers for birthday, type, gender, breed and weight, with no handlers;
    // birthdate_container fills birthdayContainer.
    target.birthdayContainer = ViewBindingUtils.findRequiredViewAsType(source, R.id.birthdate_container, "field 'birthdayContainer'", LinearLayout.class);
    target.petTypeContainer = ViewBindingUtils.findRequiredViewAsType(source, R.id.pet_type_container, "field 'petTypeContainer'", LinearLayout.class);
    target.genderContainer = ViewBindingUtils.findRequiredViewAsType(source, R.id.gender_container, "field 'genderContainer'", LinearLayout.class);
    target.breedContainer = ViewBindingUtils.findRequiredViewAsType(source, R.id.breed_container, "field 'breedContainer'", LinearLayout.class);
    target.weightContainer = ViewBindingUtils.findRequiredViewAsType(source, R.id.weight_container, "field 'weightContainer'", LinearLayout.class);
    // The update-pet row as a whole is a click target routed to the shared handler, and it is also
    // stored in the fragment.
    view = ViewBindingUtils.findRequiredView(source, R.id.update_pet_container, "field 'updatePetContainer' and method 'onViewClicked'");
    target.updatePetContainer = ViewBindingUtils.castView(view, R.id.update_pet_container, "field 'updatePetContainer'", LinearLayout.class);
    viewUpdatePetContainer = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // Owner section containers with no handlers; of the owner rows, only the update-user container
    // below has a listener.
    target.firstNameContainer = ViewBindingUtils.findRequiredViewAsType(source, R.id.first_name_container, "field 'firstNameContainer'", LinearLayout.class);
    target.lastNameContainer = ViewBindingUtils.findRequiredViewAsType(source, R.id.last_name_container, "field 'lastNameContainer'", LinearLayout.class);
    target.zipCodeContainer = ViewBindingUtils.findRequiredViewAsType(source, R.id.zip_code_container, "field 'zipCodeContainer'", LinearLayout.class);
    target.emailContainer = ViewBindingUtils.findRequiredViewAsType(source, R.id.email_container, "field 'emailContainer'", LinearLayout.class);
    target.phoneNumberContainer = ViewBindingUtils.findRequiredViewAsType(source, R.id.phone_number_container, "field 'phoneNumberContainer'", LinearLayout.class);
    // Same pattern as the update-pet row, for the owner section.
    view = ViewBindingUtils.findRequiredView(source, R.id.update_user_container, "field 'updateUserContainer' and method 'onViewClicked'");
    target.updateUserContainer = ViewBindingUtils.castView(view, R.id.update_user_container, "field 'updateUserContainer'", LinearLayout.class);
    viewUpdateUserContainer = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // This container gets a listener but no fragment field, so its description names only the
    // method and there is no castView step.
    view = ViewBindingUtils.findRequiredView(source, R.id.mixed_breed_container, "method 'onViewClicked'");
    viewMixedBreedContainer = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  /**
   * Clears in the reverse direction of binding: the fragment's fields first, then the listeners on
   * the views this class kept.
   */
  @Override
  public void unbind() {
    EditDetailsFragment target = this.target;
    // target is read and nulled before any other work, so a second unbind fails at once without
    // clearing anything twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field the constructor assigned is reset to null, so the fragment holds no views from
    // the old layout.
    target.petBreedTextInput = null;
    target.radioButtonDog = null;
    target.radioButtonCat = null;
    target.radioGroupPetType = null;
    target.mPetGalleryRecyclerView = null;
    target.petBreedTextInputLayout = null;
    target.petAgeTextInput = null;
    target.petAgeTextInputLayout = null;
    target.weightHeader = null;
    target.updatePetCheckbox = null;
    target.mixedBreedCheckbox = null;
    target.emailTextInput = null;
    target.firstNameTextInput = null;
    target.lastNameTextInput = null;
    target.phoneNumberTextInput = null;
    target.firstNameTextInputLayout = null;
    target.lastNameTextInputLayout = null;
    target.emailTextInputLayout = null;
    target.phoneNumberTextInputLayout = null;
    target.updateUserCheckbox = null;
    target.petGenderTextInput = null;
    target.petWeightTextInput = null;
    target.closeEditDetails = null;
    target.editDetailsNestedScrollView = null;
    target.zipCodeEditText = null;
    target.petGenderTextInputLayout = null;
    target.petWeightTextInputLayout = null;
    target.zipCodeTextInputLayout = null;
    target.submitEditDetails = null;
    target.titlePetDetails = null;
    target.toolbar = null;
    target.ownerTitle = null;
    target.birthdayHeader = null;
    target.petTypeHeader = null;
    target.genderHeader = null;
    target.breedHeader = null;
    target.firstNameHeader = null;
    target.lastNameHeader = null;
    target.zipCodeHeader = null;
    target.emailHeader = null;
    target.phoneHeader = null;
    target.selectAPetTitle = null;
    target.petStatus = null;
    target.editDetailsAppBarLayout = null;
    target.collapsingToolbarLayout = null;
    target.birthdayContainer = null;
    target.petTypeContainer = null;
    target.genderContainer = null;
    target.breedContainer = null;
    target.weightContainer = null;
    target.updatePetContainer = null;
    target.firstNameContainer = null;
    target.lastNameContainer = null;
    target.zipCodeContainer = null;
    target.emailContainer = null;
    target.phoneNumberContainer = null;
    target.updateUserContainer = null;

    // Listeners are removed through this class's own references, because the fragment fields are
    // already null; each reference is then dropped.
    viewPetAgeTextInput.setOnClickListener(null);
    viewPetAgeTextInput = null;
    viewCloseEditDetails.setOnClickListener(null);
    viewCloseEditDetails = null;
    viewSubmitEditDetails.setOnClickListener(null);
    viewSubmitEditDetails = null;
    viewUpdatePetContainer.setOnClickListener(null);
    viewUpdatePetContainer = null;
    viewUpdateUserContainer.setOnClickListener(null);
    viewUpdateUserContainer = null;
    // The mixed-breed container can only be reached through this class's field, since the fragment
    // never held it.
    viewMixedBreedContainer.setOnClickListener(null);
    viewMixedBreedContainer = null;
  }
}
