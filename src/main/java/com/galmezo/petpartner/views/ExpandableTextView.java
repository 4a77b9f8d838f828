package com.galmezo.petpartner.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.utils.AnalyticsTracker;

/**
 * Shows at most COLLAPSED_LINES lines ending in " ... show more", and toggles to the full text on
 * click. Only the constructors that take attrs register the layout observer, so a view built with
 * just a Context never collapses.
 */
public class ExpandableTextView extends AppCompatTextView {

    private boolean expanded = false;
    /**
     * Minimum amount of lines to show
     */
    private final int COLLAPSED_LINES = 3;
    private ObjectAnimator collapseAnimator;

    private String originalText = "";

    /**************************************
     Constructors
     **************************************/
    public ExpandableTextView(Context context) {
        super(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        observeLayout();
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        observeLayout();
    }

    /**
     * This method is used to animate the transition of maxLines property for this TextView.
     */
    private void animateMaxLines() {
        int expandingValue;
        int maxLines = getMaxLines();

        // Direction is chosen from the current maxLines. It expands when the limit equals
        // COLLAPSED_LINES and collapses otherwise.
        if (maxLines == COLLAPSED_LINES) {
            // The target is read after showFullText has set the full text, so the count covers
            // every line of originalText.
            expandingValue = getLineCount();
        } else {
            expandingValue = COLLAPSED_LINES;
        }

        // The "maxLines" property is animated through setMaxLines, which the animator looks up by
        // name.
        this.collapseAnimator = ObjectAnimator.ofInt(this, "maxLines", expandingValue);
        this.collapseAnimator.setDuration(40);
        this.collapseAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The state flips only when the animation ends. onTextClicked ignores clicks while
                // it runs, so expanded and maxLines stay in step.
                expanded = !expanded;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        this.collapseAnimator.start();
    }

    /**
     * This method is invoked when the TextView is clicked.
     */
    private void onTextClicked(final View view) {
        if ((collapseAnimator != null) && collapseAnimator.isRunning())
            return;
        int viewId = getId();
        // The label is based on the state before this click toggles it.
        String expandOrCollapse = expanded ? "collapse" : "expand";
        String fieldName = "";
        // For any other view id, fieldName stays empty, so the tracked label starts with a space.
        if (viewId == R.id.user_notes_textview) {
            fieldName = "user notes";
        } else if (viewId == R.id.provider_notes_textview) {
            fieldName = "provider notes";
        }

        // To expand this Textview, which has been collapsed, we first set the text to
        // originalText so that getLineCount() will return us the correct number of lines.
        if (!expanded) {
            showFullText();
            animateMaxLines();
        } else {
            animateMaxLines();
            showTruncatedText();
        }
        AnalyticsTracker.track(getContext(), "Appointment History Details", "Selection", fieldName + " " + expandOrCollapse);
    }

    private void showFullText() {
        SpannableStringBuilder builder = new SpannableStringBuilder(originalText);
        builder.setSpan(builder, builder.length(), builder.length(), 0);
        setText(builder, TextView.BufferType.SPANNABLE);
    }

    private void showTruncatedText() {
        // This is the character offset where the last collapsed line ends. It needs a layout,
        // which exists once the first global layout or a click has happened.
        int endIndex = getLayout().getLineEnd(COLLAPSED_LINES - 1);

        // Cuts 15 characters so the 14-character suffix fits on the last line. Example: a line end
        // of 120 keeps 105 characters, for a length of 119. A line end below 15 keeps no
        // characters before the suffix.
        String displayedText = originalText.substring(0, Math.max(0, endIndex - 15)) + " ... show more";
        SpannableStringBuilder builder = new SpannableStringBuilder(displayedText);
        int mainColor = ContextCompat.getColor(getContext(), R.color.main_cta);
        ForegroundColorSpan clickableColor = new ForegroundColorSpan(mainColor);
        // link spans the whole suffix, " ... show more" (14 characters). orange covers only "show
        // more" (9).
        int link = displayedText.length() - 14;
        int orange = displayedText.length() - 9;

        builder.setSpan(clickableColor, orange, displayedText.length(), 0);
        builder.setSpan(builder, link, displayedText.length(), 0);

        setText(builder, TextView.BufferType.SPANNABLE);
    }

    private void updateCollapsedState() {
        // If the line count is COLLAPSED_LINES lines or less, we display the text as it.
        if (getLineCount() <= COLLAPSED_LINES) {
            setText(originalText);
        } else {
            showTruncatedText();
            // set OnClickListener
            setOnClickListener(this::onTextClicked);
        }

    }

    public void observeLayout() {

        ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                originalText = getText().toString();
                if (!TextUtils.isEmpty(originalText)) {
                    setMaxLines(COLLAPSED_LINES);
                    // The listener is removed before updateCollapsedState calls setText. The next
                    // layout would otherwise capture the truncated text as originalText.
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    updateCollapsedState();

                }
            }
        });

    }



}
