/*
 * Connects the views of an edit-details layout to fields of EditDetailsFragment and sends clicks
 * on five of those views to the fragment's single onViewClicked handler. The constructor looks up
 * each view by resource id in the given hierarchy, casts it to the field's type and stores it in
 * the fragment. The five clickable views also get a DebouncingOnClickListener and are kept in this
 * binder's own fields so their listeners can be removed later. unbind is meant to be called once,
 * when the fragment's views go away: it clears each field the constructor set, detaches the
 * listeners and throws if called a second time.
 */
package com.galmezo.petpartner.fragments.insurance;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galmezo.petpartner.R;

/**
 * One instance belongs to one fragment and one view hierarchy; the fragment's fields stay filled
 * from construction until unbind runs.
 */
public class EditDetailsFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which both lets the fragment be released and marks this binder as
     * spent so a repeated unbind can be detected.
     */
    private EditDetailsFragment target;

    /**
     * Clickable views are held here rather than read back from the fragment, because unbind nulls
     * the fragment's fields first and must still reach these views to remove their listeners; the
     * two containers have no fragment field at all.
     */
    private View viewPetAgeTextInput;

    private View viewCloseEditDetails;

    private View viewSubmitEditDetails;

    private View viewUpdateUserContainer;

    private View viewUpdatePetContainer;

    /**
     * Every lookup is required, so the layout given as source must contain all these ids or
     * construction stops at the first missing one; the quoted description names the field or
     * method so the failure message shows which binding failed.
     */
    public EditDetailsFragment_ViewBinding(final EditDetailsFragment target, View source) {
        this.target = target;

        // Reused for each clickable view: it holds the raw view long enough to cast it, keep it in
        // a binder field and attach a listener to it.
        View view;
        // findRequiredViewAsType combines the lookup and the cast, so a view whose class does not
        // match the declared type also fails here rather than later in the fragment.
        target.petBreedTextInput = Utils.findRequiredViewAsType(source, R.id.pet_breed_text_input, "field 'petBreedTextInput'", AppCompatAutoCompleteTextView.class);
        target.radioButtonDog = Utils.findRequiredViewAsType(source, R.id.radio_button_dog, "field 'radioButtonDog'", RadioButton.class);
        target.radioButtonCat = Utils.findRequiredViewAsType(source, R.id.radio_button_cat, "field 'radioButtonCat'", RadioButton.class);
        target.radioGroupPetType = Utils.findRequiredViewAsType(source, R.id.radio_group_pet_type, "field 'radioGroupPetType'", RadioGroup.class);
        target.mPetGalleryRecyclerView = Utils.findRequiredViewAsType(source, R.id.pet_gallery_edit_details, "field 'mPetGalleryRecyclerView'", RecyclerView.class);
        target.petBreedTextInputLayout = Utils.findRequiredViewAsType(source, R.id.pet_breed_text_input_layout, "field 'petBreedTextInputLayout'", TextInputLayout.class);
        // Clickable views are fetched untyped first, because the same raw view is needed both for
        // the typed fragment field and for attaching the listener.
        view = Utils.findRequiredView(source, R.id.pet_age_text_input, "field 'petAgeTextInput' and method 'onViewClicked'");
        target.petAgeTextInput = Utils.castView(view, R.id.pet_age_text_input, "field 'petAgeTextInput'", TextInputEditText.class);
        // Keeping the view here lets unbind detach the listener even after petAgeTextInput has
        // been nulled in the fragment.
        viewPetAgeTextInput = view;
        // The debouncing listener suppresses rapid repeat taps, so a double tap on the age field
        // reaches onViewClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // All five listeners call the same handler with the tapped view, so onViewClicked
                // must tell the sources apart by the view it receives, for example by its id.
                target.onViewClicked(p0);
            }
        });
        target.petAgeTextInputLayout = Utils.findRequiredViewAsType(source, R.id.pet_age_text_input_layout, "field 'petAgeTextInputLayout'", TextInputLayout.class);
        target.weightHeader = Utils.findRequiredViewAsType(source, R.id.weight_header, "field 'weightHeader'", TextView.class);
        target.updatePetCheckbox = Utils.findRequiredViewAsType(source, R.id.update_pet_checkbox, "field 'updatePetCheckbox'", CheckBox.class);
        target.emailTextInput = Utils.findRequiredViewAsType(source, R.id.email_text_input, "field 'emailTextInput'", TextInputEditText.class);
        target.firstNameTextInput = Utils.findRequiredViewAsType(source, R.id.first_name_text_input, "field 'firstNameTextInput'", TextInputEditText.class);
        target.lastNameTextInput = Utils.findRequiredViewAsType(source, R.id.last_name_text_input, "field 'lastNameTextInput'", TextInputEditText.class);
        target.phoneNumberTextInput = Utils.findRequiredViewAsType(source, R.id.phone_number_text_input, "field 'phoneNumberTextInput'", TextInputEditText.class);
        target.firstNameTextInputLayout = Utils.findRequiredViewAsType(source, R.id.first_name_text_input_layout, "field 'firstNameTextInputLayout'", TextInputLayout.class);
        target.lastNameTextInputLayout = Utils.findRequiredViewAsType(source, R.id.last_name_text_input_layout, "field 'lastNameTextInputLayout'", TextInputLayout.class);
        target.emailTextInputLayout = Utils.findRequiredViewAsType(source, R.id.email_text_input_layout, "field 'emailTextInputLayout'", TextInputLayout.class);
        target.phoneNumberTextInputLayout = Utils.findRequiredViewAsType(source, R.id.phone_number_text_input_layout, "field 'phoneNumberTextInputLayout'", TextInputLayout.class);
        target.updateUserCheckbox = Utils.findRequiredViewAsType(source, R.id.update_user_checkbox, "field 'updateUserCheckbox'", CheckBox.class);
        target.petGenderTextInput = Utils.findRequiredViewAsType(source, R.id.pet_gender_text_input, "field 'petGenderTextInput'", AutoCompleteTextView.class);
        target.petWeightTextInput = Utils.findRequiredViewAsType(source, R.id.pet_weight_text_input, "field 'petWeightTextInput'", TextInputEditText.class);
        // The close icon follows the same pattern as the age field: a typed fragment field, a
        // binder-held reference, and a listener into onViewClicked.
        view = Utils.findRequiredView(source, R.id.close_edit_details, "field 'closeEditDetails' and method 'onViewClicked'");
        target.closeEditDetails = Utils.castView(view, R.id.close_edit_details, "field 'closeEditDetails'", ImageView.class);
        viewCloseEditDetails = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.editDetailsNestedScrollView = Utils.findRequiredViewAsType(source, R.id.edit_details_nested_scroll_view, "field 'editDetailsNestedScrollView'", NestedScrollView.class);
        target.zipCodeEditText = Utils.findRequiredViewAsType(source, R.id.zip_code_edit_text, "field 'zipCodeEditText'", TextInputEditText.class);
        target.petGenderTextInputLayout = Utils.findRequiredViewAsType(source, R.id.pet_gender_text_input_layout, "field 'petGenderTextInputLayout'", TextInputLayout.class);
        target.petWeightTextInputLayout = Utils.findRequiredViewAsType(source, R.id.pet_weight_text_input_layout, "field 'petWeightTextInputLayout'", TextInputLayout.class);
        target.zipCodeTextInputLayout = Utils.findRequiredViewAsType(source, R.id.zip_code_text_input_layout, "field 'zipCodeTextInputLayout'", TextInputLayout.class);
        // The submit text view is bound as a TextView and made clickable; a double tap is
        // debounced, so a single submit call results from it.
        view = Utils.findRequiredView(source, R.id.submit_edit_details, "field 'submitEditDetails' and method 'onViewClicked'");
        target.submitEditDetails = Utils.castView(view, R.id.submit_edit_details, "field 'submitEditDetails'", TextView.class);
        viewSubmitEditDetails = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The headers and titles below have no click handling, so they are only looked up, cast
        // and assigned.
        target.titlePetDetails = Utils.findRequiredViewAsType(source, R.id.title_pet_details, "field 'titlePetDetails'", TextView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.edit_details_toolbar, "field 'toolbar'", Toolbar.class);
        target.birthdayHeader = Utils.findRequiredViewAsType(source, R.id.birthdate_header, "field 'birthdayHeader'", TextView.class);
        target.petTypeHeader = Utils.findRequiredViewAsType(source, R.id.pet_type_header, "field 'petTypeHeader'", TextView.class);
        target.genderHeader = Utils.findRequiredViewAsType(source, R.id.gender_header, "field 'genderHeader'", TextView.class);
        target.breedHeader = Utils.findRequiredViewAsType(source, R.id.breed_header, "field 'breedHeader'", TextView.class);
        target.firstNameHeader = Utils.findRequiredViewAsType(source, R.id.first_name_header, "field 'firstNameHeader'", TextView.class);
        target.lastNameHeader = Utils.findRequiredViewAsType(source, R.id.last_name_header, "field 'lastNameHeader'", TextView.class);
        target.zipCodeHeader = Utils.findRequiredViewAsType(source, R.id.zip_code_header, "field 'zipCodeHeader'", TextView.class);
        target.emailHeader = Utils.findRequiredViewAsType(source, R.id.email_header, "field 'emailHeader'", TextView.class);
        target.phoneHeader = Utils.findRequiredViewAsType(source, R.id.phone_header, "field 'phoneHeader'", TextView.class);
        target.selectAPetTitle = Utils.findRequiredViewAsType(source, R.id.select_pet_title, "field 'selectAPetTitle'", TextView.class);
        // The user container has no fragment field, only the click binding, which is why the
        // description names just the method; the view exists in this binder alone.
        view = Utils.findRequiredView(source, R.id.update_user_container, "method 'onViewClicked'");
        viewUpdateUserContainer = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // Like the user container, the pet container is reachable only through
        // viewUpdatePetContainer, and both route their taps into the same handler.
        view = Utils.findRequiredView(source, R.id.update_pet_container, "method 'onViewClicked'");
        viewUpdatePetContainer = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    /**
     * Must run after the views are no longer needed and before the binder is dropped; afterwards
     * this object holds no views and cannot be reused.
     */
    @Override
    public void unbind() {
        // The target is copied into a local first so this.target can be cleared before the fields
        // are nulled, while the local still reaches the fragment.
        EditDetailsFragment target = this.target;
        // A null target means unbind already ran, so a second call fails loudly here instead of
        // dereferencing the already-cleared view fields below.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target before any other work means that even if a later step throws, a
        // retry of unbind reports the bindings as already cleared.
        this.target = null;
        // Each field the constructor assigned is nulled, so the fragment keeps no reference to the
        // old view hierarchy after unbind.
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
        // Listeners are removed through the binder's saved views, because the fragment's fields
        // are already null and the container views were never stored in the fragment.
        this.viewPetAgeTextInput.setOnClickListener(null);
        this.viewPetAgeTextInput = null;
        this.viewCloseEditDetails.setOnClickListener(null);
        this.viewCloseEditDetails = null;
        this.viewSubmitEditDetails.setOnClickListener(null);
        this.viewSubmitEditDetails = null;
        this.viewUpdateUserContainer.setOnClickListener(null);
        this.viewUpdateUserContainer = null;
        this.viewUpdatePetContainer.setOnClickListener(null);
        this.viewUpdatePetContainer = null;
    }
}
