/*
 * Wraps an already built view tree for a pet's basic info section and exposes its children as
 * typed final fields. These are an arrow, two containers, a color row with image and name, and
 * label and value text views for name, nickname, species, breed, sex, weight, birthdate and gotcha
 * date. There is no inflate method, so a caller must obtain a view whose root is a LinearLayout
 * and pass it to bind. bind checks all twenty-four children in order before calling the
 * constructor, so an instance never holds a partial set of views.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class EditPetBasicInfoBinding2 {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView basicInfoArrow;

  @NonNull
  public final LinearLayout basicInfoData;

  @NonNull
  public final LinearLayout basicInfoSectionHeader;

  @NonNull
  public final RelativeLayout colorContainer;

  @NonNull
  public final RelativeLayout editPetBasicInfo;

  @NonNull
  public final TextView petBirthdate;

  @NonNull
  public final TextView petBirthdateLabel;

  @NonNull
  public final TextView petBreedLabel;

  @NonNull
  public final TextView petColorLabel;

  @NonNull
  public final TextView petGotchaDate;

  @NonNull
  public final TextView petGotchaDateLabel;

  @NonNull
  public final TextView petNickName;

  @NonNull
  public final TextView petNickNameLabel;

  @NonNull
  public final TextView petProfileBreed;

  @NonNull
  public final ImageView petProfileColorImage;

  @NonNull
  public final TextView petProfileColorName;

  @NonNull
  public final TextView petProfileName;

  @NonNull
  public final TextView petProfileNameLabel;

  @NonNull
  public final TextView petProfileSex;

  @NonNull
  public final TextView petProfileWeight;

  @NonNull
  public final TextView petSexLabel;

  @NonNull
  public final TextView petSpecies;

  @NonNull
  public final TextView petSpeciesNameLabel;

  @NonNull
  public final TextView petWeightLabel;

  /**
   * Private, so an instance can only come from bind, which has already null-checked every
   * argument. The parameter order must match the call at the end of bind exactly: many parameters
   * share the TextView type, so a swap would compile but wire the wrong views.
   */
  private EditPetBasicInfoBinding2(@NonNull LinearLayout rootView,
      @NonNull ImageView basicInfoArrow, @NonNull LinearLayout basicInfoData,
      @NonNull LinearLayout basicInfoSectionHeader, @NonNull RelativeLayout colorContainer,
      @NonNull RelativeLayout editPetBasicInfo, @NonNull TextView petBirthdate,
      @NonNull TextView petBirthdateLabel, @NonNull TextView petBreedLabel,
      @NonNull TextView petColorLabel, @NonNull TextView petGotchaDate,
      @NonNull TextView petGotchaDateLabel, @NonNull TextView petNickName,
      @NonNull TextView petNickNameLabel, @NonNull TextView petProfileBreed,
      @NonNull ImageView petProfileColorImage, @NonNull TextView petProfileColorName,
      @NonNull TextView petProfileName, @NonNull TextView petProfileNameLabel,
      @NonNull TextView petProfileSex, @NonNull TextView petProfileWeight,
      @NonNull TextView petSexLabel, @NonNull TextView petSpecies,
      @NonNull TextView petSpeciesNameLabel, @NonNull TextView petWeightLabel) {
    this.rootView = rootView;
    this.basicInfoArrow = basicInfoArrow;
    this.basicInfoData = basicInfoData;
    this.basicInfoSectionHeader = basicInfoSectionHeader;
    this.colorContainer = colorContainer;
    this.editPetBasicInfo = editPetBasicInfo;
    this.petBirthdate = petBirthdate;
    this.petBirthdateLabel = petBirthdateLabel;
    this.petBreedLabel = petBreedLabel;
    this.petColorLabel = petColorLabel;
    this.petGotchaDate = petGotchaDate;
    this.petGotchaDateLabel = petGotchaDateLabel;
    this.petNickName = petNickName;
    this.petNickNameLabel = petNickNameLabel;
    this.petProfileBreed = petProfileBreed;
    this.petProfileColorImage = petProfileColorImage;
    this.petProfileColorName = petProfileColorName;
    this.petProfileName = petProfileName;
    this.petProfileNameLabel = petProfileNameLabel;
    this.petProfileSex = petProfileSex;
    this.petProfileWeight = petProfileWeight;
    this.petSexLabel = petSexLabel;
    this.petSpecies = petSpecies;
    this.petSpeciesNameLabel = petSpeciesNameLabel;
    this.petWeightLabel = petWeightLabel;
  }

  /**
   * Returns the view passed to bind, already cast to LinearLayout; every field refers to a view
   * found below it.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Takes an existing tree rather than inflating one. rootView must be the root of this layout,
   * because the lookups search only beneath it and the root itself is cast to LinearLayout.
   */
  @NonNull
  public static EditPetBasicInfoBinding2 bind(@NonNull View rootView) {
    // Kept outside the labeled block so its last value survives a break and can be turned into a
    // resource name for the exception.
    int id;
    // The lookups follow the field order, and each assigns id before searching, so a break always
    // leaves id equal to the first id not found. A view that is present under the right id but of
    // another class fails at its assignment with ClassCastException, not at the null check.
    missingId: {
      id = R.id.basicInfoArrow;
      ImageView basicInfoArrow = ViewBindings.findChildViewById(rootView, id);
      if (basicInfoArrow == null) {
        break missingId;
      }

      id = R.id.basicInfoData;
      LinearLayout basicInfoData = ViewBindings.findChildViewById(rootView, id);
      if (basicInfoData == null) {
        break missingId;
      }

      id = R.id.basicInfoSectionHeader;
      LinearLayout basicInfoSectionHeader = ViewBindings.findChildViewById(rootView, id);
      if (basicInfoSectionHeader == null) {
        break missingId;
      }

      id = R.id.colorContainer;
      RelativeLayout colorContainer = ViewBindings.findChildViewById(rootView, id);
      if (colorContainer == null) {
        break missingId;
      }

      id = R.id.editPetBasicInfo;
      RelativeLayout editPetBasicInfo = ViewBindings.findChildViewById(rootView, id);
      if (editPetBasicInfo == null) {
        break missingId;
      }

      id = R.id.petBirthdate;
      TextView petBirthdate = ViewBindings.findChildViewById(rootView, id);
      if (petBirthdate == null) {
        break missingId;
      }

      id = R.id.petBirthdateLabel;
      TextView petBirthdateLabel = ViewBindings.findChildViewById(rootView, id);
      if (petBirthdateLabel == null) {
        break missingId;
      }

      id = R.id.petBreedLabel;
      TextView petBreedLabel = ViewBindings.findChildViewById(rootView, id);
      if (petBreedLabel == null) {
        break missingId;
      }

      id = R.id.petColorLabel;
      TextView petColorLabel = ViewBindings.findChildViewById(rootView, id);
      if (petColorLabel == null) {
        break missingId;
      }

      id = R.id.petGotchaDate;
      TextView petGotchaDate = ViewBindings.findChildViewById(rootView, id);
      if (petGotchaDate == null) {
        break missingId;
      }

      id = R.id.petGotchaDateLabel;
      TextView petGotchaDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (petGotchaDateLabel == null) {
        break missingId;
      }

      id = R.id.petNickName;
      TextView petNickName = ViewBindings.findChildViewById(rootView, id);
      if (petNickName == null) {
        break missingId;
      }

      id = R.id.petNickNameLabel;
      TextView petNickNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (petNickNameLabel == null) {
        break missingId;
      }

      id = R.id.petProfileBreed;
      TextView petProfileBreed = ViewBindings.findChildViewById(rootView, id);
      if (petProfileBreed == null) {
        break missingId;
      }

      id = R.id.petProfileColorImage;
      ImageView petProfileColorImage = ViewBindings.findChildViewById(rootView, id);
      if (petProfileColorImage == null) {
        break missingId;
      }

      id = R.id.petProfileColorName;
      TextView petProfileColorName = ViewBindings.findChildViewById(rootView, id);
      if (petProfileColorName == null) {
        break missingId;
      }

      id = R.id.petProfileName;
      TextView petProfileName = ViewBindings.findChildViewById(rootView, id);
      if (petProfileName == null) {
        break missingId;
      }

      id = R.id.petProfileNameLabel;
      TextView petProfileNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (petProfileNameLabel == null) {
        break missingId;
      }

      id = R.id.petProfileSex;
      TextView petProfileSex = ViewBindings.findChildViewById(rootView, id);
      if (petProfileSex == null) {
        break missingId;
      }

      id = R.id.petProfileWeight;
      TextView petProfileWeight = ViewBindings.findChildViewById(rootView, id);
      if (petProfileWeight == null) {
        break missingId;
      }

      id = R.id.petSexLabel;
      TextView petSexLabel = ViewBindings.findChildViewById(rootView, id);
      if (petSexLabel == null) {
        break missingId;
      }

      id = R.id.petSpecies;
      TextView petSpecies = ViewBindings.findChildViewById(rootView, id);
      if (petSpecies == null) {
        break missingId;
      }

      id = R.id.petSpeciesNameLabel;
      TextView petSpeciesNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (petSpeciesNameLabel == null) {
        break missingId;
      }

      id = R.id.petWeightLabel;
      TextView petWeightLabel = ViewBindings.findChildViewById(rootView, id);
      if (petWeightLabel == null) {
        break missingId;
      }

      // The argument order mirrors the constructor's parameter list one to one. Adding a view
      // means extending the fields, the constructor and this call together.
      return new EditPetBasicInfoBinding2((LinearLayout) rootView, basicInfoArrow, basicInfoData,
          basicInfoSectionHeader, colorContainer, editPetBasicInfo, petBirthdate,
          petBirthdateLabel, petBreedLabel, petColorLabel, petGotchaDate, petGotchaDateLabel,
          petNickName, petNickNameLabel, petProfileBreed, petProfileColorImage,
          petProfileColorName, petProfileName, petProfileNameLabel, petProfileSex,
          petProfileWeight, petSexLabel, petSpecies, petSpeciesNameLabel, petWeightLabel);
    }
    // Reached only through a break. Example: everything up to petProfileSex is found but
    // R.id.petProfileWeight is absent; id holds that value and the message names its resource,
    // such as package:id/petProfileWeight. If the id cannot be resolved at all, getResourceName
    // throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
