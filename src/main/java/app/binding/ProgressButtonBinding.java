/*
 * Binds a button layout that other layouts embed, such as the save button in
 * FragmentEditPetChipsTagsBinding. It holds two LinearLayouts named button and button2, two name
 * texts, a container and two circular progress indicators. It is built only by bind on an existing
 * view. bind checks seven children and exposes the LinearLayout root through both getRoot and
 * rootLayout.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.galmezo.petpartner.R;

public final class ProgressButtonBinding {
  private final LinearLayout rootView;

  public final LinearLayout button;

  public final LinearLayout button2;

  public final CircularProgressIndicator button2ProgressBar;

  public final TextView buttonName;

  public final TextView buttonName2;

  public final LinearLayout ctaContainer;

  /**
   * The same object as rootView; bind passes one cast result for both.
   */
  public final LinearLayout rootLayout;

  public final CircularProgressIndicator editPetButtonProgressBar;

  private ProgressButtonBinding(LinearLayout rootView, LinearLayout button, LinearLayout button2,
      CircularProgressIndicator button2ProgressBar, TextView buttonName, TextView buttonName2,
      LinearLayout ctaContainer, LinearLayout rootLayout,
      CircularProgressIndicator editPetButtonProgressBar) {
    this.rootView = rootView;
    this.button = button;
    this.button2 = button2;
    this.button2ProgressBar = button2ProgressBar;
    this.buttonName = buttonName;
    this.buttonName2 = buttonName2;
    this.ctaContainer = ctaContainer;
    this.rootLayout = rootLayout;
    this.editPetButtonProgressBar = editPetButtonProgressBar;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Checks run in field order with id set first each time, so the message names the first absent
   * child. The cast to LinearLayout happens before editPetButtonProgressBar is checked, so a root
   * of another type throws ClassCastException even if that indicator is absent.
   */
  public static ProgressButtonBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.button;
      LinearLayout button = ViewBindings.findChildViewById(rootView, R.id.button);
      if (button == null) {
        break missingId;
      }

      id = R.id.button2;
      LinearLayout button2 = ViewBindings.findChildViewById(rootView, R.id.button2);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.button2ProgressBar;
      CircularProgressIndicator button2ProgressBar = ViewBindings.findChildViewById(rootView, R.id.button2ProgressBar);
      if (button2ProgressBar == null) {
        break missingId;
      }

      id = R.id.buttonName;
      TextView buttonName = ViewBindings.findChildViewById(rootView, R.id.buttonName);
      if (buttonName == null) {
        break missingId;
      }

      id = R.id.buttonName2;
      TextView buttonName2 = ViewBindings.findChildViewById(rootView, R.id.buttonName2);
      if (buttonName2 == null) {
        break missingId;
      }

      id = R.id.ctaContainer;
      LinearLayout ctaContainer = ViewBindings.findChildViewById(rootView, R.id.ctaContainer);
      if (ctaContainer == null) {
        break missingId;
      }

      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.editPetButtonProgressBar;
      CircularProgressIndicator editPetButtonProgressBar = ViewBindings.findChildViewById(rootView, R.id.editPetButtonProgressBar);
      if (editPetButtonProgressBar == null) {
        break missingId;
      }

      return new ProgressButtonBinding(rootLayout, button, button2, button2ProgressBar, buttonName,
          buttonName2, ctaContainer, rootLayout, editPetButtonProgressBar);
    }
    // When this runs inside FragmentEditPetChipsTagsBinding.bind, the exception passes through
    // that method unchanged. The message therefore names a child of the button, not the button
    // view itself.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
