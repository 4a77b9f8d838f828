/*
 * Connects a VirtualChatRatingDialogFragment to its views. The constructor stores the rating bar
 * and the OK button into the fragment's fields and hooks the button to
 * onVirtualCareOkButtonClicked through a debouncing listener. unbind reverses this by nulling the
 * fields and detaching the listener, and it can run only once per binder because the cleared
 * target marks the binder as spent.
 */
package com.galmezo.petpartner.dialogs;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatRatingBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmezo.petpartner.R;

/**
 * Rating Dialog view binder
 */

public final class VirtualChatRatingDialogFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, and that null is what rejects a second unbind.
     */
    private VirtualChatRatingDialogFragment target;

    /**
     * Kept separately so unbind can still detach the listener after the fragment's button field
     * has been cleared.
     */
    private View okButtonView;

    public VirtualChatRatingDialogFragment_ViewBinding(final VirtualChatRatingDialogFragment target, View view) {
        this.target = target;

        target.virtualCareRatingBar = Utils.c(view, R.id.virtual_care_rating_bar, "field 'virtualCareRatingBar'",
                AppCompatRatingBar.class);
        View ok = Utils.d(view, R.id.virtual_care_ok_button, "method 'onVirtualCareOkButtonClicked'");
        target.virtualCareOkButton = Utils.b(ok, R.id.virtual_care_ok_button, "field 'virtualCareOkButton'", Button.class);
        okButtonView = ok;
        // DebouncingOnClickListener drops clicks that arrive before the previous one has been
        // handled, so a burst of rapid taps runs the handler once.
        okButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onVirtualCareOkButtonClicked();
            }
        });
    }

    @Override
    public void unbind() {
        VirtualChatRatingDialogFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.virtualCareRatingBar = null;
        target.virtualCareOkButton = null;

        // Detaching the listener drops the anonymous class's reference to the fragment, so the
        // button view no longer keeps the fragment reachable.
        okButtonView.setOnClickListener(null);
        okButtonView = null;
    }
}
