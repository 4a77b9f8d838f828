/*
 * Gives typed access to the views of the add-pet form layout, so callers read fields instead of
 * searching the view tree themselves. inflate builds the layout from R.layout.fragment_add_pet,
 * optionally adds it to a parent, and passes the new root to bind. bind looks up each required
 * child by id in a fixed order and stops at the first one that is absent. If all are found, it
 * passes the results by position to the private constructor, which stores them in final fields.
 * The button area under R.id.bottomCTA is wrapped in its own ProgressButtonBinding, and getRoot
 * returns the LinearLayout that bind was given.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galmezo.petpartner.R;

/**
 * Instances come only from bind or inflate, because the constructor is private. Each instance is
 * tied to one inflated view tree and holds 63 references that cannot be reassigned after
 * construction; bind has checked every one except the root for null.
 */
public final class FragmentAddPetBinding {
    /**
     * Private and exposed only through getRoot. It is the same object that bind received, cast to
     * LinearLayout, not a child found by id.
     */
    private final LinearLayout rootLayout;
    /**
     * Taken from R.id.basicInfoNestedScrollView, the first id bind checks, so a layout with none
     * of the ids reports this one.
     */
    public final NestedScrollView basicInfoScrollView;
    /**
     * Taken from R.id.basicInfoPetCardView; the field name drops part of the id's name, so search
     * the layout by the id, not the field.
     */
    public final CardView petCardView;
    /**
     * Holds a nested binding rather than the raw view: bind first finds the R.id.bottomCTA view
     * and then wraps it with ProgressButtonBinding.bind, so the button's own children are reached
     * through this object.
     */
    public final ProgressButtonBinding bottomCta;
    /**
     * This field and the next three form the birthdate group, filled from the editPetBirthdate ids
     * in the order AutoCompleteTextView, Container, Label, TextInputLayout. These fields drop the
     * edit prefix of their ids.
     */
    public final AutoCompleteTextView petBirthdateAutoComplete;
    public final LinearLayout petBirthdateContainer;
    public final TextView petBirthdateLabel;
    public final TextInputLayout petBirthdateInputLayout;
    /**
     * Breed group, filled from the editPetBreed ids in the same four-part order as the birthdate
     * group.
     */
    public final AutoCompleteTextView petBreedAutoComplete;
    public final LinearLayout petBreedContainer;
    public final TextView petBreedLabel;
    public final TextInputLayout petBreedInputLayout;
    /**
     * The chip group holds a TextInputEditText where birthdate and breed hold an
     * AutoCompleteTextView, and its order is Container, Label, EditText, InputLayout. The food,
     * notes, policy, rabies and weight groups follow this same order.
     */
    public final LinearLayout petChipContainer;
    public final TextView petChipLabel;
    public final TextInputEditText petChipEditText;
    public final TextInputLayout petChipInputLayout;
    public final LinearLayout petFoodContainer;
    public final TextView petFoodLabel;
    public final TextInputEditText petFoodEditText;
    public final TextInputLayout petFoodInputLayout;
    /**
     * Insurance provider group, in the birthdate group's order, filled from the
     * editPetInsuranceProvider ids.
     */
    public final AutoCompleteTextView petInsuranceProviderAutoComplete;
    public final LinearLayout petInsuranceProviderContainer;
    public final TextView petInsuranceProviderLabel;
    public final TextInputLayout petInsuranceProviderInputLayout;
    /**
     * Name and nickname inputs come from R.id.editPetNameEditText and
     * R.id.editPetNicknameEditText. Their labels and input layouts are the petProfileName and
     * petProfileNickname fields further down, and their containers are firstNameContainer and
     * firstNicknameContainer.
     */
    public final TextInputEditText petNameEditText;
    public final TextInputEditText petNicknameEditText;
    public final LinearLayout petNotesContainer;
    public final TextView petNotesLabel;
    public final TextInputEditText petNotesEditText;
    public final TextInputLayout petNotesInputLayout;
    /**
     * Bound from R.id.editPetOtherSpeciesAutoCompleteTextView, with its input layout in the next
     * field.
     */
    public final TextInputEditText petOtherSpeciesEditText;
    public final TextInputLayout petOtherSpeciesInputLayout;
    public final LinearLayout petPolicyContainer;
    public final TextView petPolicyLabel;
    public final TextInputEditText petPolicyEditText;
    public final TextInputLayout petPolicyInputLayout;
    /**
     * Comes from R.id.editPetProfileCardViewContainer. The five fields after it are the name and
     * nickname labels with their input layouts, followed by the species label.
     */
    public final LinearLayout petProfileCardViewContainer;
    public final TextView petProfileNameLabel;
    public final TextInputLayout petProfileNameInputLayout;
    public final TextView petProfileNicknameLabel;
    public final TextInputLayout petProfileNicknameInputLayout;
    /**
     * The only species label; the species group below has no label field of its own.
     */
    public final TextView petProfileSpeciesLabel;
    /**
     * Rabies group, in the chip group's order.
     */
    public final LinearLayout petRabiesContainer;
    public final TextView petRabiesLabel;
    public final TextInputEditText petRabiesEditText;
    public final TextInputLayout petRabiesInputLayout;
    /**
     * The sex group places its InputLayout before its Label, so the constructor's parameter order
     * and the assignments must keep that order too.
     */
    public final AutoCompleteTextView petSexAutoComplete;
    public final LinearLayout petSexContainer;
    public final TextInputLayout petSexInputLayout;
    public final TextView petSexLabel;
    /**
     * Species group with three parts: AutoCompleteTextView, Container and InputLayout.
     */
    public final AutoCompleteTextView petSpeciesAutoComplete;
    public final LinearLayout petSpeciesContainer;
    public final TextInputLayout petSpeciesInputLayout;
    public final LinearLayout petWeightContainer;
    public final TextView petWeightLabel;
    public final TextInputEditText petWeightEditText;
    public final TextInputLayout petWeightInputLayout;
    /**
     * Both containers come from ids without the editPet prefix, R.id.firstNameContainer and
     * R.id.firstNicknameContainer.
     */
    public final LinearLayout firstNameContainer;
    public final LinearLayout firstNicknameContainer;
    /**
     * The last four fields come from ids that match their names and are the last lookups in bind,
     * so a missing one is reported only when every earlier id was found.
     */
    public final ImageView petPicture;
    public final ImageView petPictureEmptyState;
    public final RelativeLayout petPictureEmptyStateContainer;
    public final RelativeLayout petProfileImage;

