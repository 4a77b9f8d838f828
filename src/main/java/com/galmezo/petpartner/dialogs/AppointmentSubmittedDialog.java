/*
 * Shows a confirmation dialog after an appointment request, with a tagline chosen from the
 * appointment reason passed in the fragment arguments. newInstance stores the reason, and
 * onViewCreated resolves it to an EducationContent value, kept in careCreditType, and shows that
 * value's tagline. The host context must implement AppointmentSubmittedListener. The listener is
 * told when the dialog is dismissed, whether the dont-show checkbox is ticked, and which content
 * to open on Learn more. The done flag keeps the done button and onDestroy from both reporting the
 * same dismissal.
 */
package com.galmezo.petpartner.dialogs;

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
import com.galmezo.petpartner.activities.CareCreditEducationActivity.EducationContent;
import com.galmezo.petpartner.utils.AnalyticsTracker;

/**
 * Dialog shown after an appointment request has been submitted
 */
public class AppointmentSubmittedDialog extends DialogFragment {

	/**
	 * The one argument key, written by newInstance and read in onViewCreated, so both sides must
	 * use this same field.
	 */
	private static String messageArgKey = "";

	private AppointmentSubmittedListener listener;

	@BindView(R.id.dialog_message)
    TextView dialogMessage;

	@BindView(R.id.dialog_care_credit_message)
    TextView dialogCareCreditMessage;

    @BindView(R.id.dialog_title)
    TextView dialogTitle;

	@BindView(R.id.dialog_care_credit_image)
    ImageView dialogCareCreditImage;

    @BindView(R.id.dialog_image)
    ImageView dialogImage;

    @BindView(R.id.dialog_learn_more_link)
    TextView dialogLearnMoreLink;

    @BindView(R.id.dialog_done_button)
    AppCompatButton dialogDoneButton;

    @BindView(R.id.dialog_care_credit_dont_show_checkbox)
    AppCompatCheckBox dontShowCheckBox;

	/**
	 * Set by resolveCareCreditType and later handed to the listener when Learn more is tapped.
	 */
	private EducationContent careCreditType = EducationContent.CARE_CREDIT_DEFAULT;

	/**
	 * Set by the done button so that onDestroy does not report a second dismissal.
	 */
	private boolean done = false;

	/**
	 * Picks the care credit content matching the appointment reason
	 */
	private EducationContent resolveCareCreditType(String apptReason) {

		// Resets first so that a repeated call never keeps an earlier choice.
		careCreditType = EducationContent.CARE_CREDIT_DEFAULT;

		if(apptReason == null) return careCreditType;

		if(apptReason.isEmpty()) return careCreditType;

		// The checks run in order and later matches overwrite earlier ones. "Dental surgery" ends
		// as illness, injury and surgery content, while "annual exam, dental cleaning" ends as the
		// default.
		String lcase = apptReason.toLowerCase();

		if(lcase.contains("dental")) {
			careCreditType = EducationContent.CARE_CREDIT_DENTAL;
		}

		if(lcase.contains("sick pet exam") || lcase.contains("surgery")) {
			careCreditType = EducationContent.CARE_CREDIT_ILLNESS_INJURY_SURGERY;
		}

		if((lcase.contains("annual") && lcase.contains("exam")) || lcase.contains("vaccination") || (lcase.contains("new") && lcase.contains("visit"))) {
			careCreditType = EducationContent.CARE_CREDIT_DEFAULT;
		}

		return careCreditType;
	}


	/**
	 * A static dialog creator
	 * 
	 * @param whatsNext The appointment reason used to choose the care credit message
	 * @return A new instance of the dialog with the reason passed
	 */
	public static AppointmentSubmittedDialog newInstance(String whatsNext) {
		AppointmentSubmittedDialog dialog = new AppointmentSubmittedDialog();
		Bundle args = new Bundle();
		
		args.putString(messageArgKey, whatsNext);
		dialog.setArguments(args);
		return dialog;
	}

