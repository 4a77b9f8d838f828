/*
 * A reusable prompt panel with a title, a question, an image and positive and negative buttons,
 * built by inflating one layout into itself. Callers fill it through setters: the texts, the
 * positive button's background, the image, the panel's background colour, and one Runnable per
 * button that runs on click. The drawable and colour setters choose the platform call by API level
 * and fall back to the older Resources methods on devices below Lollipop or Marshmallow.
 */
package com.galmezo.petpartner.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmezo.petpartner.R;

public class PromptActionView extends RelativeLayout {

    private Context context;
    private View rootView;

    private TextView titleView;
    private TextView questionView;
    private Button positiveButton;
    private Button negativeButton;
    private Runnable positiveCallback;
    private Runnable negativeCallback;
    private RelativeLayout container;
    private ImageView actionImage;

    public PromptActionView(Context context) {
        super(context);
        initViews(context);
    }

    public PromptActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);

    }

    public PromptActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * All three constructors end here. The lookups need the layout attached to this view (the
     * third argument, true), and every setter relies on these fields being set.
     */
    private void initViews(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.view_prompt_action, this, true);
        titleView = findViewById(R.id.prompt_title);
        questionView = findViewById(R.id.prompt_question);
        positiveButton = findViewById(R.id.prompt_positive_button);
        negativeButton = findViewById(R.id.prompt_negative_button);
        actionImage = findViewById(R.id.prompt_action_drawable);
        container = findViewById(R.id.prompt_container);
    }

    public void setNegativeButtonCallback(Runnable callback) {
        negativeCallback = callback;
        // The listener runs whatever callback the field holds at click time, so calling this again
        // just swaps the action.
        negativeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                negativeCallback.run();
            }
        });

    }

    public void setNegativeButtonText(String text) {
        negativeButton.setText(text);
    }

    public void setPositiveButtonCallback(Runnable callback) {
        positiveCallback = callback;
        // Works like the negative button: the latest callback passed in is the one that runs.
        positiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                positiveCallback.run();
            }
        });
    }

    /**
     * Loads the drawable by resource id and sets it as the button's background, replacing any
     * background from the layout. Context.getDrawable exists from API 21 and View.setBackground
     * from API 16, hence the two checks.
     */
    public void setPositiveButtonDrawable(int resourceId) {
        Drawable drawable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                getContext().getDrawable(resourceId) :
                getContext().getResources().getDrawable(resourceId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            positiveButton.setBackground(drawable);
        } else {
            positiveButton.setBackgroundDrawable(drawable);
        }
    }

    public void setPositiveButtonText(String text) {
        positiveButton.setText(text);
    }

    /**
     * Sets the image as the ImageView's background, not its source, using the same API checks as
     * the button drawable.
     */
    public void setPromptActionImageDrawable(int resourceId) {
        Drawable drawable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                getContext().getDrawable(resourceId) :
                getContext().getResources().getDrawable(resourceId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            actionImage.setBackground(drawable);
        } else {
            actionImage.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Takes a colour resource id, not a colour value. It resolves the id, using Context.getColor
     * from API 23, and paints the whole container with it.
     */
    public void setPromptColor(int resourceId) {
        int color = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                getContext().getColor(resourceId) :
                getContext().getResources().getColor(resourceId);
        container.setBackgroundColor(color);
    }

    public void setQuestion(String text) {
        questionView.setText(text);
    }

    public void setTitle(String text) {
        titleView.setText(text);
    }
}
