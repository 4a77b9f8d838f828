/*
 * Gives typed access to the views of the notification settings bottom bar layout. Both inflate
 * overloads inflate the layout and end in bind. bind looks up the two buttons under the
 * LinearLayout root. It either returns an instance holding them or throws, naming the first id
 * that was not found. The fields are set once in the private constructor, so a binding keeps the
 * views that were found at bind time.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

/**
 * Holds typed references to the views of notification_settings_bottom_bar, the bar included at
 * the bottom of the notification settings screen. bottomInsetView is the same object as the
 * LinearLayout root.
 */
public final class NotificationSettingsBottomBarBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bottomInsetView;

  @NonNull
  public final Button enablePushButton;

  @NonNull
  public final Button saveButton;

  private NotificationSettingsBottomBarBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomInsetView, @NonNull Button enablePushButton,
      @NonNull Button saveButton) {
    this.rootView = rootView;
    this.bottomInsetView = bottomInsetView;
    this.enablePushButton = enablePushButton;
    this.saveButton = saveButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationSettingsBottomBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationSettingsBottomBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false keeps the returned view as the layout's own root rather
    // than the parent, which bind needs. The root is then added by hand, so attachToParent true
    // with a null parent throws on addView.
    View root = inflater.inflate(R.layout.notification_settings_bottom_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationSettingsBottomBarBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so a missing view can be named in the error.
    int id;
    missingId: {
      // The root itself serves as the bottom inset view, so a root that is not a LinearLayout
      // fails this cast with ClassCastException.
      LinearLayout bottomInsetView = (LinearLayout) rootView;

      id = R.id.enable_push_button;
      Button enablePushButton = ViewBindings.findChildViewById(rootView, id);
      if (enablePushButton == null) {
        break missingId;
      }

      id = R.id.save_button;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      return new NotificationSettingsBottomBarBinding((LinearLayout) rootView, bottomInsetView,
          enablePushButton, saveButton);
    }
    // This is reached only through a break, when id holds the first lookup that came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
