/*
 * Binds an already-created card whose root is a MaterialCardView, offering only bind, so the
 * caller supplies the view. bind finds five children by id in a fixed order and exposes the root
 * itself as rootCard. It returns an instance only when every lookup succeeds, and the first absent
 * id is named in a NullPointerException.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.galmezo.petpartner.R;

public final class ServicesCardBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView availableServicesText;

  @NonNull
  public final ImageView checkmarkImage;

  /**
   * Holds the child found under R.id.contentCardView, a MaterialCardView that sits below the root
   * card.
   */
  @NonNull
  public final MaterialCardView contentCard;

  @NonNull
  public final TextView presHereText;

  /**
   * The same object as the private rootView, obtained by cast rather than lookup. It is the public
   * way to reach the root card.
   */
  @NonNull
  public final MaterialCardView rootCard;

  @NonNull
  public final LinearLayout textContentLayout;

  @NonNull
  public final LinearLayout viewGroup;

  private ServicesCardBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView availableServicesText, @NonNull ImageView checkmarkImage,
      @NonNull MaterialCardView contentCard, @NonNull TextView presHereText,
      @NonNull MaterialCardView rootCard, @NonNull LinearLayout textContentLayout,
      @NonNull LinearLayout viewGroup) {
    this.rootView = rootView;
    this.availableServicesText = availableServicesText;
    this.checkmarkImage = checkmarkImage;
    this.contentCard = contentCard;
    this.presHereText = presHereText;
    this.rootCard = rootCard;
    this.textContentLayout = textContentLayout;
    this.viewGroup = viewGroup;
  }

  @NonNull
  public static ServicesCardBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.availableServicesText;
      TextView availableServicesText = ViewBindings.findChildViewById(rootView, id);
      if (availableServicesText == null) {
        break missingId;
      }

      id = R.id.checkmarkImageView;
      ImageView checkmarkImageView = ViewBindings.findChildViewById(rootView, id);
      if (checkmarkImageView == null) {
        break missingId;
      }

      id = R.id.contentCardView;
      MaterialCardView contentCardView = ViewBindings.findChildViewById(rootView, id);
      if (contentCardView == null) {
        break missingId;
      }

      id = R.id.presHereText;
      TextView presHereText = ViewBindings.findChildViewById(rootView, id);
      if (presHereText == null) {
        break missingId;
      }

      // The root is cast rather than looked up, because findChildViewById only searches below
      // rootView and would never match the root. A root that is not a MaterialCardView throws
      // ClassCastException here, before the last two lookups run.
      MaterialCardView rootCard = (MaterialCardView) rootView;

      id = R.id.textContentLinearLayout;
      LinearLayout textContentLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (textContentLinearLayout == null) {
        break missingId;
      }

      id = R.id.viewGroup;
      LinearLayout viewGroup = ViewBindings.findChildViewById(rootView, id);
      if (viewGroup == null) {
        break missingId;
      }

      // The locals checkmarkImageView, contentCardView and textContentLinearLayout feed the
      // shorter fields checkmarkImage, contentCard and textContentLayout. rootView and rootCard
      // receive the same object.
      return new ServicesCardBinding((MaterialCardView) rootView, availableServicesText,
          checkmarkImageView, contentCardView, presHereText, rootCard, textContentLinearLayout,
          viewGroup);
    }
    // getResourceName gives the readable name of the id that failed, so the message points at the
    // absent layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
