/*
 * Shows a dialog after a booking is submitted, picks its CareCredit message from the booking
 * summary string, and reports the user's choices back to the hosting activity. newInstance stores
 * the summary in the fragment arguments, and onCreateView inflates the layout and binds the views
 * through ButterKnife. onViewCreated then reads the summary back, classifies it with
 * careCreditTypeFor and sets the matching message. The host must implement ItemClickListener; it
 * is captured in onAttach and released in onDetach. Done and Learn More both dismiss the dialog
 * and pass the state of the don't-show checkbox to the host, and onDestroy reports any close that
 * Done has not already reported.
 */
package com.galmezo.petpartner.view.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.view.activities.CareCreditEducationActivity;

import com.galmezo.petpartner.utils.AnalyticsTracker;
import logging.Logger;

public class AppointmentSubmittedDialog extends DialogFragment {
    @BindView(R.id.dialog_learn_more_link)
    TextView dialogLearnMoreLink;
    @BindView(R.id.dialog_message)
    TextView dialogMessage;
    @BindView(R.id.dialog_care_credit_message)
    TextView dialogCareCreditMessage;
    @BindView(R.id.dialog_title)
    TextView dialogTitle;
    @BindView(R.id.dialog_image)
    ImageView dialogImage;
    @BindView(R.id.dialog_care_credit_image)
    ImageView dialogCareCreditImage;
    @BindView(R.id.dialog_done_button)
    AppCompatButton dialogDoneButton;
    @BindView(R.id.dialog_care_credit_dont_show_checkbox)
    AppCompatCheckBox dontShowCheckBox;
    /**
     * Host activity, set in onAttach and cleared in onDetach; every callback checks it for null,
     * so nothing is sent after the fragment is detached.
     */
    private ItemClickListener listener;
    /**
     * Shared key that newInstance writes the summary under and onViewCreated reads it back with;
     * both sides must use the same key.
     */
    private static String argumentKey = "";
    /**
     * Result of the last classification; it stays at the default until onViewCreated runs, and
     * Learn More forwards it to the host.
     */
    private CareCreditEducationActivity.CareCreditTopic careCreditType = CareCreditEducationActivity.CareCreditTopic.CARE_CREDIT_DEFAULT;

    /**
     * Callbacks the hosting activity must implement; onAttach rejects any context that doesn't.
     */
    public interface ItemClickListener {
        /**
         * Called when the Learn More link has been tapped
         */
        void onLearnMoreClicked(boolean dontShow, CareCreditEducationActivity.CareCreditTopic careCreditType);

        /**
         * Called when the dialog is dismissed with the "dont show message" checkbox checked/unchecked
         */
        void onDismissed(boolean dontShow);
    }

    /**
     * Only the Done button sets this flag, so onDestroy reports a dismissal for every other way
     * the dialog closes, including after Learn More.
     */
    private boolean doneClicked = false;

