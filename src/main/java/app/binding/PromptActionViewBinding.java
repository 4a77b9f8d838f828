/*
 * Binds a prompt view rooted at a ScrollView: title and question texts, an action image, the
 * container around them, and a button container with positive and negative buttons and their label
 * texts. inflate produces the tree detached, adds it to parent only on request, and returns the
 * result of bind. bind resolves nine children in a fixed order and calls the private constructor
 * only once all of them are found. A missing child ends binding with a NullPointerException that
 * names its resource.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

/**
 * View binding for the layout `view_prompt_action_v2`.
 */
public final class PromptActionViewBinding {
    @NonNull
    private final ScrollView root;

    /**
     * The buttons are LinearLayouts, not Button widgets; their labels are the separate TextView
     * fields that follow each one.
     */
    @NonNull
    public final LinearLayout negativeButton;

    @NonNull
    public final TextView negativeButtonText;

    @NonNull
    public final LinearLayout positiveButton;

    @NonNull
    public final TextView positiveButtonText;

    @NonNull
    public final ImageView actionDrawable;

    @NonNull
    public final LinearLayout buttonContainer;

    @NonNull
    public final RelativeLayout promptContainer;

    @NonNull
    public final TextView promptQuestion;

    @NonNull
    public final TextView promptTitle;

    /**
     * Ten positional parameters, four of them TextViews and three LinearLayouts; bind must pass
     * them in exactly this order, or views land in the wrong fields without any compile error.
     */
    private PromptActionViewBinding(@NonNull ScrollView rootView,
            @NonNull LinearLayout negativeButton, @NonNull TextView negativeButtonText,
            @NonNull LinearLayout positiveButton, @NonNull TextView positiveButtonText,
            @NonNull ImageView actionDrawable, @NonNull LinearLayout buttonContainer,
            @NonNull RelativeLayout promptContainer, @NonNull TextView promptQuestion,
            @NonNull TextView promptTitle) {
        this.root = rootView;
        this.negativeButton = negativeButton;
        this.negativeButtonText = negativeButtonText;
        this.positiveButton = positiveButton;
        this.positiveButtonText = positiveButtonText;
        this.actionDrawable = actionDrawable;
        this.buttonContainer = buttonContainer;
        this.promptContainer = promptContainer;
        this.promptQuestion = promptQuestion;
        this.promptTitle = promptTitle;
    }

    @NonNull
    public static PromptActionViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Detached inflation with parent supplied still lets the inflater turn the root's layout
        // attributes into parent's layout parameter type; attachment is deferred to the next step.
        View root = inflater.inflate(R.layout.view_prompt_action_v2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PromptActionViewBinding bind(@NonNull View rootView) {
        // Looks up each required child; the first missing one breaks out with its id.
        int id;
        // Each step first stores the id it is about to search for, so when a lookup comes back
        // null the break carries exactly that id out of the block.
        missingId: {
            id = R.id.negativeButton;
            LinearLayout negativeButton = ViewBindings.findChildViewById(rootView, id);
            if (negativeButton == null) {
                break missingId;
            }

            id = R.id.negativeButtonText;
            TextView negativeButtonText = ViewBindings.findChildViewById(rootView, id);
            if (negativeButtonText == null) {
                break missingId;
            }

            id = R.id.positiveButton;
            LinearLayout positiveButton = ViewBindings.findChildViewById(rootView, id);
            if (positiveButton == null) {
                break missingId;
            }

            id = R.id.positiveButtonText;
            TextView positiveButtonText = ViewBindings.findChildViewById(rootView, id);
            if (positiveButtonText == null) {
                break missingId;
            }

            id = R.id.prompt_action_drawable;
            ImageView actionDrawable = ViewBindings.findChildViewById(rootView, id);
            if (actionDrawable == null) {
                break missingId;
            }

            id = R.id.prompt_button_container;
            LinearLayout buttonContainer = ViewBindings.findChildViewById(rootView, id);
            if (buttonContainer == null) {
                break missingId;
            }

            id = R.id.prompt_container;
            RelativeLayout promptContainer = ViewBindings.findChildViewById(rootView, id);
            if (promptContainer == null) {
                break missingId;
            }

            id = R.id.prompt_question;
            TextView promptQuestion = ViewBindings.findChildViewById(rootView, id);
            if (promptQuestion == null) {
                break missingId;
            }

            id = R.id.prompt_title;
            TextView promptTitle = ViewBindings.findChildViewById(rootView, id);
            if (promptTitle == null) {
                break missingId;
            }

            // The ScrollView cast happens after all nine lookups, so a wrong root type surfaces
            // only when every child exists.
            return new PromptActionViewBinding((ScrollView) rootView, negativeButton, negativeButtonText, positiveButton, positiveButtonText, actionDrawable, buttonContainer, promptContainer, promptQuestion, promptTitle);
        }
        // For a layout missing the prompt title, the eight earlier checks pass and id is
        // R.id.prompt_title, so the message reads "Missing required view with ID:" followed by
        // that resource's full name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
