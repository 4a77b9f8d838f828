/*
 * A round filter button that switches between checked and unchecked and shows the state in its
 * label colour, its icon and its background drawable. After inflating and binding, it reads
 * rcb_text, rcb_icon and rcb_iconChecked. A tap on the inner filter_button toggles the state and
 * then notifies the listener stored by setOnClickListener. The state is also exposed to drawables
 * through state_checked, so a state-list background can change with it.
 */
package com.galmezo.petpartner.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmezo.petpartner.R;

public class RoundCheckableButton extends LinearLayout implements Checkable, View.OnClickListener {
    @BindView(R.id.button_icon)
    ImageView iconImageView;
    @BindView(R.id.button_name)
    TextView nameTextView;

    private int iconResId;
    private int checkedIconResId;
    private String label;
    private boolean checked;
    private OnClickListener clickListener;

    /**
     * Added to the drawable state while checked, so selectors keyed on state_checked match.
     */
    private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

    public RoundCheckableButton(Context context) {
        this(context, null);
    }

    public RoundCheckableButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        View.inflate(getContext(), R.layout.custom_filter_button, this);
        ButterKnife.bind(this);

        // -1 marks a missing resource.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RoundCheckableButton, 0, 0);
        try {
            label = a.getString(R.styleable.RoundCheckableButton_rcb_text);
            iconResId = a.getResourceId(R.styleable.RoundCheckableButton_rcb_icon, -1);
            checkedIconResId = a.getResourceId(R.styleable.RoundCheckableButton_rcb_iconChecked, -1);
        } finally {
            a.recycle();
        }

        updateViews();
    }

    /**
     * Sets only the label and the unchecked icon; the text colour and the checked icon are first
     * applied by setChecked.
     */
    private void updateViews() {
        if (iconResId != -1) {
            if (iconImageView != null) {
                iconImageView.setImageResource(iconResId);
            }
        } else {
            if (iconImageView != null) {
                iconImageView.setVisibility(GONE);
            }
        }
        if (label != null && !label.isEmpty()) {
            if (nameTextView != null) {
                nameTextView.setText(label);
            }
        }
    }

    private void updateIcon() {
        if (iconImageView == null) {
            return;
        }
        // Without a checked icon the icon is never swapped and keeps the one set in updateViews.
        if (checkedIconResId == -1) {
            return;
        }
        iconImageView.setImageResource(isChecked() ? checkedIconResId : iconResId);
    }

    private void updateTextColor() {
        if (nameTextView != null) {
            nameTextView.setTextColor(isChecked() ? getResources().getColor(R.color.white_color) : getResources().getColor(R.color.default_grey_text));
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Passes the current state to the background so a state-list drawable picks the matching
        // item, then redraws the view.
        Drawable drawable = getBackground();
        if (drawable != null) {
            drawable.setState(getDrawableState());
            invalidate();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so mergeDrawableStates has room to add state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    /**
     * Bound to the inner filter_button. It toggles first so the listener sees the new isChecked
     * value.
     */
    @OnClick(R.id.filter_button)
    public void onViewClicked() {
        toggle();
        if (clickListener != null) {
            clickListener.onClick(this);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
        }
        // Even when the value did not change, the colour, icon and drawable state are applied
        // again.
        updateTextColor();
        updateIcon();
        refreshDrawableState();
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        clickListener = onClickListener;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
        refreshDrawableState();
    }
}
