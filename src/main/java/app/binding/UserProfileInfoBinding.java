/*
 * Binds a user profile block with name, email and phone text views, a circular user image and an
 * information container under a LinearLayout root. bind exposes the root twice, privately as
 * rootView and publicly as userProfileRoot. It throws an exception naming the first missing child
 * id.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class UserProfileInfoBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView: it is taken from the root by a cast, not found by id.
   */
  @NonNull
  public final LinearLayout userProfileRoot;

  @NonNull
  public final TextView emailText;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView phoneText;

  @NonNull
  public final CircleImageView userImage;

  @NonNull
  public final LinearLayout informationContainer;

  private UserProfileInfoBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout userProfileRoot, @NonNull TextView emailText,
      @NonNull TextView nameText, @NonNull TextView phoneText, @NonNull CircleImageView userImage,
      @NonNull LinearLayout informationContainer) {
    this.rootView = rootView;
    this.userProfileRoot = userProfileRoot;
    this.emailText = emailText;
    this.nameText = nameText;
    this.phoneText = phoneText;
    this.userImage = userImage;
    this.informationContainer = informationContainer;
  }

  @NonNull
  public static UserProfileInfoBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // Unlike in the other bindings, this cast runs before any lookup, so a root that is not a
      // LinearLayout throws ClassCastException before any child is checked.
      LinearLayout userProfileRoot = (LinearLayout) rootView;

      // The children are checked in the order email, name, phone, image, container. For example,
      // if name and phone are both missing, only the name id is reported.
      id = R.id.userEmailText;
      TextView emailText = ViewBindings.findChildViewById(rootView, id);
      if (emailText == null) {
        break missingId;
      }

      id = R.id.userNameText;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.userPhoneText;
      TextView phoneText = ViewBindings.findChildViewById(rootView, id);
      if (phoneText == null) {
        break missingId;
      }

      id = R.id.userprofile_user_image;
      CircleImageView userImage = ViewBindings.findChildViewById(rootView, id);
      if (userImage == null) {
        break missingId;
      }

      id = R.id.userprofile_user_information_container;
      LinearLayout informationContainer = ViewBindings.findChildViewById(rootView, id);
      if (informationContainer == null) {
        break missingId;
      }

      // The same cast root fills both the private root and userProfileRoot.
      return new UserProfileInfoBinding(userProfileRoot, userProfileRoot, emailText, nameText,
          phoneText, userImage, informationContainer);
    }
    // getResourceName gives the full name of the missing child's id for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
