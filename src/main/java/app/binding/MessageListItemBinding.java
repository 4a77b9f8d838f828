/*
 * Binds a message list row whose root is a LinearLayout. The row holds a card, a message image and
 * a state icon, a container for the pet image, and text views for the messenger, a topic message,
 * a reply count, a username and a read-more prompt. inflate creates the row from its layout and
 * passes it to bind. bind resolves the nine children in a fixed order and either returns a holder
 * with all of them or throws, naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class MessageListItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView messageImage;

  @NonNull
  public final ImageView messageState;

  @NonNull
  public final CardView messageCard;

  @NonNull
  public final LinearLayout petImageContainer;

  @NonNull
  public final TextView messengerText;

  @NonNull
  public final TextView readMoreText;

  @NonNull
  public final TextView topicMessage;

  @NonNull
  public final TextView topicReplyCount;

  @NonNull
  public final TextView topicUsername;

  private MessageListItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView messageImage, @NonNull ImageView messageState,
      @NonNull CardView messageCard, @NonNull LinearLayout petImageContainer,
      @NonNull TextView messengerText, @NonNull TextView readMoreText,
      @NonNull TextView topicMessage, @NonNull TextView topicReplyCount,
      @NonNull TextView topicUsername) {
    this.rootView = rootView;
    this.messageImage = messageImage;
    this.messageState = messageState;
    this.messageCard = messageCard;
    this.petImageContainer = petImageContainer;
    this.messengerText = messengerText;
    this.readMoreText = readMoreText;
    this.topicMessage = topicMessage;
    this.topicReplyCount = topicReplyCount;
    this.topicUsername = topicUsername;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false lets the inflater build layout params for that parent from the
    // row's XML without adding the row, which suits a caller that attaches rows itself. True adds
    // the row here.
    View root = inflater.inflate(R.layout.message_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageListItemBinding bind(@NonNull View rootView) {
    // Each lookup that fails breaks out with the id of the missing view.
    int id;
    missingId: {
      // Nine lookups run each time a row is bound, each a search beneath the root, so binding once
      // per row and keeping the holder avoids repeating them.
      id = R.id.imageView_message_image;
      ImageView messageImage = ViewBindings.findChildViewById(rootView, id);
      if (messageImage == null) {
        break missingId;
      }

      id = R.id.imageView_message_state;
      ImageView messageState = ViewBindings.findChildViewById(rootView, id);
      if (messageState == null) {
        break missingId;
      }

      id = R.id.messages_cardview;
      CardView messageCard = ViewBindings.findChildViewById(rootView, id);
      if (messageCard == null) {
        break missingId;
      }

      // petImageContainer is typed LinearLayout. The view under pet_image_container must be one,
      // or the implicit cast from the generic lookup throws ClassCastException on this line.
      id = R.id.pet_image_container;
      LinearLayout petImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (petImageContainer == null) {
        break missingId;
      }

      id = R.id.textView_messenger;
      TextView messengerText = ViewBindings.findChildViewById(rootView, id);
      if (messengerText == null) {
        break missingId;
      }

      id = R.id.textView_read_more;
      TextView readMoreText = ViewBindings.findChildViewById(rootView, id);
      if (readMoreText == null) {
        break missingId;
      }

      id = R.id.textView_topic_message;
      TextView topicMessage = ViewBindings.findChildViewById(rootView, id);
      if (topicMessage == null) {
        break missingId;
      }

      id = R.id.textView_topic_reply_count;
      TextView topicReplyCount = ViewBindings.findChildViewById(rootView, id);
      if (topicReplyCount == null) {
        break missingId;
      }

      id = R.id.textView_topic_username;
      TextView topicUsername = ViewBindings.findChildViewById(rootView, id);
      if (topicUsername == null) {
        break missingId;
      }

      // No field can hold null: reaching this constructor means all nine lookups returned views.
      return new MessageListItemBinding((LinearLayout) rootView, messageImage, messageState,
          messageCard, petImageContainer, messengerText, readMoreText, topicMessage,
          topicReplyCount, topicUsername);
    }
    // With messages_cardview absent, for example, messageImage and messageState have been found,
    // but the message names only messages_cardview, the first gap in the order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
