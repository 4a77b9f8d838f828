/*
 * Holds typed references to a color picker made of a radio group and seven radio buttons (blue,
 * green, grey, pink, purple, red and yellow) under a LinearLayout root. bind is the only way to
 * get an instance. It takes an already inflated view, finds each child by id in a fixed order, and
 * either returns the bound set or throws on the first absent id.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class ColorSelectorBinding {
  /**
   * No accessor returns this field, but the public container field refers to the same object.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioButton blue;

  @NonNull
  public final RadioGroup colorRadioGroup;

  @NonNull
  public final RadioButton green;

  @NonNull
  public final RadioButton grey;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final RadioButton pink;

  @NonNull
  public final RadioButton purple;

  @NonNull
  public final RadioButton red;

  @NonNull
  public final RadioButton yellow;

  private ColorSelectorBinding(@NonNull LinearLayout rootView, @NonNull RadioButton blue,
      @NonNull RadioGroup colorRadioGroup, @NonNull RadioButton green, @NonNull RadioButton grey,
      @NonNull LinearLayout container, @NonNull RadioButton pink, @NonNull RadioButton purple,
      @NonNull RadioButton red, @NonNull RadioButton yellow) {
    this.rootView = rootView;
    this.blue = blue;
    this.colorRadioGroup = colorRadioGroup;
    this.green = green;
    this.grey = grey;
    this.container = container;
    this.pink = pink;
    this.purple = purple;
    this.red = red;
    this.yellow = yellow;
  }

  @NonNull
  public static ColorSelectorBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id still set.
    int id;
    // Lookups run in the order blue, colorRadioGroup, green, grey, pink, purple, red, yellow. When
    // several views are absent, the exception names the earliest one in that order.
    missingId: {
      id = R.id.blue;
      RadioButton blue = ViewBindings.findChildViewById(rootView, id);
      if (blue == null) {
        break missingId;
      }

      id = R.id.colorRadioGroup;
      RadioGroup colorRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (colorRadioGroup == null) {
        break missingId;
      }

      id = R.id.green;
      RadioButton green = ViewBindings.findChildViewById(rootView, id);
      if (green == null) {
        break missingId;
      }

      id = R.id.grey;
      RadioButton grey = ViewBindings.findChildViewById(rootView, id);
      if (grey == null) {
        break missingId;
      }

      // The root itself is cast rather than searched for, since findChildViewById only scans
      // descendants. A root that is not a LinearLayout throws ClassCastException here.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.pink;
      RadioButton pink = ViewBindings.findChildViewById(rootView, id);
      if (pink == null) {
        break missingId;
      }

      id = R.id.purple;
      RadioButton purple = ViewBindings.findChildViewById(rootView, id);
      if (purple == null) {
        break missingId;
      }

      id = R.id.red;
      RadioButton red = ViewBindings.findChildViewById(rootView, id);
      if (red == null) {
        break missingId;
      }

      id = R.id.yellow;
      RadioButton yellow = ViewBindings.findChildViewById(rootView, id);
      if (yellow == null) {
        break missingId;
      }

      return new ColorSelectorBinding((LinearLayout) rootView, blue, colorRadioGroup, green, grey,
          container, pink, purple, red, yellow);
    }
    // getResourceName turns the numeric id into its package:type/entry name. A missing pink button
    // therefore produces a message ending in the resource name of R.id.pink.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
