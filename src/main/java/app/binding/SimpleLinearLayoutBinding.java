/*
 * Wraps a layout whose LinearLayout root has no bound children, exposing that root as rootLayout.
 * Instances are created only through bind.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

public final class SimpleLinearLayoutBinding {
  private final LinearLayout rootView;

  public final LinearLayout rootLayout;

  private SimpleLinearLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout rootLayout) {
    this.rootView = rootView;
    this.rootLayout = rootLayout;
  }

  @NonNull
  public static SimpleLinearLayoutBinding bind(@NonNull View rootView) {
    // bind looks up no children, so this null check and the cast below are its only validation. A
    // non-LinearLayout root raises ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    LinearLayout rootLayout = (LinearLayout) rootView;

    return new SimpleLinearLayoutBinding((LinearLayout) rootView, rootLayout);
  }
}
