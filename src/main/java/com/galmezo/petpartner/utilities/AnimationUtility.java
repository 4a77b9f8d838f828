/*
 * Counts a TextView from one integer to another over a given duration, showing prefix, number and
 * postfix on each frame.
 */
package com.galmezo.petpartner.utilities;

import android.animation.ValueAnimator;
import android.widget.TextView;

import java.util.Locale;

public class AnimationUtility {

    /**
     * Animates the number shown in the text view from one value to another.
     */
    public static void incrementValueTextViewAnimation(
            final TextView textView,
            int oldValue,
            int newValue,
            long duration,
            final String prefixString,
            final String postfixString) {

        // ofInt gives a whole number on each frame, counting down as well as up when newValue is
        // smaller.
        ValueAnimator animator = ValueAnimator.ofInt(oldValue, newValue);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // "%,d" adds the default locale's grouping, so 12345 with prefix "$" reads
                // "$12,345" in English; the boxed value is parsed back through its string form.
                textView.setText(String.format(
                        Locale.getDefault(),
                        "%s%,d%s",
                        prefixString,
                        Integer.valueOf(animation.getAnimatedValue().toString()),
                        postfixString));
            }
        });
        animator.start();
    }
}
