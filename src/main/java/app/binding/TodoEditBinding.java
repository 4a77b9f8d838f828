/*
 * Provides typed fields for the to-do edit layout R.layout.fragment_todo_edit, whose root is a
 * CoordinatorLayout. inflate creates that layout detached, attaches it to parent only on request,
 * and hands it to bind. bind looks up twenty-nine ids beneath the root in a fixed order and takes
 * the root itself as coordinatorRoot. It calls the private constructor only when every lookup
 * returned a view, so all public fields are non-null on any instance. The first absent id stops
 * the search and is named in a NullPointerException.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galmezo.petpartner.R;

public final class TodoEditBinding {
  /**
   * The CoordinatorLayout passed to bind, also exposed publicly as coordinatorRoot.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout addPhoto;

  /**
   * Declared with the fully qualified ShapeableImageView type, so the view under
   * R.id.addPhotoImage must be that class or a subclass.
   */
  @NonNull
  public final com.google.android.material.imageview.ShapeableImageView addPhotoImage;

  @NonNull
  public final TextView addPhotoLabel;

  @NonNull
  public final TextView cancel;

  @NonNull
  public final AutoCompleteTextView color;

  @NonNull
  public final TextInputLayout colorInputLayout;

  @NonNull
  public final AutoCompleteTextView date;

  @NonNull
  public final LinearLayout editPetButtonContainer;

  @NonNull
  public final TextInputEditText name;

  @NonNull
  public final NestedScrollView nestedScrollView;

  @NonNull
  public final TextInputEditText notes;

  @NonNull
  public final AutoCompleteTextView pet;

  @NonNull
  public final TextInputLayout petInputLayout;

  /**
   * The same object as rootView and getRoot's result, taken by cast rather than lookup.
   */
  @NonNull
  public final CoordinatorLayout coordinatorRoot;

  @NonNull
  public final AutoCompleteTextView reminder;

  @NonNull
  public final TextInputLayout reminderInputLayout;

  /**
   * Filled from R.id.reminderNameTextInputLayout, so the field name drops the Text part of the id.
   */
  @NonNull
  public final TextInputLayout reminderNameInputLayout;

  @NonNull
  public final AutoCompleteTextView reminderType;

  @NonNull
  public final TextInputLayout reminderTypeInputLayout;

  /**
   * Filled from R.id.removeToDoPhotoLabel.
   */
  @NonNull
  public final TextView removePhotoLabel;

  @NonNull
  public final AutoCompleteTextView repeating;

  @NonNull
  public final SwitchMaterial repeatingSwitch;

  /**
   * Filled from R.id.repeatingTextInputLayout.
   */
  @NonNull
  public final TextInputLayout repeatingInputLayout;

  @NonNull
  public final LinearLayout repeatingToggle;

  @NonNull
  public final TextView save;

  @NonNull
  public final TextInputLayout selectDateInputLayout;

  /**
   * Filled from R.id.selectTimeTextInputLayout, while selectDateInputLayout keeps its id name
   * unchanged.
   */
  @NonNull
  public final TextInputLayout selectTimeInputLayout;

  @NonNull
  public final LinearLayout syncWithCalendar;

  @NonNull
  public final SwitchMaterial syncWithCalendarSwitch;

  @NonNull
  public final AutoCompleteTextView time;

  /**
   * Assigns each argument unchanged. Many parameters share types such as AutoCompleteTextView and
   * TextInputLayout, so the call in bind compiles even if two are swapped. Its argument order must
   * stay aligned with this list.
   */
  private TodoEditBinding(@NonNull CoordinatorLayout rootView, @NonNull LinearLayout addPhoto,
      @NonNull com.google.android.material.imageview.ShapeableImageView addPhotoImage,
      @NonNull TextView addPhotoLabel, @NonNull TextView cancel, @NonNull AutoCompleteTextView color,
      @NonNull TextInputLayout colorInputLayout, @NonNull AutoCompleteTextView date,
      @NonNull LinearLayout editPetButtonContainer, @NonNull TextInputEditText name,
      @NonNull NestedScrollView nestedScrollView, @NonNull TextInputEditText notes,
      @NonNull AutoCompleteTextView pet, @NonNull TextInputLayout petInputLayout,
      @NonNull CoordinatorLayout coordinatorRoot, @NonNull AutoCompleteTextView reminder,
      @NonNull TextInputLayout reminderInputLayout,
      @NonNull TextInputLayout reminderNameInputLayout,
      @NonNull AutoCompleteTextView reminderType,
      @NonNull TextInputLayout reminderTypeInputLayout, @NonNull TextView removePhotoLabel,
      @NonNull AutoCompleteTextView repeating, @NonNull SwitchMaterial repeatingSwitch,
      @NonNull TextInputLayout repeatingInputLayout, @NonNull LinearLayout repeatingToggle,
      @NonNull TextView save, @NonNull TextInputLayout selectDateInputLayout,
      @NonNull TextInputLayout selectTimeInputLayout, @NonNull LinearLayout syncWithCalendar,
      @NonNull SwitchMaterial syncWithCalendarSwitch, @NonNull AutoCompleteTextView time) {
    this.rootView = rootView;
    this.addPhoto = addPhoto;
    this.addPhotoImage = addPhotoImage;
    this.addPhotoLabel = addPhotoLabel;
    this.cancel = cancel;
    this.color = color;
    this.colorInputLayout = colorInputLayout;
    this.date = date;
    this.editPetButtonContainer = editPetButtonContainer;
    this.name = name;
    this.nestedScrollView = nestedScrollView;
    this.notes = notes;
    this.pet = pet;
    this.petInputLayout = petInputLayout;
    this.coordinatorRoot = coordinatorRoot;
    this.reminder = reminder;
    this.reminderInputLayout = reminderInputLayout;
    this.reminderNameInputLayout = reminderNameInputLayout;
    this.reminderType = reminderType;
    this.reminderTypeInputLayout = reminderTypeInputLayout;
    this.removePhotoLabel = removePhotoLabel;
    this.repeating = repeating;
    this.repeatingSwitch = repeatingSwitch;
    this.repeatingInputLayout = repeatingInputLayout;
    this.repeatingToggle = repeatingToggle;
    this.save = save;
    this.selectDateInputLayout = selectDateInputLayout;
    this.selectTimeInputLayout = selectTimeInputLayout;
    this.syncWithCalendar = syncWithCalendar;
    this.syncWithCalendarSwitch = syncWithCalendarSwitch;
    this.time = time;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * parent must be non-null when attachToParent is true, because addView is called on it.
   */
  @NonNull
  public static TodoEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the new layout rather than parent, which is
    // the view bind must search and cast.
    View root = inflater.inflate(R.layout.fragment_todo_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup sets id first, so a failed check reports exactly that id. For example, a layout
   * without syncWithCalendarSwitch passes the first twenty-seven checks and fails with
   * R.id.syncWithCalendarSwitch.
   */
  @NonNull
  public static TodoEditBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // A break skips the return, so control reaches the throw only on a failed lookup. A successful
    // run leaves through the return inside the block.
    missingId: {
      id = R.id.addPhoto;
      LinearLayout addPhoto = ViewBindings.findChildViewById(rootView, id);
      if (addPhoto == null) {
        break missingId;
      }

      id = R.id.addPhotoImage;
      // findChildViewById's result is cast to the declared local type, so a view of another class
      // under this id throws ClassCastException here rather than taking the missing-id path.
      com.google.android.material.imageview.ShapeableImageView addPhotoImage = ViewBindings.findChildViewById(rootView, id);
      if (addPhotoImage == null) {
        break missingId;
      }

      id = R.id.addPhotoLabel;
      TextView addPhotoLabel = ViewBindings.findChildViewById(rootView, id);
      if (addPhotoLabel == null) {
        break missingId;
      }

      id = R.id.cancel;
      TextView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.color;
      AutoCompleteTextView color = ViewBindings.findChildViewById(rootView, id);
      if (color == null) {
        break missingId;
      }

      id = R.id.colorInputLayout;
      TextInputLayout colorInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (colorInputLayout == null) {
        break missingId;
      }

      id = R.id.date;
      AutoCompleteTextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.editPetButtonContainer;
      LinearLayout editPetButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (editPetButtonContainer == null) {
        break missingId;
      }

      id = R.id.name;
      TextInputEditText name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.nestedScrollView;
      NestedScrollView nestedScrollView = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollView == null) {
        break missingId;
      }

      id = R.id.notes;
      TextInputEditText notes = ViewBindings.findChildViewById(rootView, id);
      if (notes == null) {
        break missingId;
      }

      id = R.id.pet;
      AutoCompleteTextView pet = ViewBindings.findChildViewById(rootView, id);
      if (pet == null) {
        break missingId;
      }

      id = R.id.petInputLayout;
      TextInputLayout petInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (petInputLayout == null) {
        break missingId;
      }

      // The root is cast rather than looked up, because findChildViewById only searches below
      // rootView. A root that is not a CoordinatorLayout throws ClassCastException here, after
      // thirteen lookups have passed and before the rest run.
      CoordinatorLayout coordinatorRoot = (CoordinatorLayout) rootView;

      id = R.id.reminder;
      AutoCompleteTextView reminder = ViewBindings.findChildViewById(rootView, id);
      if (reminder == null) {
        break missingId;
      }

      id = R.id.reminderInputLayout;
      TextInputLayout reminderInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (reminderInputLayout == null) {
        break missingId;
      }

      id = R.id.reminderNameTextInputLayout;
      TextInputLayout reminderNameTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (reminderNameTextInputLayout == null) {
        break missingId;
      }

      id = R.id.reminderType;
      AutoCompleteTextView reminderType = ViewBindings.findChildViewById(rootView, id);
      if (reminderType == null) {
        break missingId;
      }

      id = R.id.reminderTypeInputLayout;
      TextInputLayout reminderTypeInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (reminderTypeInputLayout == null) {
        break missingId;
      }

      id = R.id.removeToDoPhotoLabel;
      TextView removeToDoPhotoLabel = ViewBindings.findChildViewById(rootView, id);
      if (removeToDoPhotoLabel == null) {
        break missingId;
      }

      id = R.id.repeating;
      AutoCompleteTextView repeating = ViewBindings.findChildViewById(rootView, id);
      if (repeating == null) {
        break missingId;
      }

      id = R.id.repeatingSwitch;
      SwitchMaterial repeatingSwitch = ViewBindings.findChildViewById(rootView, id);
      if (repeatingSwitch == null) {
        break missingId;
      }

      id = R.id.repeatingTextInputLayout;
      TextInputLayout repeatingTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (repeatingTextInputLayout == null) {
        break missingId;
      }

      id = R.id.repeatingToggle;
      LinearLayout repeatingToggle = ViewBindings.findChildViewById(rootView, id);
      if (repeatingToggle == null) {
        break missingId;
      }

      id = R.id.save;
      TextView save = ViewBindings.findChildViewById(rootView, id);
      if (save == null) {
        break missingId;
      }

      id = R.id.selectDateInputLayout;
      TextInputLayout selectDateInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (selectDateInputLayout == null) {
        break missingId;
      }

      id = R.id.selectTimeTextInputLayout;
      TextInputLayout selectTimeTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (selectTimeTextInputLayout == null) {
        break missingId;
      }

      id = R.id.syncWithCalendar;
      LinearLayout syncWithCalendar = ViewBindings.findChildViewById(rootView, id);
      if (syncWithCalendar == null) {
        break missingId;
      }

      id = R.id.syncWithCalendarSwitch;
      SwitchMaterial syncWithCalendarSwitch = ViewBindings.findChildViewById(rootView, id);
      if (syncWithCalendarSwitch == null) {
        break missingId;
      }

      id = R.id.time;
      AutoCompleteTextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      // The first argument and coordinatorRoot are the same object. Locals whose names differ from
      // their fields, such as reminderNameTextInputLayout and removeToDoPhotoLabel, must stay in
      // the matching parameter slots.
      return new TodoEditBinding((CoordinatorLayout) rootView, addPhoto, addPhotoImage,
          addPhotoLabel, cancel, color, colorInputLayout, date, editPetButtonContainer, name,
          nestedScrollView, notes, pet, petInputLayout, coordinatorRoot, reminder,
          reminderInputLayout, reminderNameTextInputLayout, reminderType, reminderTypeInputLayout,
          removeToDoPhotoLabel, repeating, repeatingSwitch, repeatingTextInputLayout,
          repeatingToggle, save, selectDateInputLayout, selectTimeTextInputLayout, syncWithCalendar,
          syncWithCalendarSwitch, time);
    }
    // getResourceName gives the readable name of the failing id, so the message points at the
    // absent layout entry rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
