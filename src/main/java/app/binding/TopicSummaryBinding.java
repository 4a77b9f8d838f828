/*
 * Holds the text views of a topic summary beneath a LinearLayout root: who wrote it, the subject
 * message and the reply count. Only bind is offered, so the caller must already have the root
 * view, for example from an inflated or included layout, and pass it in.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class TopicSummaryBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView messenger;

  @NonNull
  public final TextView subjectMessage;

  @NonNull
  public final TextView replyCount;

  private TopicSummaryBinding(@NonNull LinearLayout rootView, @NonNull TextView messenger,
      @NonNull TextView subjectMessage, @NonNull TextView replyCount) {
    this.rootView = rootView;
    this.messenger = messenger;
    this.subjectMessage = subjectMessage;
    this.replyCount = replyCount;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TopicSummaryBinding bind(@NonNull View rootView) {
    // Each lookup that fails breaks out with the id of the missing view.
    int id;
    missingId: {
      id = R.id.textView_messenger;
      TextView messenger = ViewBindings.findChildViewById(rootView, id);
      if (messenger == null) {
        break missingId;
      }

      id = R.id.textView_subject_message;
      TextView subjectMessage = ViewBindings.findChildViewById(rootView, id);
      if (subjectMessage == null) {
        break missingId;
      }

      // Shares the textView_topic_reply_count and textView_messenger ids with
      // MessageListItemBinding. Each binding searches only beneath its own root, so the same ids
      // in both layouts do not collide.
      id = R.id.textView_topic_reply_count;
      TextView replyCount = ViewBindings.findChildViewById(rootView, id);
      if (replyCount == null) {
        break missingId;
      }

      return new TopicSummaryBinding((LinearLayout) rootView, messenger, subjectMessage,
          replyCount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
