/*
 * Binds the pet nutrition section layout: header controls plus eight pairs of text views, where
 * each view is paired with one whose id adds the suffix Label. bind requires a LinearLayout root
 * and all twenty children, checks them in the order written, and throws naming the first missing
 * id. FragmentPetProfileBinding calls it on its included nutritionSection view, so an error here
 * surfaces through that binding's bind.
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

public final class PetNutritionSectionBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bound from the id editPetFood; the field name differs from the id.
   */
  @NonNull
  public final RelativeLayout editFood;

  @NonNull
  public final ImageView foodArrow;

  @NonNull
  public final LinearLayout foodData;

  @NonNull
  public final LinearLayout foodSectionHeader;

  /**
   * Each view such as petAllergies has a matching petAllergiesLabel view. Both are required, so a
   * layout missing only a label still fails bind.
   */
  @NonNull
  public final TextView petAllergies;

  @NonNull
  public final TextView petAllergiesLabel;

  @NonNull
  public final TextView petAmount;

  @NonNull
  public final TextView petAmountLabel;

  /**
   * Bound from the id petBCS, used here as it stands.
   */
  @NonNull
  public final TextView petBCS;

  @NonNull
  public final TextView petBCSLabel;

  @NonNull
  public final TextView petFood;

  @NonNull
  public final TextView petFoodLabel;

  @NonNull
  public final TextView petMeals;

  @NonNull
  public final TextView petMealsLabel;

  @NonNull
  public final TextView petNotes;

  @NonNull
  public final TextView petNotesLabel;

  @NonNull
  public final TextView petSupplements;

  @NonNull
  public final TextView petSupplementsLabel;

  @NonNull
  public final TextView petTreats;

  @NonNull
  public final TextView petTreatsLabel;

  private PetNutritionSectionBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout editFood, @NonNull ImageView foodArrow,
      @NonNull LinearLayout foodData, @NonNull LinearLayout foodSectionHeader,
      @NonNull TextView petAllergies, @NonNull TextView petAllergiesLabel,
      @NonNull TextView petAmount, @NonNull TextView petAmountLabel, @NonNull TextView petBCS,
      @NonNull TextView petBCSLabel, @NonNull TextView petFood, @NonNull TextView petFoodLabel,
      @NonNull TextView petMeals, @NonNull TextView petMealsLabel, @NonNull TextView petNotes,
      @NonNull TextView petNotesLabel, @NonNull TextView petSupplements,
      @NonNull TextView petSupplementsLabel, @NonNull TextView petTreats,
      @NonNull TextView petTreatsLabel) {
    this.rootView = rootView;
    this.editFood = editFood;
    this.foodArrow = foodArrow;
    this.foodData = foodData;
    this.foodSectionHeader = foodSectionHeader;
    this.petAllergies = petAllergies;
    this.petAllergiesLabel = petAllergiesLabel;
    this.petAmount = petAmount;
    this.petAmountLabel = petAmountLabel;
    this.petBCS = petBCS;
    this.petBCSLabel = petBCSLabel;
    this.petFood = petFood;
    this.petFoodLabel = petFoodLabel;
    this.petMeals = petMeals;
    this.petMealsLabel = petMealsLabel;
    this.petNotes = petNotes;
    this.petNotesLabel = petNotesLabel;
    this.petSupplements = petSupplements;
    this.petSupplementsLabel = petSupplementsLabel;
    this.petTreats = petTreats;
    this.petTreatsLabel = petTreatsLabel;
  }

  @NonNull
  public static PetNutritionSectionBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // The lookups follow alphabetical order of their ids, from editPetFood to petTreatsLabel. For
    // example, with petMeals and petNotes both missing, id holds petMeals when the block exits, so
    // only petMeals is named.
    missingId: {
      id = R.id.editPetFood;
      RelativeLayout editFood = ViewBindings.findChildViewById(rootView, id);
      if (editFood == null) {
        break missingId;
      }

      id = R.id.foodArrow;
      ImageView foodArrow = ViewBindings.findChildViewById(rootView, id);
      if (foodArrow == null) {
        break missingId;
      }

      id = R.id.foodData;
      LinearLayout foodData = ViewBindings.findChildViewById(rootView, id);
      if (foodData == null) {
        break missingId;
      }

      id = R.id.foodSectionHeader;
      LinearLayout foodSectionHeader = ViewBindings.findChildViewById(rootView, id);
      if (foodSectionHeader == null) {
        break missingId;
      }

      // Each view is checked just before its Label partner, so a pair with both views missing
      // reports the unlabelled id.
      id = R.id.petAllergies;
      TextView petAllergies = ViewBindings.findChildViewById(rootView, id);
      if (petAllergies == null) {
        break missingId;
      }

      id = R.id.petAllergiesLabel;
      TextView petAllergiesLabel = ViewBindings.findChildViewById(rootView, id);
      if (petAllergiesLabel == null) {
        break missingId;
      }

      id = R.id.petAmount;
      TextView petAmount = ViewBindings.findChildViewById(rootView, id);
      if (petAmount == null) {
        break missingId;
      }

      id = R.id.petAmountLabel;
      TextView petAmountLabel = ViewBindings.findChildViewById(rootView, id);
      if (petAmountLabel == null) {
        break missingId;
      }

      id = R.id.petBCS;
      TextView petBCS = ViewBindings.findChildViewById(rootView, id);
      if (petBCS == null) {
        break missingId;
      }

      id = R.id.petBCSLabel;
      TextView petBCSLabel = ViewBindings.findChildViewById(rootView, id);
      if (petBCSLabel == null) {
        break missingId;
      }

      id = R.id.petFood;
      TextView petFood = ViewBindings.findChildViewById(rootView, id);
      if (petFood == null) {
        break missingId;
      }

      id = R.id.petFoodLabel;
      TextView petFoodLabel = ViewBindings.findChildViewById(rootView, id);
      if (petFoodLabel == null) {
        break missingId;
      }

      id = R.id.petMeals;
      TextView petMeals = ViewBindings.findChildViewById(rootView, id);
      if (petMeals == null) {
        break missingId;
      }

      id = R.id.petMealsLabel;
      TextView petMealsLabel = ViewBindings.findChildViewById(rootView, id);
      if (petMealsLabel == null) {
        break missingId;
      }

      id = R.id.petNotes;
      TextView petNotes = ViewBindings.findChildViewById(rootView, id);
      if (petNotes == null) {
        break missingId;
      }

      id = R.id.petNotesLabel;
      TextView petNotesLabel = ViewBindings.findChildViewById(rootView, id);
      if (petNotesLabel == null) {
        break missingId;
      }

      id = R.id.petSupplements;
      TextView petSupplements = ViewBindings.findChildViewById(rootView, id);
      if (petSupplements == null) {
        break missingId;
      }

      id = R.id.petSupplementsLabel;
      TextView petSupplementsLabel = ViewBindings.findChildViewById(rootView, id);
      if (petSupplementsLabel == null) {
        break missingId;
      }

      // The last pair checked; reaching the constructor call means all twenty lookups succeeded.
      id = R.id.petTreats;
      TextView petTreats = ViewBindings.findChildViewById(rootView, id);
      if (petTreats == null) {
        break missingId;
      }

      id = R.id.petTreatsLabel;
      TextView petTreatsLabel = ViewBindings.findChildViewById(rootView, id);
      if (petTreatsLabel == null) {
        break missingId;
      }

      // The LinearLayout cast is applied only here, after all twenty children are found. A root of
      // another type therefore fails with ClassCastException rather than the missing-view message.
      return new PetNutritionSectionBinding((LinearLayout) rootView, editFood, foodArrow, foodData,
          foodSectionHeader, petAllergies, petAllergiesLabel, petAmount, petAmountLabel, petBCS,
          petBCSLabel, petFood, petFoodLabel, petMeals, petMealsLabel, petNotes, petNotesLabel,
          petSupplements, petSupplementsLabel, petTreats, petTreatsLabel);
    }
    // Converts the numeric id left by the failed lookup into its package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
