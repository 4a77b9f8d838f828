// Stand-in for the Amplify rating prompt library (com.github.pellafen.amplify), which is published
// on no registry this build reaches. Amplify decides whether the rating prompt is shown: it is
// shown until the user has finished it once (rated, gave feedback, or declined), which is kept in
// the app's preferences; after that promptIfReady hides the view.
package com.github.pellafen.amplify.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.github.pellafen.amplify.prompt.DefaultLayoutPromptView;

public final class Amplify {

    private static final String PREFERENCES = "amplify_prompt";
    private static final String KEY_FINISHED = "prompt_finished";

    private static Amplify sharedInstance;

    private Amplify() {
    }

    public static synchronized Amplify getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new Amplify();
        }
        return sharedInstance;
    }

    public void promptIfReady(DefaultLayoutPromptView promptView) {
        final SharedPreferences preferences = promptView.getContext().getApplicationContext()
                .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (preferences.getBoolean(KEY_FINISHED, false)) {
            promptView.setVisibility(View.GONE);
            return;
        }
        promptView.addPromptEventListener(event -> {
            if (event == PromptViewEvent.USER_GAVE_RATING
                    || event == PromptViewEvent.USER_DECLINED_RATING
                    || event == PromptViewEvent.USER_GAVE_CRITICAL_FEEDBACK
                    || event == PromptViewEvent.USER_DECLINED_CRITICAL_FEEDBACK) {
                preferences.edit().putBoolean(KEY_FINISHED, true).apply();
            }
        });
        promptView.show();
    }
}
