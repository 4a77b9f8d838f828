/*
 * Wraps a layout whose LinearLayout root has no bound children, offering only bind and getRoot.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

public final class LinearRootBinding {
  private final LinearLayout rootView;

  private LinearRootBinding(LinearLayout rootView) {
    this.rootView = rootView;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static LinearRootBinding bind(View rootView) {
    // A null root fails here with the parameter name; a non-null view of another type throws
    // ClassCastException at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new LinearRootBinding((LinearLayout) rootView);
  }
}
