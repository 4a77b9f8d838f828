// Stand-in for the Google Places SDK for Android (com.google.android.libraries.places:places).
// The only versions served here (6.0.2, 6.1.0) need Kotlin 2.4 and Compose 1.10, newer than this
// build pins, so the classes the app calls are re-done here. Places answers come from Google's
// Places service, which this build does not reach: every request fails with an ApiException
// (CommonStatusCodes.API_NOT_CONNECTED), which the app handles on its failure path.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import androidx.annotation.Nullable;

public final class AutocompletePrediction {

    private final String placeId;
    private final String fullText;
    /** Start and end offsets of the parts of fullText that match the query. */
    private final int[][] matches;

    AutocompletePrediction(String placeId, String fullText, int[][] matches) {
        this.placeId = placeId;
        this.fullText = fullText;
        this.matches = matches;
    }

    public String getPlaceId() {
        return placeId;
    }

    /** The full description, with matchStyle applied to the parts that match the query. */
    public SpannableString getFullText(@Nullable CharacterStyle matchStyle) {
        SpannableString text = new SpannableString(fullText);
        if (matchStyle != null) {
            for (int[] match : matches) {
                text.setSpan(CharacterStyle.wrap(matchStyle), match[0], match[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }

    /** The place's name: fullText up to its first ", ", styled as in getFullText. */
    public SpannableString getPrimaryText(@Nullable CharacterStyle matchStyle) {
        int comma = fullText.indexOf(", ");
        return comma < 0 ? getFullText(matchStyle) : (SpannableString) getFullText(matchStyle).subSequence(0, comma);
    }

    /** The rest of fullText after the place's name (its address), or "" when there is none. */
    public SpannableString getSecondaryText(@Nullable CharacterStyle matchStyle) {
        int comma = fullText.indexOf(", ");
        return comma < 0 ? new SpannableString("") : (SpannableString) getFullText(matchStyle).subSequence(comma + 2, fullText.length());
    }
}
