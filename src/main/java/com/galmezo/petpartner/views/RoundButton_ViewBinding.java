/*
 * Connects RoundButton's two annotated fields to views in its inflated layout and disconnects them
 * again. The constructor looks up the icon and name views by id and type and fails if either is
 * missing; unbind clears both fields and may run only once.
 */
package com.galmezo.petpartner.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmezo.petpartner.R;

public class RoundButton_ViewBinding implements Unbinder {
    private RoundButton target;

    public RoundButton_ViewBinding(RoundButton target, View source) {
        this.target = target;

        target.iconImageView = Utils.findRequiredViewAsType(source, R.id.button_icon, "field 'iconImageView'", ImageView.class);
        target.nameTextView = Utils.findRequiredViewAsType(source, R.id.button_name, "field 'nameTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        RoundButton target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iconImageView = null;
        target.nameTextView = null;
    }
}
