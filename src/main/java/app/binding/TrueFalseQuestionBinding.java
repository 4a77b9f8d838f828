/*
 * Binds a true or false question layout: question and hint text views and two AppCompatButton
 * instances, each with its own RelativeLayout wrapper. There is no inflate method, so callers pass
 * an existing tree whose root is a LinearLayout to bind. bind looks up all six children and throws
 * naming the first one absent.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class TrueFalseQuestionBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton falseButton;

  @NonNull
  public final RelativeLayout falseButtonView;

  @NonNull
  public final TextView hint;

  @NonNull
  public final TextView question;

  @NonNull
  public final AppCompatButton trueButton;

  @NonNull
  public final RelativeLayout trueButtonView;

  private TrueFalseQuestionBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton falseButton, @NonNull RelativeLayout falseButtonView,
      @NonNull TextView hint, @NonNull TextView question, @NonNull AppCompatButton trueButton,
      @NonNull RelativeLayout trueButtonView) {
    this.rootView = rootView;
    this.falseButton = falseButton;
    this.falseButtonView = falseButtonView;
    this.hint = hint;
    this.question = question;
    this.trueButton = trueButton;
    this.trueButtonView = trueButtonView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Both buttons and both wrappers are required. If trueButtonView is the only missing view, the
   * five earlier lookups succeed and id ends on R.id.trueButtonView.
   */
  @NonNull
  public static TrueFalseQuestionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.falseButton;
      AppCompatButton falseButton = ViewBindings.findChildViewById(rootView, id);
      if (falseButton == null) {
        break missingId;
      }

      id = R.id.falseButtonView;
      RelativeLayout falseButtonView = ViewBindings.findChildViewById(rootView, id);
      if (falseButtonView == null) {
        break missingId;
      }

      id = R.id.hint;
      TextView hint = ViewBindings.findChildViewById(rootView, id);
      if (hint == null) {
        break missingId;
      }

      id = R.id.question;
      TextView question = ViewBindings.findChildViewById(rootView, id);
      if (question == null) {
        break missingId;
      }

      id = R.id.trueButton;
      AppCompatButton trueButton = ViewBindings.findChildViewById(rootView, id);
      if (trueButton == null) {
        break missingId;
      }

      id = R.id.trueButtonView;
      RelativeLayout trueButtonView = ViewBindings.findChildViewById(rootView, id);
      if (trueButtonView == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; any other type throws ClassCastException after all
      // six children were found.
      return new TrueFalseQuestionBinding((LinearLayout) rootView, falseButton, falseButtonView,
          hint, question, trueButton, trueButtonView);
    }
    // getResourceName turns the int id into its readable package:id/entry form, so the failure
    // names a layout id rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
