/*
 * Holds direct references to the views of a communication settings layout so callers can read and
 * change them without repeated lookups. An instance comes from inflate, which builds the layout
 * and hands its root to bind, or from bind alone on a tree that is already inflated. bind checks
 * that all five required children exist before the private constructor stores them, and every
 * field is final, so the references never change afterwards.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class CommSettingsBinding {
    private final LinearLayout root;

    public final LinearLayout openSettings;

    public final LinearLayout push;

    public final LinearLayout sms;

    public final TextView smsNotificationsDescription;

    public final SwitchCompat switchSmsNotifications;

    /**
     * Only bind calls this, and only after each argument has passed its null check.
     */
    private CommSettingsBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout openSettings,
            @NonNull LinearLayout push, @NonNull LinearLayout sms,
            @NonNull TextView smsNotificationsDescription,
            @NonNull SwitchCompat switchSmsNotifications) {
        this.root = rootView;
        this.openSettings = openSettings;
        this.push = push;
        this.sms = sms;
        this.smsNotificationsDescription = smsNotificationsDescription;
        this.switchSmsNotifications = switchSmsNotifications;
    }

    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static CommSettingsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the inflater can build layout parameters for the new root.
        // Attaching is done by hand below, so attachToParent true requires a non-null parent.
        View root = inflater.inflate(R.layout.comm_settings_linear_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CommSettingsBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup stores its id in id before searching, so a break out of this labelled block
        // leaves id naming the first missing view. For example, if sms is absent, the lookups stop
        // there and the exception text carries the resource name of R.id.sms.
        missingId: {
            id = R.id.open_settings;
            LinearLayout openSettings = ViewBindings.findChildViewById(rootView, id);
            if (openSettings == null) {
                break missingId;
            }

            id = R.id.push;
            LinearLayout push = ViewBindings.findChildViewById(rootView, id);
            if (push == null) {
                break missingId;
            }

            id = R.id.sms;
            LinearLayout sms = ViewBindings.findChildViewById(rootView, id);
            if (sms == null) {
                break missingId;
            }

            id = R.id.sms_notifications_description_textview;
            TextView smsNotificationsDescription = ViewBindings.findChildViewById(rootView, id);
            if (smsNotificationsDescription == null) {
                break missingId;
            }

            id = R.id.switch_sms_notifications;
            SwitchCompat switchSmsNotifications = ViewBindings.findChildViewById(rootView, id);
            if (switchSmsNotifications == null) {
                break missingId;
            }

            // The root is cast without a check, so a root that is not a LinearLayout throws
            // ClassCastException here, after every lookup has already succeeded.
            return new CommSettingsBinding((LinearLayout) rootView, openSettings, push, sms,
                    smsNotificationsDescription, switchSmsNotifications);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
