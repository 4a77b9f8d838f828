/*
 * Binds a RoundCheckableButton's icon and name views by id through Butter Knife and routes clicks
 * on the filter_button view to onViewClicked using a debouncing listener. The filter view is kept
 * in a field so that unbind can detach its listener after nulling the target fields.
 */
package com.galmezo.petpartner.view.custom;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmezo.petpartner.R;

public class RoundCheckableButton_ViewBinding implements Unbinder {
  private RoundCheckableButton target;

  private View filterButton;

  public RoundCheckableButton_ViewBinding(RoundCheckableButton target, View source) {
    this.target = target;

    target.iconImageView = Utils.findRequiredViewAsType(source, R.id.button_icon, "field 'iconImageView'", ImageView.class);
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.button_name, "field 'nameTextView'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.filter_button, "method 'onViewClicked'");
    filterButton = view;
    // DebouncingOnClickListener ignores clicks that follow too closely, so rapid taps call
    // onViewClicked once.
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
    // Calling unbind twice throws because target was cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iconImageView = null;
    target.nameTextView = null;

    filterButton.setOnClickListener(null);
    filterButton = null;
  }
}