	/**
	 * Resets the Color of the Dialog Background for the Main Dialog
	 */
	// Ensure background is set back properly
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Makes the parent container of the dialog's view transparent. Any exception, such as when
		// there is no view yet, is caught and not rethrown.
		try {
			((View) requireView().getParent()).setBackgroundColor(Color.TRANSPARENT);
		} catch (Exception e) {

			k.a.a.a("onActivityCreated: unable to set background");

		}
	}

	/**
	 * Connect to the Listener for this Dialog
	 * 
	 * @param context The Context that the Dialog is shown in
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// Casts the host context to the listener. A host that does not implement it fails fast
			// with a RuntimeException at attach time.
			listener = (AppointmentSubmittedListener) context;

		} catch (ClassCastException e) {

			// The activity doesn't implement the interface, throw exception
			throw new RuntimeException(context.toString()
					+ " must implement AppointmentSubmittedDialog.ItemClickListener");
		}
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	    View callingView = inflater.inflate(R.layout.appointment_submitted_dialog, container, false);

        ButterKnife.bind(this, callingView);
		
		return callingView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Reports the dismissal here only when the done button has not already done so, passing
		// whether the checkbox is ticked.
		if (listener != null && !done) {

			listener.onDismissed(dontShowCheckBox != null && dontShowCheckBox.isChecked());
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropping the listener keeps later callbacks from reaching a detached host.
		listener = null;
	}

    @OnClick(R.id.dialog_done_button)
    void onDialogDoneButtonClicked() {

	    // Set before notifying so that the later onDestroy skips its own onDismissed call.
	    done = true;

        if( listener != null) {
            listener.onDismissed(dontShowCheckBox != null && dontShowCheckBox.isChecked());
        }

		// Any exception from dismiss is caught, so the click handler does not crash.
		try {
			dismiss();

		} catch (Exception e) {

		    k.a.a.a("onDialogDoneButtonClicked: dismissed dialog error: "  + e.getMessage());

		}
    }

	@OnClick(R.id.dialog_learn_more_link)
	void onDialogLearnMoreLinkClicked() {

		try {
			// Dismisses before notifying the listener. The analytics event is logged only while
			// the fragment still has a context.
			dismiss();
			if (getContext() != null) {
				AnalyticsTracker.logEvent("cc_Tap_LearnMore","", "");
			}
		} catch (Exception e) {

			k.a.a.a("onDialogLearnMoreLinkClicked: dismissed dialog error: "  + e.getMessage());

		}

		// The listener receives the checkbox state and the content chosen in onViewCreated.
		if (listener != null) {

			listener.onLearnMoreClicked(dontShowCheckBox != null && dontShowCheckBox.isChecked(), careCreditType);
		}
	}
	
	/**
	 * Creates the Main Window for this Dialog
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstance) {
		Dialog dialog = super.onCreateDialog(savedInstance);
		Window window = dialog.getWindow();

		if (window != null) {

			// A window feature must be requested before content is set, so the title is removed
			// here as the dialog is created.
			window.requestFeature(Window.FEATURE_NO_TITLE);
		}

		return dialog;
	}

	@Override
	public void onResume() {

		super.onResume();
        Dialog dialog = this.getDialog();

		if (dialog == null) return;

		Window window = dialog.getWindow();

		if (window == null) return;

		// Applied on every resume, so the animation, centering and transparent window background
		// hold each time the dialog comes back.
		window.getAttributes().windowAnimations = R.style.DialogAnimation;
		window.setGravity(Gravity.CENTER);
		window.setBackgroundDrawableResource(android.R.color.transparent);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final Bundle args = getArguments();
		// Expects arguments set by newInstance. Without them, args is null and this line throws.
		final String message = args.getString(messageArgKey);

		EducationContent type = resolveCareCreditType(message);

		if (dialogCareCreditMessage != null) {

			dialogCareCreditMessage.setText(type.getTagline());
		}
	}

	/**
	 * The Interface for the Dialog
	 */
	public interface AppointmentSubmittedListener {

		/**
		 * The flag passed is whether the dont-show checkbox is ticked.
		 */
		void onDismissed(boolean countInActive);

		void onLearnMoreClicked(boolean countInActive, EducationContent careCreditType);
	}
}
