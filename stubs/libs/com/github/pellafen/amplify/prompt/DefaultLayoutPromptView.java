// Stand-in for the Amplify rating prompt library (com.github.pellafen.amplify), which is published
// on no registry this build reaches; see tracking.Amplify. The prompt asks whether the user
// enjoys the app; a "yes" leads to a request to rate it on Google Play, a "no" to a request for
// feedback by email; either way it ends on a thank-you. Each step is reported to the listeners.
package com.github.pellafen.amplify.prompt;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.pellafen.amplify.tracking.PromptViewEvent;
import com.github.pellafen.amplify.tracking.interfaces.IEvent;
import com.github.pellafen.amplify.tracking.interfaces.IEventListener;
import com.github.pellafen.amplify.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class DefaultLayoutPromptView extends FrameLayout {

    private final List<IEventListener> listeners = new ArrayList<>();
    private final TextView question;
    private final Button positive;
    private final Button negative;

    public DefaultLayoutPromptView(Context context) {
        this(context, null);
    }

    public DefaultLayoutPromptView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes in attrs reach only FrameLayout, and the prompt texts below are fixed English,
     * whereas the library's view takes its questions and button labels from its own XML
     * attributes.
     */
    public DefaultLayoutPromptView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int padding = DisplayUtils.dpToPx(context, 16);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(padding, padding, padding, padding);
        question = new TextView(context);
        question.setGravity(Gravity.CENTER);
        content.addView(question);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER);
        negative = new Button(context);
        positive = new Button(context);
        buttons.addView(negative);
        buttons.addView(positive);
        content.addView(buttons);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    public void addPromptEventListener(IEventListener listener) {
        listeners.add(listener);
    }

    /** Starts the flow with the first question. */
    public void show() {
        setVisibility(VISIBLE);
        ask("Enjoying the app?", "Yes!", v -> {
            notify(PromptViewEvent.USER_GAVE_POSITIVE_FEEDBACK);
            askForRating();
        }, "Not really", v -> {
            notify(PromptViewEvent.USER_GAVE_NEGATIVE_FEEDBACK);
            askForFeedback();
        });
        notify(PromptViewEvent.PROMPT_SHOWN);
    }

    private void askForRating() {
        ask("Would you mind rating us on Google Play?", "Sure", v -> {
            notify(PromptViewEvent.USER_GAVE_RATING);
            openStorePage();
            thank();
        }, "No thanks", v -> {
            notify(PromptViewEvent.USER_DECLINED_RATING);
            dismiss();
        });
    }

    private void askForFeedback() {
        ask("Would you like to tell us how we can do better?", "Sure", v -> {
            notify(PromptViewEvent.USER_GAVE_CRITICAL_FEEDBACK);
            openFeedbackEmail();
            thank();
        }, "No thanks", v -> {
            notify(PromptViewEvent.USER_DECLINED_CRITICAL_FEEDBACK);
            dismiss();
        });
    }

    private void thank() {
        question.setText("Thanks for your feedback!");
        positive.setVisibility(GONE);
        negative.setVisibility(GONE);
        notify(PromptViewEvent.THANKS_SHOWN);
    }

    private void dismiss() {
        setVisibility(GONE);
        notify(PromptViewEvent.PROMPT_DISMISSED);
    }

    private void ask(String text, String yes, View.OnClickListener onYes, String no, View.OnClickListener onNo) {
        question.setText(text);
        positive.setText(yes);
        positive.setOnClickListener(onYes);
        positive.setVisibility(VISIBLE);
        negative.setText(no);
        negative.setOnClickListener(onNo);
        negative.setVisibility(VISIBLE);
    }

    private void openStorePage() {
        String packageName = getContext().getPackageName();
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getContext().startActivity(market);
        } catch (ActivityNotFoundException e) {
            startIfHandled(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    private void openFeedbackEmail() {
        startIfHandled(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, "Feedback"));
    }

    private void startIfHandled(Intent intent) {
        try {
            getContext().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException ignored) {
            // Nothing on the device handles it; the thank-you is shown all the same.
        }
    }

    private void notify(IEvent event) {
        for (IEventListener listener : new ArrayList<>(listeners)) {
            listener.notifyEventTriggered(event);
        }
    }
}
