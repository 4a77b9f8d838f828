// Stand-in for the Amplify rating prompt library (com.github.pellafen.amplify); see
// tracking.Amplify. The steps of the prompt flow shown by prompt.DefaultLayoutPromptView.
package com.github.pellafen.amplify.tracking;

import com.github.pellafen.amplify.tracking.interfaces.IEvent;

public enum PromptViewEvent implements IEvent {
    PROMPT_SHOWN,
    USER_GAVE_POSITIVE_FEEDBACK,
    USER_GAVE_NEGATIVE_FEEDBACK,
    USER_GAVE_RATING,
    USER_DECLINED_RATING,
    USER_GAVE_CRITICAL_FEEDBACK,
    USER_DECLINED_CRITICAL_FEEDBACK,
    THANKS_SHOWN,
    PROMPT_DISMISSED
}
