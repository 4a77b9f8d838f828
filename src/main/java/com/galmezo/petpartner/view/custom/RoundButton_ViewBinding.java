/*
 * Binds a RoundButton's icon ImageView and name TextView through Butter Knife by looking them up
 * by id in the source view; unbind clears both fields and its own target reference.
 */
package com.galmezo.petpartner.view.custom;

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
    // A second unbind fails fast because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iconImageView = null;
    target.nameTextView = null;
  }
}
