/*
 * Collects the views of one to-do entry into typed fields. The entry is a MaterialCardView holding
 * a checkbox, subject and time text, notes and repeat indicator images, and pet image containers.
 * Only bind is offered, so the card must already be inflated elsewhere. bind looks up fourteen
 * descendant views in a fixed order, reuses the root itself as the card view, and passes all
 * fifteen to the private constructor. If any lookup returns null, bind stops and throws with that
 * view's resource name, so every field of an instance is non-null.
 */
package app.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.galmezo.petpartner.R;

public final class TodoItemBinding {
    private final MaterialCardView root;

    public final CheckBox checkBox;

    public final LinearLayout checkboxExtendedArea;

    public final TextView eventTime;

    public final LinearLayout noPetImageLayout;

    public final ImageView notesIndicator;

    public final TextView petFirstChar;

    public final RelativeLayout petImageLayout;

    public final ImageView repeatIndicator;

    public final TextView subject;

    public final LinearLayout todoBackground;

    public final LinearLayout todoContent;

    /**
     * Not found by id. It is the root view cast to MaterialCardView, so this field and getRoot()
     * return one instance.
     */
    public final MaterialCardView todoCard;

    public final ShapeableImageView todoPetImage;

    public final RelativeLayout todoPetImageBackground;

    public final LinearLayout todoPetImageContainer;

    /**
     * Called only from bind. Several neighbouring parameters share a type (LinearLayout, TextView,
     * ImageView, RelativeLayout), so a swapped argument in bind would compile silently; the order
     * there must match this list exactly.
     */
    private TodoItemBinding(@NonNull MaterialCardView rootView, @NonNull CheckBox checkBox,
            @NonNull LinearLayout checkboxExtendedArea, @NonNull TextView eventTime,
            @NonNull LinearLayout noPetImageLayout, @NonNull ImageView notesIndicator,
            @NonNull TextView petFirstChar, @NonNull RelativeLayout petImageLayout,
            @NonNull ImageView repeatIndicator, @NonNull TextView subject,
            @NonNull LinearLayout todoBackground, @NonNull LinearLayout todoContent,
            @NonNull MaterialCardView todoCard, @NonNull ShapeableImageView todoPetImage,
            @NonNull RelativeLayout todoPetImageBackground,
            @NonNull LinearLayout todoPetImageContainer) {
        this.root = rootView;
        this.checkBox = checkBox;
        this.checkboxExtendedArea = checkboxExtendedArea;
        this.eventTime = eventTime;
        this.noPetImageLayout = noPetImageLayout;
        this.notesIndicator = notesIndicator;
        this.petFirstChar = petFirstChar;
        this.petImageLayout = petImageLayout;
        this.repeatIndicator = repeatIndicator;
        this.subject = subject;
        this.todoBackground = todoBackground;
        this.todoContent = todoContent;
        this.todoCard = todoCard;
        this.todoPetImage = todoPetImage;
        this.todoPetImageBackground = todoPetImageBackground;
        this.todoPetImageContainer = todoPetImageContainer;
    }

    @NonNull
    public MaterialCardView getRoot() {
        return root;
    }

    @NonNull
    public static TodoItemBinding bind(@NonNull View rootView) {
        int id;
        // id is reassigned before each lookup, and a break leaves it on the failed one. For
        // example, if subject is missing, the exception names id/subject and the lookups after it
        // never run.
        missingId: {
            id = R.id.checkBox;
            CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
            if (checkBox == null) {
                break missingId;
            }

            id = R.id.checkbox_extended_area;
            LinearLayout checkboxExtendedArea = ViewBindings.findChildViewById(rootView, id);
            if (checkboxExtendedArea == null) {
                break missingId;
            }

            id = R.id.eventTime;
            TextView eventTime = ViewBindings.findChildViewById(rootView, id);
            if (eventTime == null) {
                break missingId;
            }

            id = R.id.no_pet_image_layout;
            LinearLayout noPetImageLayout = ViewBindings.findChildViewById(rootView, id);
            if (noPetImageLayout == null) {
                break missingId;
            }

            id = R.id.notesIndicator;
            ImageView notesIndicator = ViewBindings.findChildViewById(rootView, id);
            if (notesIndicator == null) {
                break missingId;
            }

            id = R.id.pet_first_char;
            TextView petFirstChar = ViewBindings.findChildViewById(rootView, id);
            if (petFirstChar == null) {
                break missingId;
            }

            id = R.id.pet_image_layout;
            RelativeLayout petImageLayout = ViewBindings.findChildViewById(rootView, id);
            if (petImageLayout == null) {
                break missingId;
            }

            id = R.id.repeatIndicator;
            ImageView repeatIndicator = ViewBindings.findChildViewById(rootView, id);
            if (repeatIndicator == null) {
                break missingId;
            }

            id = R.id.subject;
            TextView subject = ViewBindings.findChildViewById(rootView, id);
            if (subject == null) {
                break missingId;
            }

            id = R.id.todoBackground;
            LinearLayout todoBackground = ViewBindings.findChildViewById(rootView, id);
            if (todoBackground == null) {
                break missingId;
            }

            id = R.id.todoContent;
            LinearLayout todoContent = ViewBindings.findChildViewById(rootView, id);
            if (todoContent == null) {
                break missingId;
            }

            MaterialCardView todoCard = (MaterialCardView) rootView;

            id = R.id.todoPetImage;
            ShapeableImageView todoPetImage = ViewBindings.findChildViewById(rootView, id);
            if (todoPetImage == null) {
                break missingId;
            }

            id = R.id.todoPetImageBackground;
            RelativeLayout todoPetImageBackground = ViewBindings.findChildViewById(rootView, id);
            if (todoPetImageBackground == null) {
                break missingId;
            }

            id = R.id.todo_pet_image_container;
            LinearLayout todoPetImageContainer = ViewBindings.findChildViewById(rootView, id);
            if (todoPetImageContainer == null) {
                break missingId;
            }

            return new TodoItemBinding((MaterialCardView) rootView, checkBox,
                    checkboxExtendedArea, eventTime, noPetImageLayout, notesIndicator,
                    petFirstChar, petImageLayout, repeatIndicator, subject, todoBackground,
                    todoContent, todoCard, todoPetImage, todoPetImageBackground,
                    todoPetImageContainer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
