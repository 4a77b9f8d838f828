/*
 * Binds the fragment_create_todo layout, rooted in a CoordinatorLayout, which holds a reminder
 * form: name and type inputs with their labels and containers, a color picker, a pets list, a
 * continue control with text and progress indicator, a scroll view and a card. inflate builds the
 * detached tree and hands it to bind. bind runs sixteen child lookups in a fixed order, wraps the
 * colorPicker child in ColorSelectorBinding, casts the root partway through, and returns a binding
 * only when every lookup succeeds. Otherwise it throws a NullPointerException naming the first
 * absent id, and the views after it are never checked.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galmezo.petpartner.R;

public final class CreateTodoBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * A nested binding rather than a raw View; the color selector's own children are reached through
   * its fields.
   */
  @NonNull
  public final ColorSelectorBinding colorPicker;

  @NonNull
  public final LinearLayout continueButton;

  @NonNull
  public final TextView continueTextView;

  /**
   * Bound from the id createTodoNestedScrollView, so a search for the field name alone will not
   * find it in the layout.
   */
  @NonNull
  public final NestedScrollView createTodoScrollView;

  /**
   * Bound from the id editPetButtonProgressBar.
   */
  @NonNull
  public final CircularProgressIndicator editPetProgressBar;

  @NonNull
  public final CardView mainCardView;

  /**
   * The same object as the root returned by getRoot().
   */
  @NonNull
  public final CoordinatorLayout mainLayout;

  @NonNull
  public final RecyclerView petsRecyclerView;

  @NonNull
  public final LinearLayout petsTabUI;

  @NonNull
  public final LinearLayout reminderNameContainer;

  @NonNull
  public final TextInputEditText reminderNameEditText;

  @NonNull
  public final TextView reminderNameLabel;

  @NonNull
  public final TextInputLayout reminderNameTextInputLayout;

  /**
   * An AutoCompleteTextView, so text and suggestions are read from this field and not from
   * reminderTypeInputLayout.
   */
  @NonNull
  public final AutoCompleteTextView reminderType;

  @NonNull
  public final LinearLayout reminderTypeContainer;

  @NonNull
  public final TextInputLayout reminderTypeInputLayout;

  @NonNull
  public final TextView reminderTypeLabel;

  /**
   * Private, so every instance comes from bind, which passes only views it has already found; the
   * root appears twice, as rootView and as mainLayout.
   */
  private CreateTodoBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ColorSelectorBinding colorPicker, @NonNull LinearLayout continueButton,
      @NonNull TextView continueTextView, @NonNull NestedScrollView createTodoScrollView,
      @NonNull CircularProgressIndicator editPetProgressBar, @NonNull CardView mainCardView,
      @NonNull CoordinatorLayout mainLayout, @NonNull RecyclerView petsRecyclerView,
      @NonNull LinearLayout petsTabUI, @NonNull LinearLayout reminderNameContainer,
      @NonNull TextInputEditText reminderNameEditText, @NonNull TextView reminderNameLabel,
      @NonNull TextInputLayout reminderNameTextInputLayout,
      @NonNull AutoCompleteTextView reminderType, @NonNull LinearLayout reminderTypeContainer,
      @NonNull TextInputLayout reminderTypeInputLayout, @NonNull TextView reminderTypeLabel) {
    this.rootView = rootView;
    this.colorPicker = colorPicker;
    this.continueButton = continueButton;
    this.continueTextView = continueTextView;
    this.createTodoScrollView = createTodoScrollView;
    this.editPetProgressBar = editPetProgressBar;
    this.mainCardView = mainCardView;
    this.mainLayout = mainLayout;
    this.petsRecyclerView = petsRecyclerView;
    this.petsTabUI = petsTabUI;
    this.reminderNameContainer = reminderNameContainer;
    this.reminderNameEditText = reminderNameEditText;
    this.reminderNameLabel = reminderNameLabel;
    this.reminderNameTextInputLayout = reminderNameTextInputLayout;
    this.reminderType = reminderType;
    this.reminderTypeContainer = reminderTypeContainer;
    this.reminderTypeInputLayout = reminderTypeInputLayout;
    this.reminderTypeLabel = reminderTypeLabel;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CreateTodoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the new root and not the parent; addView below
    // attaches it when asked.
    View root = inflater.inflate(R.layout.fragment_create_todo, parent, false);
    if (attachToParent) {
      // A non-null parent is needed here when attachToParent is true, since addView is called on
      // it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreateTodoBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out so its id can be reported.
    int id;
    // A break from anywhere inside this block leaves id set to the lookup that failed, which the
    // error code after the block reports.
    missingId: {
      id = R.id.colorPicker;
      View colorPicker = ViewBindings.findChildViewById(rootView, id);
      if (colorPicker == null) {
        break missingId;
      }
      // If ColorSelectorBinding.bind throws, its exception propagates directly and bypasses this
      // method's own message.
      ColorSelectorBinding binding_colorPicker = ColorSelectorBinding.bind(colorPicker);

      id = R.id.continueButton;
      LinearLayout continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.continueTextView;
      TextView continueTextView = ViewBindings.findChildViewById(rootView, id);
      if (continueTextView == null) {
        break missingId;
      }

      id = R.id.createTodoNestedScrollView;
      NestedScrollView createTodoScrollView = ViewBindings.findChildViewById(rootView, id);
      if (createTodoScrollView == null) {
        break missingId;
      }

      id = R.id.editPetButtonProgressBar;
      CircularProgressIndicator editPetProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (editPetProgressBar == null) {
        break missingId;
      }

      id = R.id.mainCardView;
      CardView mainCardView = ViewBindings.findChildViewById(rootView, id);
      if (mainCardView == null) {
        break missingId;
      }

      // The cast sits between lookups, so a wrong root type raises ClassCastException only after
      // the first six children were found; a missing earlier child is reported first.
      CoordinatorLayout mainLayout = (CoordinatorLayout) rootView;

      id = R.id.petsRecyclerView;
      RecyclerView petsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (petsRecyclerView == null) {
        break missingId;
      }

      id = R.id.petsTabUI;
      LinearLayout petsTabUI = ViewBindings.findChildViewById(rootView, id);
      if (petsTabUI == null) {
        break missingId;
      }

      id = R.id.reminderNameContainer;
      LinearLayout reminderNameContainer = ViewBindings.findChildViewById(rootView, id);
      if (reminderNameContainer == null) {
        break missingId;
      }

      id = R.id.reminderNameEditText;
      TextInputEditText reminderNameEditText = ViewBindings.findChildViewById(rootView, id);
      if (reminderNameEditText == null) {
        break missingId;
      }

      id = R.id.reminderNameLabel;
      TextView reminderNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (reminderNameLabel == null) {
        break missingId;
      }

      id = R.id.reminderNameTextInputLayout;
      TextInputLayout reminderNameTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (reminderNameTextInputLayout == null) {
        break missingId;
      }

      // Field and id share the name reminderType, but the view is the text field itself, while its
      // wrapper uses reminderTypeInputLayout.
      id = R.id.reminderType;
      AutoCompleteTextView reminderType = ViewBindings.findChildViewById(rootView, id);
      if (reminderType == null) {
        break missingId;
      }

      id = R.id.reminderTypeContainer;
      LinearLayout reminderTypeContainer = ViewBindings.findChildViewById(rootView, id);
      if (reminderTypeContainer == null) {
        break missingId;
      }

      id = R.id.reminderTypeInputLayout;
      TextInputLayout reminderTypeInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (reminderTypeInputLayout == null) {
        break missingId;
      }

      id = R.id.reminderTypeLabel;
      TextView reminderTypeLabel = ViewBindings.findChildViewById(rootView, id);
      if (reminderTypeLabel == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order, since several neighbours share a
      // type (TextView, LinearLayout, TextInputLayout) and a swap would still compile.
      return new CreateTodoBinding(mainLayout, binding_colorPicker,
          continueButton, continueTextView, createTodoScrollView, editPetProgressBar, mainCardView,
          mainLayout, petsRecyclerView, petsTabUI, reminderNameContainer, reminderNameEditText,
          reminderNameLabel, reminderNameTextInputLayout, reminderType, reminderTypeContainer,
          reminderTypeInputLayout, reminderTypeLabel);
    }
    // For example, if only reminderNameLabel is absent, the first ten lookups pass, id holds the
    // reminderNameLabel id, and the message ends with a full name of the form
    // package:id/reminderNameLabel.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
