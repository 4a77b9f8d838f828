/*
 * Wraps a bottom-sheet layout whose root is a LinearLayout, holding typed references to its body
 * text, title text and image. The static bind method looks up each child beneath the given root in
 * a fixed order. It builds the holder only if all three are found. Otherwise it throws with the
 * resource name of the first id it could not find.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class AppointmentsBottomSheetBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView bodyText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageView image;

  @NonNull
  public final LinearLayout container;

  private AppointmentsBottomSheetBinding(@NonNull LinearLayout rootView,
      @NonNull TextView bodyText, @NonNull TextView titleText, @NonNull ImageView image,
      @NonNull LinearLayout container) {
    this.rootView = rootView;
    this.bodyText = bodyText;
    this.titleText = titleText;
    this.image = image;
    this.container = container;
  }

  @NonNull
  public static AppointmentsBottomSheetBinding bind(@NonNull View rootView) {
    // Each lookup that fails breaks out with the id of the missing view.
    int id;
    missingId: {
      id = R.id.appointments_BS_body_text;
      TextView bodyText = ViewBindings.findChildViewById(rootView, id);
      if (bodyText == null) {
        break missingId;
      }

      id = R.id.appointments_BS_title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.appt_BS_image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // The container is the root itself, cast a second time, so it and rootView refer to the same
      // object. bind throws ClassCastException if the root is not a LinearLayout.
      LinearLayout container = (LinearLayout) rootView;

      return new AppointmentsBottomSheetBinding((LinearLayout) rootView, bodyText, titleText, image,
          container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
