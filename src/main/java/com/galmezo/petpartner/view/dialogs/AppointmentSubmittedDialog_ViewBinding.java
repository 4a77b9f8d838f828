/*
 * Connects an AppointmentSubmittedDialog to its inflated layout. The constructor looks up each
 * view in source, casts it and stores it in the dialog's fields. It also gives the Learn More link
 * and the Done button click listeners that call the dialog's handlers. unbind undoes this by
 * nulling the fields and detaching both listeners, and it may run only once.
 */
package com.galmezo.petpartner.view.dialogs;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.Unbinder;

import com.galmezo.petpartner.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AppointmentSubmittedDialog_ViewBinding implements Unbinder {
    private AppointmentSubmittedDialog target;

    /**
     * The two clickable views are kept here so that unbind can remove their listeners after the
     * dialog's fields are cleared.
     */
    private View viewDialogLearnMoreLink;

    private View viewDialogDoneButton;

    public AppointmentSubmittedDialog_ViewBinding(final AppointmentSubmittedDialog target, View source) {
        this.target = target;

        View view;
        // ButterKnife's required lookups throw if the id is missing or the view has another type;
        // the description string names the field in the error.
        target.dialogMessage = Utils.findRequiredViewAsType(source, R.id.dialog_message, "field 'dialogMessage'", TextView.class);
        target.dialogCareCreditMessage = Utils.findRequiredViewAsType(source, R.id.dialog_care_credit_message, "field 'dialogCareCreditMessage'", TextView.class);
        target.dialogTitle = Utils.findRequiredViewAsType(source, R.id.dialog_title, "field 'dialogTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.dialog_learn_more_link, "field 'dialogLearnMoreLink' and method 'onDialogLearnMoreLinkClicked'");
        target.dialogLearnMoreLink = Utils.castView(view, R.id.dialog_learn_more_link, "field 'dialogLearnMoreLink'", TextView.class);
        viewDialogLearnMoreLink = view;
        // ButterKnife's debouncing listener ignores taps that come in quick succession, so a
        // double tap does not run the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onDialogLearnMoreLinkClicked();
            }
        });
        target.dialogImage = Utils.findRequiredViewAsType(source, R.id.dialog_image, "field 'dialogImage'", ImageView.class);
        target.dialogCareCreditImage = Utils.findRequiredViewAsType(source, R.id.dialog_care_credit_image, "field 'dialogCareCreditImage'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.dialog_done_button, "field 'dialogDoneButton' and method 'onDialogDoneButtonClicked'");
        target.dialogDoneButton = Utils.castView(view, R.id.dialog_done_button, "field 'dialogDoneButton'", AppCompatButton.class);
        viewDialogDoneButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onDialogDoneButtonClicked();
            }
        });
        target.dontShowCheckBox = Utils.findRequiredViewAsType(source, R.id.dialog_care_credit_dont_show_checkbox, "field 'dontShowCheckBox'", AppCompatCheckBox.class);
    }

    @Override
    public void unbind() {
        AppointmentSubmittedDialog target = this.target;
        // target doubles as the bound flag: a second unbind finds it null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.dialogMessage = null;
        target.dialogCareCreditMessage = null;
        target.dialogTitle = null;
        target.dialogLearnMoreLink = null;
        target.dialogImage = null;
        target.dialogCareCreditImage = null;
        target.dialogDoneButton = null;
        target.dontShowCheckBox = null;

        // Listeners are removed from the retained views so that they no longer call into the
        // dialog.
        viewDialogDoneButton.setOnClickListener(null);
        viewDialogDoneButton = null;

        viewDialogLearnMoreLink.setOnClickListener(null);
        viewDialogLearnMoreLink = null;
    }
}
