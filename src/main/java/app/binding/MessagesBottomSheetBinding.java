/*
 * Holds typed views for a layout with a CardView root that contains a blank-state block, a
 * ConstraintLayout of content, a title, a body text and an image. It offers bind but no inflate,
 * so the caller must inflate the layout itself and pass the root CardView to bind. bind checks
 * five child ids in order and builds the holder when all are found; otherwise it throws a
 * NullPointerException naming the first missing id.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class MessagesBottomSheetBinding {

  @NonNull

  private final CardView root;

  @NonNull

  public final LinearLayout blankStateCanvas;

  /**
   * Same object as root: the root CardView is cast and stored again.
   */
  @NonNull

  public final CardView mainCard;

  /**
   * Filled from the id linearLayout5 and typed as a ConstraintLayout.
   */
  @NonNull

  public final ConstraintLayout contentLayout;

  @NonNull

  public final TextView messagesBodyText;

  @NonNull

  public final ImageView messagesImage;

  @NonNull

  public final TextView messagesTitleText;

  private MessagesBottomSheetBinding(@NonNull CardView rootView,
      @NonNull LinearLayout blankStateCanvas, @NonNull CardView mainCard,
      @NonNull ConstraintLayout contentLayout, @NonNull TextView messagesBodyText,
      @NonNull ImageView messagesImage, @NonNull TextView messagesTitleText) {
    this.root = rootView;
    this.blankStateCanvas = blankStateCanvas;
    this.mainCard = mainCard;
    this.contentLayout = contentLayout;
    this.messagesBodyText = messagesBodyText;
    this.messagesImage = messagesImage;
    this.messagesTitleText = messagesTitleText;
  }

  @NonNull

  public CardView getRoot() {
    return root;
  }

  @NonNull

  public static MessagesBottomSheetBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.blank_state_canvas;
      LinearLayout blankStateCanvas = ViewBindings.findChildViewById(rootView, id);
      if (blankStateCanvas == null) {
        break missingId;
      }

      // The cast runs after the first lookup, so a root that is not a CardView throws
      // ClassCastException once blank_state_canvas is found.
      CardView mainCard = (CardView) rootView;

      id = R.id.linearLayout5;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      // The ids here use underscores and differ from the field names; for example,
      // messages_BS_body_text fills messagesBodyText.
      id = R.id.messages_BS_body_text;
      TextView messagesBodyText = ViewBindings.findChildViewById(rootView, id);
      if (messagesBodyText == null) {
        break missingId;
      }

      id = R.id.messages_BS_image;
      ImageView messagesImage = ViewBindings.findChildViewById(rootView, id);
      if (messagesImage == null) {
        break missingId;
      }

      id = R.id.messages_BS_title_text;
      TextView messagesTitleText = ViewBindings.findChildViewById(rootView, id);
      if (messagesTitleText == null) {
        break missingId;
      }

      return new MessagesBottomSheetBinding((CardView) rootView, blankStateCanvas, mainCard, contentLayout, messagesBodyText, messagesImage, messagesTitleText);
    }
    // The message holds the full resource name, for example
    // "com.galmezo.petpartner:id/messages_BS_image".
    String missingResourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingResourceName));
  }
}
