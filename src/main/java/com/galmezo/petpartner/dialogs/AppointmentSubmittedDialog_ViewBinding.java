/*
 * Binds AppointmentSubmittedDialog's views and click handlers from a root view, and releases them
 * again, in the form ButterKnife.bind looks up. The constructor finds each required view by ID,
 * casts it to its field's type, and wires the learn-more link and the done button to the dialog's
 * handlers through debouncing listeners. It keeps the two clickable views so that unbind can
 * remove their listeners after clearing every field it set.
 */
package com.galmezo.petpartner.dialogs;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmezo.petpartner.R;

public class AppointmentSubmittedDialog_ViewBinding implements Unbinder {

    /**
     * Becomes null after unbind, which marks the bindings as cleared.
     */
    private AppointmentSubmittedDialog target;

    /**
     * Kept only so that unbind can detach this view's click listener.
     */
    private View learnMoreView;

    private View doneView;

    public AppointmentSubmittedDialog_ViewBinding(final AppointmentSubmittedDialog dialog, View source) {

        target = dialog;

        // Throws if the view is missing, naming the field in the message, so a layout lacking any
        // of these IDs fails at bind time.
        dialog.dialogMessage = Utils.findRequiredViewAsType(source, R.id.dialog_message, "field 'dialogMessage'", TextView.class);

        dialog.dialogCareCreditMessage = Utils.findRequiredViewAsType(source, R.id.dialog_care_credit_message, "field 'dialogCareCreditMessage'", TextView.class);

        dialog.dialogTitle = Utils.findRequiredViewAsType(source, R.id.dialog_title, "field 'dialogTitle'", TextView.class);

        View learnMoreLink = Utils.findRequiredView(source, R.id.dialog_learn_more_link, "field 'dialogLearnMoreLink' and method 'onDialogLearnMoreLinkClicked'");
        dialog.dialogLearnMoreLink = Utils.castView(learnMoreLink, R.id.dialog_learn_more_link, "field 'dialogLearnMoreLink'", TextView.class);
        learnMoreView = learnMoreLink;
        // DebouncingOnClickListener drops repeat clicks that arrive in quick succession, which
        // keeps a double tap from running the handler twice.
        learnMoreLink.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                dialog.onDialogLearnMoreLinkClicked();
            }
        });

        dialog.dialogImage = Utils.findRequiredViewAsType(source, R.id.dialog_image, "field 'dialogImage'", ImageView.class);

        dialog.dialogCareCreditImage = Utils.findRequiredViewAsType(source, R.id.dialog_care_credit_image, "field 'dialogCareCreditImage'", ImageView.class);

        View done = Utils.findRequiredView(source, R.id.dialog_done_button, "field 'dialogDoneButton' and method 'onDialogDoneButtonClicked'");
        dialog.dialogDoneButton = Utils.castView(done, R.id.dialog_done_button, "field 'dialogDoneButton'", AppCompatButton.class);
        doneView = done;
        done.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                dialog.onDialogDoneButtonClicked();
            }
        });

        dialog.dontShowCheckBox = Utils.findRequiredViewAsType(source, R.id.dialog_care_credit_dont_show_checkbox, "field 'dontShowCheckBox'", AppCompatCheckBox.class);
    }

    @Override
    public void unbind() {
        final AppointmentSubmittedDialog dialog = this.target;

        // A second unbind throws instead of silently passing.
        if (dialog == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        dialog.dialogMessage = null;

        dialog.dialogCareCreditMessage = null;
        dialog.dialogTitle = null;
        dialog.dialogImage = null;
        dialog.dialogCareCreditImage = null;

        dialog.dialogLearnMoreLink = null;

        dialog.dialogDoneButton = null;

        dialog.dontShowCheckBox = null;

        // Removing the listeners releases the anonymous classes that hold a reference to the
        // dialog.
        learnMoreView.setOnClickListener(null);

        learnMoreView = null;

        doneView.setOnClickListener(null);

        doneView = null;
    }
}
