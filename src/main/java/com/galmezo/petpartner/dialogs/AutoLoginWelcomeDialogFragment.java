/*
 * Shows a non-cancellable welcome dialog after automatic login and greets the user by first name.
 * When the user came from a referring place, it names that place and adds help text with linked
 * web addresses, emails, and terms and privacy pages. newInstance packs the names into arguments,
 * onCreate reads them back, onCreateView fills in the texts, and onResume sizes the window to 95%
 * of the display width. The dismiss button records in preferences that the welcome was shown, and
 * it closes the dialog only once that flag reads back as true.
 */
package com.galmezo.petpartner.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.models.User;
import com.galmezo.petpartner.utils.AppPreferences;

/**
 * Dialog to display a welcome message to user on auto login
 *
 */
public class AutoLoginWelcomeDialogFragment extends DialogFragment {

    private String firstName;
    private String referringProviderName;
    private TextView welcomeText;
    private TextView referringProviderText;
    private TextView descriptionText;
    private Button dismissButton;

    /**
     * Writes the shown flag first and dismisses only if it reads back true, so a write that does
     * not stick leaves the dialog open.
     */
    private void onDismissClicked(View view) {

        AppPreferences.setWelcomeDialogShown(this.getContext(), true);

        if (AppPreferences.isWelcomeDialogShown(this.getContext())) {

            this.dismiss();
        }
    }

    public static AutoLoginWelcomeDialogFragment newInstance(User user) {
        // A null user gives a null fragment, so callers must check the result before showing it.
        if (user == null) return null;
        AutoLoginWelcomeDialogFragment autoLoginWelcomeDialogFragment = new AutoLoginWelcomeDialogFragment();
        Bundle args = new Bundle();
        args.putString("firstName", user.firstName);
        // The referring name is stored only when it is non-empty. An absent key reads back as
        // null, which selects the generic text in onCreateView.
        if(user.sourcePlaceName != null && !user.sourcePlaceName.equals("")) {
            args.putString("referringProviderName", user.sourcePlaceName);
        }
        autoLoginWelcomeDialogFragment.setArguments(args);
        return autoLoginWelcomeDialogFragment;
    }

    private void setupHelpTextLinks(View v) {
        TextView helpTextView = v.findViewById(R.id.autologin_help_text);

        // Returns quietly when the layout lacks the help text view.
        if (helpTextView == null) {
            return;
        }

        // Setup the Linkification of web links and email addresses
        int autoLinkMask = Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES;

        Linkify.addLinks(helpTextView, autoLinkMask);

        // The link movement method makes both the linkified addresses and the clickable spans
        // below respond to taps.
        helpTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // Setup the Terms of Use Link
        final int linkColor = getResources().getColor(R.color.main_cta);

        // Each span opens its page through ACTION_VIEW and draws in the main call-to-action color.
        ClickableSpan termsOfUse = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Uri uri = Uri.parse("https://vetcare.example/terms-of-use/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);

                ds.setColor(linkColor);
            }
        };

        // Setup the Privacy Policy link
        ClickableSpan privacyPolicy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Uri uri = Uri.parse("https://vetcare.example/privacy-policy/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);

                ds.setColor(linkColor);
            }
        };

        SpannableStringBuilder builder;
        // The string resource must contain both "Terms of Use" and "Privacy Policy". Otherwise
        // indexOf returns -1 and setSpan rejects the range.
        String termsAndPolicy = getResources().getString(R.string.autologin_welcome_tou_text);

        builder = new SpannableStringBuilder(termsAndPolicy);

        // For example, in "Read our Terms of Use" the phrase starts at 9, so the span covers 9 up
        // to 21.
        builder.setSpan(termsOfUse, termsAndPolicy.indexOf("Terms of Use"), termsAndPolicy.indexOf("Terms of Use") + "Terms of Use".length(), android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.setSpan(privacyPolicy, termsAndPolicy.indexOf("Privacy Policy"), termsAndPolicy.indexOf("Privacy Policy") + "Privacy Policy".length(), android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Linkify runs again on the builder because the setText below replaces the text that was
        // linkified earlier.
        Linkify.addLinks(builder, autoLinkMask);

        helpTextView.setText(builder, TextView.BufferType.SPANNABLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = this.getArguments();
        // Without arguments the dialog dismisses itself, and both names stay null.
        if (args == null) {
            dismiss();
        } else {
            this.firstName = args.getString("firstName");
            this.referringProviderName = args.getString("referringProviderName");
        }

        // Not cancellable, so back presses do not close the dialog.
        this.setCancelable(false);

        // The dialog may not exist yet during onCreate, hence the null check.
        final Dialog dialog = this.getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.autologin_welcome_dialog, container, false);
        this.welcomeText = rootView.findViewById(R.id.autologin_user_welcome_text);
        this.referringProviderText = rootView.findViewById(R.id.autologin_referring_provider_text);
        this.descriptionText = rootView.findViewById(R.id.autologin_dialog_description_text);
        this.dismissButton = rootView.findViewById(R.id.autologin_dismiss_button);
        // A null first name formats as "Hello null!".
        this.welcomeText.setText(String.format("Hello %s!", this.firstName));
        // Without a referring place, generic getting-started texts fill the provider line and the
        // description, and the help links are not set up.
        if(this.referringProviderName == null || this.referringProviderName.equals("")) {
            this.referringProviderText.setText("Let's get started by adding your pets.");
            this.descriptionText.setText("Please complete their profile and add a photo for them so we can match a name to a face.");
        } else {
            this.referringProviderText.setText(String.format("%s", this.referringProviderName));
            setupHelpTextLinks(rootView);
        }
        this.dismissButton.setOnClickListener(v -> onDismissClicked(v));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();

        // Setting the Width of the Dialog
        Point size = new Point();
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);

        // For example, a 1080-pixel-wide display gives a 1026-pixel dialog; the cast drops any
        // fraction.
        int width = (int) (size.x * 0.95);

        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
    }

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
}
