/*
 * A grey round button that cannot be checked. It inflates a layout with an icon and a label, binds
 * both views with ButterKnife, then applies the rb_text and rb_icon attributes from XML. A missing
 * icon hides the icon view, and the label colour is set to the dark grey resource in every case.
 */
package com.galmezo.petpartner.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmezo.petpartner.R;

public class RoundButton extends LinearLayout {
    @BindView(R.id.button_icon)
    ImageView iconImageView;
    @BindView(R.id.button_name)
    TextView nameTextView;

    private int iconResId;
    private String labelText;

    public RoundButton(Context context) {
        // Passes null attributes, so no text or icon is read and the icon view ends up hidden.
        this(context, null);
    }

    public RoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        View.inflate(getContext(), R.layout.custom_filter_button_grey, this);
        // Binding must come after inflation, because the bound ids live in the inflated layout.
        ButterKnife.bind(this);

        // -1 marks a missing icon.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RoundButton, 0, 0);
        try {
            labelText = a.getString(R.styleable.RoundButton_rb_text);
            iconResId = a.getResourceId(R.styleable.RoundButton_rb_icon, -1);
        } finally {
            a.recycle();
        }

        updateView();
    }

    private void updateView() {
        if (iconResId != -1) {
            if (iconImageView != null) {
                iconImageView.setImageResource(iconResId);
            }
        } else {
            if (iconImageView != null) {
                iconImageView.setVisibility(GONE);
            }
        }
        // A null or empty label leaves whatever text the layout already has.
        if (labelText != null && !labelText.isEmpty()) {
            if (nameTextView != null) {
                nameTextView.setText(labelText);
            }
        }
        if (nameTextView != null) {
            nameTextView.setTextColor(getResources().getColor(R.color.grey_dark_2));
        }
    }
}
