/*
 * Holds typed references to the views of the fragment_create_todo_details layout. The root is a
 * CoordinatorLayout whose descendants include a NestedScrollView, a CardView, four
 * AutoCompleteTextView inputs with their TextInputLayouts, two SwitchMaterial toggles and a photo
 * area. inflate builds the layout and hands its root to bind, and bind can also be called directly
 * on a root inflated elsewhere. bind checks thirty-one required descendants by id and throws a
 * NullPointerException naming the first one it cannot find. Only when all of them are found does
 * it call the private constructor, whose final fields cannot be reassigned afterwards.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputLayout;
import com.galmezo.petpartner.R;

public final class CreateTodoDetailsBinding {
  /**
   * Root of the bound layout, returned by getRoot. The constructor receives the same object here
   * and in rootCoordinator.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout addPhoto;

  @NonNull
  public final ShapeableImageView addPhotoImage;

  @NonNull
  public final TextView addPhotoLabel;

  @NonNull
  public final LinearLayout editPetButtonContainer;

  @NonNull
  public final CircularProgressIndicator editPetButtonProgressBar;

  @NonNull
  public final TextView editPetButtonText;

  @NonNull
  public final AutoCompleteTextView howOften;

  @NonNull
  public final LinearLayout howOftenContainer;

  @NonNull
  public final TextInputLayout howOftenInputLayout;

  @NonNull
  public final TextView howOftenLabel;

  @NonNull
  public final CardView mainCardView;

  @NonNull
  public final EditText noteEditText;

  @NonNull
  public final TextView notesLabel;

  /**
   * Exposes the root under a public name. bind fills it by casting rootView rather than by a
   * lookup, so it always matches getRoot.
   */
  @NonNull
  public final CoordinatorLayout rootCoordinator;

  @NonNull
  public final LinearLayout petsTabUI;

  @NonNull
  public final AutoCompleteTextView remindMe;

  @NonNull
  public final LinearLayout remindMeContainer;

  @NonNull
  public final TextInputLayout remindMeInputLayout;

  @NonNull
  public final TextView remindMeLabel;

  @NonNull
  public final TextView removePhotoLabel;

  @NonNull
  public final SwitchMaterial repeatingSwitch;

  @NonNull
  public final LinearLayout saveChangesButton;

  @NonNull
  public final AutoCompleteTextView selectDate;

  @NonNull
  public final LinearLayout selectDateContainer;

  @NonNull
  public final TextInputLayout selectDateInputLayout;

  @NonNull
  public final TextView selectDateLabel;

  @NonNull
  public final AutoCompleteTextView selectTime;

  @NonNull
  public final LinearLayout selectTimeContainer;

  @NonNull
  public final TextView selectTimeLabel;

  @NonNull
  public final TextInputLayout selectTimeTextInputLayout;

  @NonNull
  public final SwitchMaterial syncWithCalendarSwitch;

  @NonNull
  public final NestedScrollView todoDetailsNestedScrollView;

  private CreateTodoDetailsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout addPhoto, @NonNull ShapeableImageView addPhotoImage,
      @NonNull TextView addPhotoLabel, @NonNull LinearLayout editPetButtonContainer,
      @NonNull CircularProgressIndicator editPetButtonProgressBar,
      @NonNull TextView editPetButtonText, @NonNull AutoCompleteTextView howOften,
      @NonNull LinearLayout howOftenContainer, @NonNull TextInputLayout howOftenInputLayout,
      @NonNull TextView howOftenLabel, @NonNull CardView mainCardView, @NonNull EditText noteEditText,
      @NonNull TextView notesLabel, @NonNull CoordinatorLayout rootCoordinator,
      @NonNull LinearLayout petsTabUI, @NonNull AutoCompleteTextView remindMe,
      @NonNull LinearLayout remindMeContainer, @NonNull TextInputLayout remindMeInputLayout,
      @NonNull TextView remindMeLabel, @NonNull TextView removePhotoLabel,
      @NonNull SwitchMaterial repeatingSwitch, @NonNull LinearLayout saveChangesButton,
      @NonNull AutoCompleteTextView selectDate, @NonNull LinearLayout selectDateContainer,
      @NonNull TextInputLayout selectDateInputLayout, @NonNull TextView selectDateLabel,
      @NonNull AutoCompleteTextView selectTime, @NonNull LinearLayout selectTimeContainer,
      @NonNull TextView selectTimeLabel, @NonNull TextInputLayout selectTimeTextInputLayout,
      @NonNull SwitchMaterial syncWithCalendarSwitch,
      @NonNull NestedScrollView todoDetailsNestedScrollView) {
    this.rootView = rootView;
    this.addPhoto = addPhoto;
    this.addPhotoImage = addPhotoImage;
    this.addPhotoLabel = addPhotoLabel;
    this.editPetButtonContainer = editPetButtonContainer;
    this.editPetButtonProgressBar = editPetButtonProgressBar;
    this.editPetButtonText = editPetButtonText;
    this.howOften = howOften;
    this.howOftenContainer = howOftenContainer;
    this.howOftenInputLayout = howOftenInputLayout;
    this.howOftenLabel = howOftenLabel;
    this.mainCardView = mainCardView;
    this.noteEditText = noteEditText;
    this.notesLabel = notesLabel;
    this.rootCoordinator = rootCoordinator;
    this.petsTabUI = petsTabUI;
    this.remindMe = remindMe;
    this.remindMeContainer = remindMeContainer;
    this.remindMeInputLayout = remindMeInputLayout;
    this.remindMeLabel = remindMeLabel;
    this.removePhotoLabel = removePhotoLabel;
    this.repeatingSwitch = repeatingSwitch;
    this.saveChangesButton = saveChangesButton;
    this.selectDate = selectDate;
    this.selectDateContainer = selectDateContainer;
    this.selectDateInputLayout = selectDateInputLayout;
    this.selectDateLabel = selectDateLabel;
    this.selectTime = selectTime;
    this.selectTimeContainer = selectTimeContainer;
    this.selectTimeLabel = selectTimeLabel;
    this.selectTimeTextInputLayout = selectTimeTextInputLayout;
    this.syncWithCalendarSwitch = syncWithCalendarSwitch;
    this.todoDetailsNestedScrollView = todoDetailsNestedScrollView;
  }

  /**
   * Returns the root that was passed to bind. For a binding made by inflate, this root is added to
   * parent only when attachToParent was true.
   */
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CreateTodoDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false lets parent, when given, supply layout params without
    // adding the view yet. The explicit addView below then attaches it on request. With
    // attachToParent true, parent must be non-null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_create_todo_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a layout missing a required view still throws here even
    // though its root may already sit inside parent.
    return bind(root);
  }

  @NonNull
  public static CreateTodoDetailsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Every failed lookup breaks out of this labeled block to the one exception path after it.
    // Because the block's only normal exit is the return, reaching the code below always means
    // some view was missing.
    missingId: {
      id = R.id.addPhoto;
      // findChildViewById searches the root's descendants, not the root itself. If several
      // descendants share an id, the first found in child order is bound. The generic result is
      // cast on assignment, so a view with this id but of another class throws ClassCastException
      // here.
      LinearLayout addPhoto = ViewBindings.findChildViewById(rootView, id);
      if (addPhoto == null) {
        break missingId;
      }

      id = R.id.addPhotoImage;
      // Each lookup assigns id before searching. When a lookup fails, id therefore names exactly
      // that view, and the exception reports the first missing view in this order even if later
      // ones are also absent.
      ShapeableImageView addPhotoImage = ViewBindings.findChildViewById(rootView, id);
      if (addPhotoImage == null) {
        break missingId;
      }

      id = R.id.addPhotoLabel;
      TextView addPhotoLabel = ViewBindings.findChildViewById(rootView, id);
      if (addPhotoLabel == null) {
        break missingId;
      }

      id = R.id.editPetButtonContainer;
      LinearLayout editPetButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (editPetButtonContainer == null) {
        break missingId;
      }

      id = R.id.editPetButtonProgressBar;
      CircularProgressIndicator editPetButtonProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (editPetButtonProgressBar == null) {
        break missingId;
      }

      id = R.id.editPetButtonText;
      TextView editPetButtonText = ViewBindings.findChildViewById(rootView, id);
      if (editPetButtonText == null) {
        break missingId;
      }

      id = R.id.howOften;
      // howOften, remindMe, selectDate and selectTime each come with a container LinearLayout, a
      // TextInputLayout and a label TextView. Every one of these views is required on its own, so
      // a layout that drops just a label still fails to bind.
      AutoCompleteTextView howOften = ViewBindings.findChildViewById(rootView, id);
      if (howOften == null) {
        break missingId;
      }

      id = R.id.howOftenContainer;
      LinearLayout howOftenContainer = ViewBindings.findChildViewById(rootView, id);
      if (howOftenContainer == null) {
        break missingId;
      }

      id = R.id.howOftenInputLayout;
      TextInputLayout howOftenInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (howOftenInputLayout == null) {
        break missingId;
      }

      id = R.id.howOftenLabel;
      TextView howOftenLabel = ViewBindings.findChildViewById(rootView, id);
      if (howOftenLabel == null) {
        break missingId;
      }

      id = R.id.mainCardView;
      CardView mainCardView = ViewBindings.findChildViewById(rootView, id);
      if (mainCardView == null) {
        break missingId;
      }

      id = R.id.noteEditText;
      EditText noteEditText = ViewBindings.findChildViewById(rootView, id);
      if (noteEditText == null) {
        break missingId;
      }

      id = R.id.notesLabel;
      TextView notesLabel = ViewBindings.findChildViewById(rootView, id);
      if (notesLabel == null) {
        break missingId;
      }

      // The root is taken by cast, not by lookup, because findChildViewById never matches the root
      // itself. The cast sits between lookups, so a root that is not a CoordinatorLayout throws
      // ClassCastException only after the first thirteen lookups pass. A missing view earlier in
      // the order is reported first.
      CoordinatorLayout rootCoordinator = (CoordinatorLayout) rootView;

      id = R.id.petsTabUI;
      LinearLayout petsTabUI = ViewBindings.findChildViewById(rootView, id);
      if (petsTabUI == null) {
        break missingId;
      }

      id = R.id.remindMe;
      AutoCompleteTextView remindMe = ViewBindings.findChildViewById(rootView, id);
      if (remindMe == null) {
        break missingId;
      }

      id = R.id.remindMeContainer;
      LinearLayout remindMeContainer = ViewBindings.findChildViewById(rootView, id);
      if (remindMeContainer == null) {
        break missingId;
      }

      id = R.id.remindMeInputLayout;
      TextInputLayout remindMeInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (remindMeInputLayout == null) {
        break missingId;
      }

      id = R.id.remindMeLabel;
      TextView remindMeLabel = ViewBindings.findChildViewById(rootView, id);
      if (remindMeLabel == null) {
        break missingId;
      }

      id = R.id.removePhotoLabel;
      TextView removePhotoLabel = ViewBindings.findChildViewById(rootView, id);
      if (removePhotoLabel == null) {
        break missingId;
      }

      id = R.id.repeatingSwitch;
      // Both SwitchMaterial views are required. A layout lacking either switch fails binding with
      // that switch's id in the message.
      SwitchMaterial repeatingSwitch = ViewBindings.findChildViewById(rootView, id);
      if (repeatingSwitch == null) {
        break missingId;
      }

      id = R.id.saveChangesButton;
      LinearLayout saveChangesButton = ViewBindings.findChildViewById(rootView, id);
      if (saveChangesButton == null) {
        break missingId;
      }

      id = R.id.selectDate;
      AutoCompleteTextView selectDate = ViewBindings.findChildViewById(rootView, id);
      if (selectDate == null) {
        break missingId;
      }

      id = R.id.selectDateContainer;
      LinearLayout selectDateContainer = ViewBindings.findChildViewById(rootView, id);
      if (selectDateContainer == null) {
        break missingId;
      }

      id = R.id.selectDateInputLayout;
      TextInputLayout selectDateInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (selectDateInputLayout == null) {
        break missingId;
      }

      id = R.id.selectDateLabel;
      TextView selectDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (selectDateLabel == null) {
        break missingId;
      }

      id = R.id.selectTime;
      AutoCompleteTextView selectTime = ViewBindings.findChildViewById(rootView, id);
      if (selectTime == null) {
        break missingId;
      }

      id = R.id.selectTimeContainer;
      LinearLayout selectTimeContainer = ViewBindings.findChildViewById(rootView, id);
      if (selectTimeContainer == null) {
        break missingId;
      }

      id = R.id.selectTimeLabel;
      TextView selectTimeLabel = ViewBindings.findChildViewById(rootView, id);
      if (selectTimeLabel == null) {
        break missingId;
      }

      id = R.id.selectTimeTextInputLayout;
      TextInputLayout selectTimeTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (selectTimeTextInputLayout == null) {
        break missingId;
      }

      id = R.id.syncWithCalendarSwitch;
      SwitchMaterial syncWithCalendarSwitch = ViewBindings.findChildViewById(rootView, id);
      if (syncWithCalendarSwitch == null) {
        break missingId;
      }

      id = R.id.todoDetailsNestedScrollView;
      // This is the last lookup. Passing it means all thirty-one required descendants were found,
      // and control reaches the return below.
      NestedScrollView todoDetailsNestedScrollView = ViewBindings.findChildViewById(rootView, id);
      if (todoDetailsNestedScrollView == null) {
        break missingId;
      }

      // rootView is cast again and passed both as the root and as rootCoordinator, so the two
      // fields refer to the same CoordinatorLayout.
      return new CreateTodoDetailsBinding((CoordinatorLayout) rootView, addPhoto, addPhotoImage,
          addPhotoLabel, editPetButtonContainer, editPetButtonProgressBar, editPetButtonText,
          howOften, howOftenContainer, howOftenInputLayout, howOftenLabel, mainCardView, noteEditText,
          notesLabel, rootCoordinator, petsTabUI, remindMe, remindMeContainer, remindMeInputLayout,
          remindMeLabel, removePhotoLabel, repeatingSwitch, saveChangesButton, selectDate,
          selectDateContainer, selectDateInputLayout, selectDateLabel, selectTime, selectTimeContainer,
          selectTimeLabel, selectTimeTextInputLayout, syncWithCalendarSwitch,
          todoDetailsNestedScrollView);
    }
    // id still holds the id whose lookup failed, and getResourceName returns it in the form
    // package:type/entry. If selectTimeLabel were absent, the message would be the fixed prefix
    // followed by a name ending in :id/selectTimeLabel.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