    /**
     * Assigns each argument to the field of the same name without checks; bind is the only caller
     * and has already null-checked every argument except the root. The arguments are positional
     * and many share a type, so swapping two arguments of the same type still compiles but puts
     * views in the wrong fields.
     */
    private FragmentAddPetBinding(LinearLayout rootLayout, NestedScrollView basicInfoScrollView,
            CardView petCardView, ProgressButtonBinding bottomCta,
            AutoCompleteTextView petBirthdateAutoComplete, LinearLayout petBirthdateContainer,
            TextView petBirthdateLabel, TextInputLayout petBirthdateInputLayout,
            AutoCompleteTextView petBreedAutoComplete, LinearLayout petBreedContainer,
            TextView petBreedLabel, TextInputLayout petBreedInputLayout,
            LinearLayout petChipContainer, TextView petChipLabel, TextInputEditText petChipEditText,
            TextInputLayout petChipInputLayout, LinearLayout petFoodContainer,
            TextView petFoodLabel, TextInputEditText petFoodEditText,
            TextInputLayout petFoodInputLayout,
            AutoCompleteTextView petInsuranceProviderAutoComplete,
            LinearLayout petInsuranceProviderContainer, TextView petInsuranceProviderLabel,
            TextInputLayout petInsuranceProviderInputLayout, TextInputEditText petNameEditText,
            TextInputEditText petNicknameEditText, LinearLayout petNotesContainer,
            TextView petNotesLabel, TextInputEditText petNotesEditText,
            TextInputLayout petNotesInputLayout, TextInputEditText petOtherSpeciesEditText,
            TextInputLayout petOtherSpeciesInputLayout, LinearLayout petPolicyContainer,
            TextView petPolicyLabel, TextInputEditText petPolicyEditText,
            TextInputLayout petPolicyInputLayout, LinearLayout petProfileCardViewContainer,
            TextView petProfileNameLabel, TextInputLayout petProfileNameInputLayout,
            TextView petProfileNicknameLabel, TextInputLayout petProfileNicknameInputLayout,
            TextView petProfileSpeciesLabel, LinearLayout petRabiesContainer,
            TextView petRabiesLabel, TextInputEditText petRabiesEditText,
            TextInputLayout petRabiesInputLayout, AutoCompleteTextView petSexAutoComplete,
            LinearLayout petSexContainer, TextInputLayout petSexInputLayout, TextView petSexLabel,
            AutoCompleteTextView petSpeciesAutoComplete, LinearLayout petSpeciesContainer,
            TextInputLayout petSpeciesInputLayout, LinearLayout petWeightContainer,
            TextView petWeightLabel, TextInputEditText petWeightEditText,
            TextInputLayout petWeightInputLayout, LinearLayout firstNameContainer,
            LinearLayout firstNicknameContainer, ImageView petPicture,
            ImageView petPictureEmptyState, RelativeLayout petPictureEmptyStateContainer,
            RelativeLayout petProfileImage) {
        // The root is stored only for getRoot and is never searched here.
        this.rootLayout = rootLayout;
        this.basicInfoScrollView = basicInfoScrollView;
        this.petCardView = petCardView;
        this.bottomCta = bottomCta;
        this.petBirthdateAutoComplete = petBirthdateAutoComplete;
        this.petBirthdateContainer = petBirthdateContainer;
        this.petBirthdateLabel = petBirthdateLabel;
        this.petBirthdateInputLayout = petBirthdateInputLayout;
        this.petBreedAutoComplete = petBreedAutoComplete;
        this.petBreedContainer = petBreedContainer;
        this.petBreedLabel = petBreedLabel;
        this.petBreedInputLayout = petBreedInputLayout;
        this.petChipContainer = petChipContainer;
        this.petChipLabel = petChipLabel;
        this.petChipEditText = petChipEditText;
        this.petChipInputLayout = petChipInputLayout;
        this.petFoodContainer = petFoodContainer;
        this.petFoodLabel = petFoodLabel;
        this.petFoodEditText = petFoodEditText;
        this.petFoodInputLayout = petFoodInputLayout;
        this.petInsuranceProviderAutoComplete = petInsuranceProviderAutoComplete;
        this.petInsuranceProviderContainer = petInsuranceProviderContainer;
        this.petInsuranceProviderLabel = petInsuranceProviderLabel;
        this.petInsuranceProviderInputLayout = petInsuranceProviderInputLayout;
        this.petNameEditText = petNameEditText;
        this.petNicknameEditText = petNicknameEditText;
        this.petNotesContainer = petNotesContainer;
        this.petNotesLabel = petNotesLabel;
        this.petNotesEditText = petNotesEditText;
        this.petNotesInputLayout = petNotesInputLayout;
        this.petOtherSpeciesEditText = petOtherSpeciesEditText;
        this.petOtherSpeciesInputLayout = petOtherSpeciesInputLayout;
        this.petPolicyContainer = petPolicyContainer;
        this.petPolicyLabel = petPolicyLabel;
        this.petPolicyEditText = petPolicyEditText;
        this.petPolicyInputLayout = petPolicyInputLayout;
        this.petProfileCardViewContainer = petProfileCardViewContainer;
        this.petProfileNameLabel = petProfileNameLabel;
        this.petProfileNameInputLayout = petProfileNameInputLayout;
        this.petProfileNicknameLabel = petProfileNicknameLabel;
        this.petProfileNicknameInputLayout = petProfileNicknameInputLayout;
        this.petProfileSpeciesLabel = petProfileSpeciesLabel;
        this.petRabiesContainer = petRabiesContainer;
        this.petRabiesLabel = petRabiesLabel;
        this.petRabiesEditText = petRabiesEditText;
        this.petRabiesInputLayout = petRabiesInputLayout;
        this.petSexAutoComplete = petSexAutoComplete;
        this.petSexContainer = petSexContainer;
        this.petSexInputLayout = petSexInputLayout;
        this.petSexLabel = petSexLabel;
        this.petSpeciesAutoComplete = petSpeciesAutoComplete;
        this.petSpeciesContainer = petSpeciesContainer;
        this.petSpeciesInputLayout = petSpeciesInputLayout;
        this.petWeightContainer = petWeightContainer;
        this.petWeightLabel = petWeightLabel;
        this.petWeightEditText = petWeightEditText;
        this.petWeightInputLayout = petWeightInputLayout;
        this.firstNameContainer = firstNameContainer;
        this.firstNicknameContainer = firstNicknameContainer;
        this.petPicture = petPicture;
        this.petPictureEmptyState = petPictureEmptyState;
        this.petPictureEmptyStateContainer = petPictureEmptyStateContainer;
        this.petProfileImage = petProfileImage;
    }

