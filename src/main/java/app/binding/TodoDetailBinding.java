/*
 * Binds the to-do detail screen: a CoordinatorLayout root with twenty-two required descendants.
 * These include TextViews with their LinearLayout containers, two ShapeableImageViews, a
 * NestedScrollView and a CircularProgressIndicator. inflate creates the tree from
 * R.layout.fragment_todo_detail and passes it to bind. bind looks up each id in a fixed order and
 * builds the binding only after all twenty-two are found. The root is also exposed as rootLayout,
 * making twenty-three public fields. All are final and assigned once, so a binding always refers
 * to one complete tree.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.galmezo.petpartner.R;

public final class TodoDetailBinding {
  /**
   * The same object as rootLayout; both come from the single view passed to bind.
   */
  private final CoordinatorLayout rootView;

  public final LinearLayout colorLayout;

  public final ShapeableImageView colorTag;

  /**
   * This is looked up among the root's descendants like the other views, so the scroll container
   * must sit below the root and cannot be the root itself.
   */
  public final NestedScrollView createTodoNestedScrollView;

  public final LinearLayout editButton;

  public final LinearLayout editPetButtonContainer;

  public final CircularProgressIndicator editProgressBar;

  public final TextView editText;

  public final TextView followUp;

  public final TextView frequency;

  public final ShapeableImageView image;

  public final TextView petName;

  public final LinearLayout petNameLayout;

  /**
   * Assigned from a cast of rootView in bind rather than from an id lookup, so no child id is
   * needed for it.
   */
  public final CoordinatorLayout rootLayout;

  public final LinearLayout petsTabUI;

  public final LinearLayout photoLayout;

  public final TextView reminderNotes;

  public final LinearLayout reminderNotesLayout;

  public final TextView reminderTitle;

  public final LinearLayout reminderTitleLayout;

  public final TextView reminderType;

  public final LinearLayout reminderTypeLayout;

  public final TextView timeDetails;

  public final LinearLayout timeDetailsLayout;

  private TodoDetailBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout colorLayout, @NonNull ShapeableImageView colorTag,
      @NonNull NestedScrollView createTodoNestedScrollView, @NonNull LinearLayout editButton,
      @NonNull LinearLayout editPetButtonContainer,
      @NonNull CircularProgressIndicator editProgressBar, @NonNull TextView editText,
      @NonNull TextView followUp, @NonNull TextView frequency, @NonNull ShapeableImageView image,
      @NonNull TextView petName, @NonNull LinearLayout petNameLayout,
      @NonNull CoordinatorLayout rootLayout, @NonNull LinearLayout petsTabUI,
      @NonNull LinearLayout photoLayout, @NonNull TextView reminderNotes,
      @NonNull LinearLayout reminderNotesLayout, @NonNull TextView reminderTitle,
      @NonNull LinearLayout reminderTitleLayout, @NonNull TextView reminderType,
      @NonNull LinearLayout reminderTypeLayout, @NonNull TextView timeDetails,
      @NonNull LinearLayout timeDetailsLayout) {
    this.rootView = rootView;
    this.colorLayout = colorLayout;
    this.colorTag = colorTag;
    this.createTodoNestedScrollView = createTodoNestedScrollView;
    this.editButton = editButton;
    this.editPetButtonContainer = editPetButtonContainer;
    this.editProgressBar = editProgressBar;
    this.editText = editText;
    this.followUp = followUp;
    this.frequency = frequency;
    this.image = image;
    this.petName = petName;
    this.petNameLayout = petNameLayout;
    this.rootLayout = rootLayout;
    this.petsTabUI = petsTabUI;
    this.photoLayout = photoLayout;
    this.reminderNotes = reminderNotes;
    this.reminderNotesLayout = reminderNotesLayout;
    this.reminderTitle = reminderTitle;
    this.reminderTitleLayout = reminderTitleLayout;
    this.reminderType = reminderType;
    this.reminderTypeLayout = reminderTypeLayout;
    this.timeDetails = timeDetails;
    this.timeDetailsLayout = timeDetailsLayout;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TodoDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build the root's layout params; attaching is done on the next
    // line so bind receives this layout's root. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_todo_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TodoDetailBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup, and a miss breaks out past the constructor with id still
    // naming the absent view. For example, if colorLayout and colorTag resolve but
    // createTodoNestedScrollView does not, the message names that id and the remaining nineteen
    // lookups never run.
    missingId: {
      id = R.id.colorLayout;
      LinearLayout colorLayout = ViewBindings.findChildViewById(rootView, id);
      if (colorLayout == null) {
        break missingId;
      }

      id = R.id.colorTag;
      ShapeableImageView colorTag = ViewBindings.findChildViewById(rootView, id);
      if (colorTag == null) {
        break missingId;
      }

      id = R.id.createTodoNestedScrollView;
      NestedScrollView createTodoNestedScrollView = ViewBindings.findChildViewById(rootView, id);
      if (createTodoNestedScrollView == null) {
        break missingId;
      }

      id = R.id.editButton;
      LinearLayout editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.editPetButtonContainer;
      LinearLayout editPetButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (editPetButtonContainer == null) {
        break missingId;
      }

      id = R.id.editProgressBar;
      // The generic result is cast on assignment, so a view of another class under editProgressBar
      // raises ClassCastException here rather than the missing-view exception.
      CircularProgressIndicator editProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (editProgressBar == null) {
        break missingId;
      }

      id = R.id.editText;
      TextView editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.followUp;
      TextView followUp = ViewBindings.findChildViewById(rootView, id);
      if (followUp == null) {
        break missingId;
      }

      id = R.id.frequency;
      TextView frequency = ViewBindings.findChildViewById(rootView, id);
      if (frequency == null) {
        break missingId;
      }

      id = R.id.image;
      // Like colorTag, this is typed as a ShapeableImageView, so the view under R.id.image must be
      // of that class or a subclass.
      ShapeableImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.petName;
      TextView petName = ViewBindings.findChildViewById(rootView, id);
      if (petName == null) {
        break missingId;
      }

      id = R.id.petNameLayout;
      LinearLayout petNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (petNameLayout == null) {
        break missingId;
      }

      // The root cast sits between the twelfth and thirteenth lookups. A root that is not a
      // CoordinatorLayout fails here with ClassCastException if colorLayout through petNameLayout
      // are all present. If any of them is absent, it fails first with the missing-view
      // NullPointerException.
      CoordinatorLayout rootLayout = (CoordinatorLayout) rootView;

      id = R.id.petsTabUI;
      LinearLayout petsTabUI = ViewBindings.findChildViewById(rootView, id);
      if (petsTabUI == null) {
        break missingId;
      }

      id = R.id.photoLayout;
      LinearLayout photoLayout = ViewBindings.findChildViewById(rootView, id);
      if (photoLayout == null) {
        break missingId;
      }

      id = R.id.reminderNotes;
      TextView reminderNotes = ViewBindings.findChildViewById(rootView, id);
      if (reminderNotes == null) {
        break missingId;
      }

      id = R.id.reminderNotesLayout;
      LinearLayout reminderNotesLayout = ViewBindings.findChildViewById(rootView, id);
      if (reminderNotesLayout == null) {
        break missingId;
      }

      id = R.id.reminderTitle;
      TextView reminderTitle = ViewBindings.findChildViewById(rootView, id);
      if (reminderTitle == null) {
        break missingId;
      }

      id = R.id.reminderTitleLayout;
      LinearLayout reminderTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (reminderTitleLayout == null) {
        break missingId;
      }

      id = R.id.reminderType;
      TextView reminderType = ViewBindings.findChildViewById(rootView, id);
      if (reminderType == null) {
        break missingId;
      }

      id = R.id.reminderTypeLayout;
      LinearLayout reminderTypeLayout = ViewBindings.findChildViewById(rootView, id);
      if (reminderTypeLayout == null) {
        break missingId;
      }

      id = R.id.timeDetails;
      TextView timeDetails = ViewBindings.findChildViewById(rootView, id);
      if (timeDetails == null) {
        break missingId;
      }

      id = R.id.timeDetailsLayout;
      LinearLayout timeDetailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (timeDetailsLayout == null) {
        break missingId;
      }

      // All twenty-two lookups have succeeded here, and rootView is cast again for the private
      // root field, giving the same object as rootLayout.
      return new TodoDetailBinding((CoordinatorLayout) rootView, colorLayout, colorTag,
          createTodoNestedScrollView, editButton, editPetButtonContainer, editProgressBar, editText,
          followUp, frequency, image, petName, petNameLayout, rootLayout, petsTabUI, photoLayout,
          reminderNotes, reminderNotesLayout, reminderTitle, reminderTitleLayout, reminderType,
          reminderTypeLayout, timeDetails, timeDetailsLayout);
    }
    // The failing numeric id becomes its package:type/entry name, and the message carries it in a
    // NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