    /**
     * The summary goes into the arguments Bundle, which the framework restores when it re-creates
     * the fragment, so onViewCreated can read it again.
     */
    public static AppointmentSubmittedDialog newInstance(String bookingSummary) {
        AppointmentSubmittedDialog fragment = new AppointmentSubmittedDialog();

        Bundle args = new Bundle();
        args.putString(argumentKey, bookingSummary);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // The title feature has to be requested before the dialog's content is set, which is
            // why it is done while the dialog is being created.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // requireView throws if there is no view; that failure, and any other here, is only
        // logged.
        try {
            ((View) requireView().getParent()).setBackgroundColor(Color.TRANSPARENT);
        } catch (Exception e) {
            Logger.log("onActivityCreated: unable to set background");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the interface fails here on attach, with a message naming the context.
        if (!(context instanceof ItemClickListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement AppointmentSubmittedDialog.ItemClickListener");
        }
        listener = (ItemClickListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.appointment_submitted_dialog, container, false);
        // Fills the @BindView fields; they stay null if the view is never created.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skipped after Done, which has already reported; a missing checkbox counts as unchecked.
        if (listener != null && !doneClicked) {
            listener.onDismissed(dontShowCheckBox != null && dontShowCheckBox.isChecked());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @OnClick(R.id.dialog_done_button)
    void onDialogDoneButtonClicked() {
        // Set before the callback so that the later onDestroy sees it and stays silent.
        doneClicked = true;
        if (listener != null) {
            listener.onDismissed(dontShowCheckBox != null && dontShowCheckBox.isChecked());
        }

        try {
            dismiss();
        } catch (Exception e) {
            Logger.log("onDialogDoneButtonClicked: dismissed dialog error: " + e.getMessage());
        }
    }

    @OnClick(R.id.dialog_learn_more_link)
    void onDialogLearnMoreLinkClicked() {
        // Dismisses first; the analytics event is sent only while the fragment still has a
        // context.
        try {
            dismiss();
            if (getContext() != null) {
                AnalyticsTracker.trackEvent("cc_Tap_LearnMore",
                        "",
                        "");
            }
        } catch (Exception e) {
            Logger.log("onDialogLearnMoreLinkClicked: dismissed dialog error: " + e.getMessage());
        }

        // The host is told even if dismissing failed, with the checkbox state (unchecked when
        // unbound) and the topic chosen in onViewCreated.
        if (listener != null) {
            listener.onLearnMoreClicked(dontShowCheckBox != null && dontShowCheckBox.isChecked(), careCreditType);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Window settings are reapplied on each resume; without a dialog or window there is
        // nothing to style.
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }

        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        window.getAttributes().windowAnimations = R.style.DialogAnimation;
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Despite the local name, this is the summary passed to newInstance; getString returns
        // null if nothing was stored.
        String appointmentTypeId = getArguments().getString(argumentKey);
        CareCreditEducationActivity.CareCreditTopic careCreditTypeFor = careCreditTypeFor(appointmentTypeId);

        if (dialogCareCreditMessage != null) {
            dialogCareCreditMessage.setText(careCreditTypeFor.getMessageRes());
        }
    }

    // Picks the CareCredit message type from keywords in the summary; later matches win.
    private CareCreditEducationActivity.CareCreditTopic careCreditTypeFor(String bookingSummary) {
        // Reset first so that a repeat call never keeps an earlier result; null and empty
        // summaries return this default.
        careCreditType = CareCreditEducationActivity.CareCreditTopic.CARE_CREDIT_DEFAULT;
        if (bookingSummary == null) {
            return careCreditType;
        }
        if (!bookingSummary.isEmpty()) {
            String lowerCaseBookingSummary = bookingSummary.toLowerCase();
            // Matching is a case-insensitive substring test. Example: "Dental surgery" becomes
            // "dental surgery", turns DENTAL here, then ILLNESS_INJURY_SURGERY; "Annual exam,
            // dental" turns DENTAL, then DEFAULT.
            if (lowerCaseBookingSummary.contains("dental")) {
                careCreditType = CareCreditEducationActivity.CareCreditTopic.CARE_CREDIT_DENTAL;
            }
            if (lowerCaseBookingSummary.contains("sick pet exam") || lowerCaseBookingSummary.contains("surgery")) {
                careCreditType = CareCreditEducationActivity.CareCreditTopic.CARE_CREDIT_ILLNESS_INJURY_SURGERY;
            }
            // The words may appear anywhere and in any order, so "visit for new puppy" matches new
            // and visit and returns the default.
            if ((lowerCaseBookingSummary.contains("annual") && lowerCaseBookingSummary.contains("exam")) || lowerCaseBookingSummary.contains("vaccination") || (lowerCaseBookingSummary.contains("new") && lowerCaseBookingSummary.contains("visit"))) {
                careCreditType = CareCreditEducationActivity.CareCreditTopic.CARE_CREDIT_DEFAULT;
            }
        }
        return careCreditType;
    }
}