    /**
     * Requires rootView to be the top view of the fragment_add_pet layout. Its children are
     * searched with ViewBindings.findChildViewById, and the root's own type is checked only by the
     * cast in the final return. A root that is not a LinearLayout therefore passes every lookup
     * and then fails with ClassCastException. Each call returns a new binding, and bind never
     * returns null.
     */
    public static FragmentAddPetBinding bind(View rootView) {

        // Each lookup that finds nothing leaves the block with the id of the missing view.
        int id;
        // When several ids are missing, only the first in this order is reported, because the
        // first break ends the block. For example, if both R.id.editPetChipLabel and
        // R.id.petPicture are absent, the message names editPetChipLabel. id is assigned before
        // each lookup, not after, so the value is already current when the break happens.
        missingId: {
            id = R.id.basicInfoNestedScrollView;
            NestedScrollView basicInfoNestedScrollView = ViewBindings.findChildViewById(rootView, id);
            if (basicInfoNestedScrollView == null) {
                break missingId;
            }

            id = R.id.basicInfoPetCardView;
            CardView basicInfoPetCardView = ViewBindings.findChildViewById(rootView, id);
            if (basicInfoPetCardView == null) {
                break missingId;
            }

            // Found as a plain View and null-checked before it is wrapped. A missing bottomCTA is
            // therefore reported under its own id through the same path as the other lookups,
            // instead of being passed on to ProgressButtonBinding.bind.
            id = R.id.bottomCTA;
            View bottomCTA = ViewBindings.findChildViewById(rootView, id);
            if (bottomCTA == null) {
                break missingId;
            }
            // The constructor receives this wrapped result as bottomCta, not the raw view.
            ProgressButtonBinding binding = ProgressButtonBinding.bind(bottomCTA);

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

            id = R.id.editPetChipContainer;
            LinearLayout editPetChipContainer = ViewBindings.findChildViewById(rootView, id);
            if (editPetChipContainer == null) {
                break missingId;
            }

            id = R.id.editPetChipLabel;
            TextView editPetChipLabel = ViewBindings.findChildViewById(rootView, id);
            if (editPetChipLabel == null) {
                break missingId;
            }

            id = R.id.editPetChipTextInputEditText;
            TextInputEditText editPetChipTextInputEditText = ViewBindings.findChildViewById(rootView, id);
            if (editPetChipTextInputEditText == null) {
                break missingId;
            }

            id = R.id.editPetChipTextInputLayout;
            TextInputLayout editPetChipTextInputLayout = ViewBindings.findChildViewById(rootView, id);
            if (editPetChipTextInputLayout == null) {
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

            id = R.id.editPetNotesContainer;
            LinearLayout editPetNotesContainer = ViewBindings.findChildViewById(rootView, id);
            if (editPetNotesContainer == null) {
                break missingId;
            }

            id = R.id.editPetNotesLabel;
            TextView editPetNotesLabel = ViewBindings.findChildViewById(rootView, id);
            if (editPetNotesLabel == null) {
                break missingId;
            }

            id = R.id.editPetNotesTextInputEditText;
            TextInputEditText editPetNotesTextInputEditText = ViewBindings.findChildViewById(rootView, id);
            if (editPetNotesTextInputEditText == null) {
                break missingId;
            }

            id = R.id.editPetNotesTextInputLayout;
            TextInputLayout editPetNotesTextInputLayout = ViewBindings.findChildViewById(rootView, id);
            if (editPetNotesTextInputLayout == null) {
                break missingId;
            }

            // The result is assigned to a TextInputEditText variable, so the generic lookup is
            // cast to that type here. A view of another type under this id ends bind with
            // ClassCastException rather than with the missing-view error.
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

            id = R.id.editPetRabiesContainer;
            LinearLayout editPetRabiesContainer = ViewBindings.findChildViewById(rootView, id);
            if (editPetRabiesContainer == null) {
                break missingId;
            }

            id = R.id.editPetRabiesLabel;
            TextView editPetRabiesLabel = ViewBindings.findChildViewById(rootView, id);
            if (editPetRabiesLabel == null) {
                break missingId;
            }

            id = R.id.editPetRabiesTextInputEditText;
            TextInputEditText editPetRabiesTextInputEditText = ViewBindings.findChildViewById(rootView, id);
            if (editPetRabiesTextInputEditText == null) {
                break missingId;
            }

            id = R.id.editPetRabiesTextInputLayout;
            TextInputLayout editPetRabiesTextInputLayout = ViewBindings.findChildViewById(rootView, id);
            if (editPetRabiesTextInputLayout == null) {
                break missingId;
            }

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

            // The sex and species input layouts use ids ending in InputLayout, not
            // TextInputLayout, so these two lookups do not follow the naming pattern of their
            // neighbours.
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

            // These two ids have no editPet prefix, and their fields keep the id names unchanged.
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

            id = R.id.petPicture;
            ImageView petPicture = ViewBindings.findChildViewById(rootView, id);
            if (petPicture == null) {
                break missingId;
            }

            id = R.id.petPictureEmptyState;
            ImageView petPictureEmptyState = ViewBindings.findChildViewById(rootView, id);
            if (petPictureEmptyState == null) {
                break missingId;
            }

            id = R.id.petPictureEmptyStateContainer;
            RelativeLayout petPictureEmptyStateContainer = ViewBindings.findChildViewById(rootView, id);
            if (petPictureEmptyStateContainer == null) {
                break missingId;
            }

            // This is the last required lookup; reaching the return below means every checked id
            // was found.
            id = R.id.petProfileImage;
            RelativeLayout petProfileImage = ViewBindings.findChildViewById(rootView, id);
            if (petProfileImage == null) {
                break missingId;
            }

            // This cast is the only check on the root's type. The arguments must stay in the
            // constructor's parameter order: the local names follow the ids, while the
            // constructor's parameters follow the field names.
            return new FragmentAddPetBinding((LinearLayout) rootView, basicInfoNestedScrollView,
                    basicInfoPetCardView, binding, editPetBirthdateAutoCompleteTextView,
                    editPetBirthdateContainer, editPetBirthdateLabel, editPetBirthdateTextInputLayout,
                    editPetBreedAutoCompleteTextView, editPetBreedContainer, editPetBreedLabel,
                    editPetBreedTextInputLayout, editPetChipContainer, editPetChipLabel,
                    editPetChipTextInputEditText, editPetChipTextInputLayout,
                    editPetFoodContainer, editPetFoodLabel, editPetFoodTextInputEditText,
                    editPetFoodTextInputLayout,
                    editPetInsuranceProviderAutoCompleteTextView, editPetInsuranceProviderContainer,
                    editPetInsuranceProviderLabel, editPetInsuranceProviderTextInputLayout,
                    editPetNameEditText, editPetNicknameEditText, editPetNotesContainer,
                    editPetNotesLabel, editPetNotesTextInputEditText, editPetNotesTextInputLayout,
                    editPetOtherSpeciesAutoCompleteTextView, editPetOtherSpeciesTextInputLayout,
                    editPetPolicyContainer, editPetPolicyLabel, editPetPolicyTextInputEditText,
                    editPetPolicyTextInputLayout, editPetProfileCardViewContainer,
                    editPetProfileNameLabel, editPetProfileNameTextInputLayout,
                    editPetProfileNicknameLabel, editPetProfileNicknameTextInputLayout,
                    editPetProfileSpeciesLabel, editPetRabiesContainer, editPetRabiesLabel,
                    editPetRabiesTextInputEditText, editPetRabiesTextInputLayout,
                    editPetSexAutoCompleteTextView, editPetSexContainer, editPetSexInputLayout,
                    editPetSexLabel, editPetSpeciesAutoCompleteTextView, editPetSpeciesContainer,
                    editPetSpeciesInputLayout, editPetWeightContainer, editPetWeightLabel,
                    editPetWeightTextInputEditText, editPetWeightTextInputLayout,
                    firstNameContainer, firstNicknameContainer, petPicture, petPictureEmptyState,
                    petPictureEmptyStateContainer, petProfileImage);
        }
        // Reached only through a break, with id holding the first missing id. getResourceName
        // turns it into the full "package:type/entry" name, so a missing petPicture gives a
        // message ending in ":id/petPicture". For an id the resources do not contain,
        // getResourceName throws Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        // The failure is thrown as a NullPointerException carrying the resolved name, so callers
        // of bind or inflate get an unchecked exception instead of a null binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Inflates without attaching and then adds the root by hand. With attachToRoot false,
     * LayoutInflater returns the layout's own top view, which is what bind needs, while a non-null
     * parent still supplies layout parameters for it. parent may be null only when attachToParent
     * is false, because otherwise addView is called on it.
     */
    public static FragmentAddPetBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing true here would make inflate return parent instead of the new root, and bind
        // would then cast parent to LinearLayout.
        View root = inflater.inflate(R.layout.fragment_add_pet, parent, false);
        if (attachToParent) {
            // The root is added before binding, so it is already in parent even if bind throws
            // afterwards.
            parent.addView(root);
        }
        // Any missing-view failure from bind reaches the caller here as a NullPointerException.
        return bind(root);
    }

    /**
     * Returns the LinearLayout passed to bind, which is the same object that inflate adds to
     * parent when attachToParent is true.
     */
    public LinearLayout getRoot() {
        return rootLayout;
    }
}
