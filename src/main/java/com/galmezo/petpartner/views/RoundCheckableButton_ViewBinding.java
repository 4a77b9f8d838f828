/*
 * Connects RoundCheckableButton's icon and name fields and its onViewClicked handler to views in
 * the inflated layout, and undoes that wiring in unbind. Each view is looked up by id and must
 * exist.
 */
package com.galmezo.petpartner.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmezo.petpartner.R;

public class RoundCheckableButton_ViewBinding implements Unbinder {
    private RoundCheckableButton target;

    private View view;

    public RoundCheckableButton_ViewBinding(final RoundCheckableButton target, View source) {
        this.target = target;

        target.iconImageView = Utils.findRequiredViewAsType(source, R.id.button_icon, "field 'iconImageView'", ImageView.class);
        target.nameTextView = Utils.findRequiredViewAsType(source, R.id.button_name, "field 'nameTextView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.filter_button, "method 'onViewClicked'");
        // ButterKnife's debouncing listener drops rapid repeat clicks, so one tap toggles the
        // button only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind() {
        RoundCheckableButton target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target first makes a second unbind throw instead of running again.
        this.target = null;

        target.iconImageView = null;
        target.nameTextView = null;

        // Removing the click listener stops taps from reaching the button once it is unbound.
        view.setOnClickListener(null);
        view = null;
    }
}
