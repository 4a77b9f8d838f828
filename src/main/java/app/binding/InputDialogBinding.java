/*
 * Builds typed handles to the views of R.layout.prinotec_dialog. inflate creates the tree and
 * delegates to bind. bind finds each child by id and then either calls the private constructor
 * with all of them or throws a NullPointerException naming the first absent id; getRoot exposes
 * the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galmezo.petpartner.R;

/**
 * Typed handles to R.layout.prinotec_dialog, rooted in a ScrollView. All seven child views are
 * required, and bind refuses to build an instance if any one is absent.
 */
public final class InputDialogBinding {
    private final ScrollView rootView;

    public final ShapeableImageView dialogImage;

    public final TextView dialogMessage;

    public final TextView dialogTitle;

    public final TextInputEditText inputField;

    public final AppCompatButton negativeButton;

    public final AppCompatButton positiveButton;

    public final TextInputLayout referralCodeInputLayout;

    /**
     * Private, so only bind creates instances. The two AppCompatButton arguments share a type, as
     * do the two TextView arguments, so their order in the call from bind decides which field
     * holds which view.
     */
    private InputDialogBinding(ScrollView rootView,
            ShapeableImageView dialogImage, TextView dialogMessage,
            TextView dialogTitle, TextInputEditText inputField,
            AppCompatButton negativeButton, AppCompatButton positiveButton,
            TextInputLayout referralCodeInputLayout) {
        this.rootView = rootView;
        this.dialogImage = dialogImage;
        this.dialogMessage = dialogMessage;
        this.dialogTitle = dialogTitle;
        this.inputField = inputField;
        this.negativeButton = negativeButton;
        this.positiveButton = positiveButton;
        this.referralCodeInputLayout = referralCodeInputLayout;
    }

    /**
     * Returns the same view that was passed to bind, typed as ScrollView.
     */
    public ScrollView getRoot() {
        return rootView;
    }

    public static InputDialogBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Passing false stops the inflater from attaching the root, and parent only lends layout
        // parameters. The root is added below when attachToParent is true, which then needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.prinotec_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * rootView must be a ScrollView holding children with these ids. The cast to ScrollView
     * happens only after all seven are found.
     */
    public static InputDialogBinding bind(View rootView) {
        // Each required view is looked up in turn; the first missing one leaves the block
        // and its id is reported.
        int id;
        missingId: {
            id = R.id.dialog_image;
            ShapeableImageView dialogImage = ViewBindings.findChildViewById(rootView, id);
            if (dialogImage == null) {
                break missingId;
            }

            id = R.id.dialog_message;
            TextView dialogMessage = ViewBindings.findChildViewById(rootView, id);
            if (dialogMessage == null) {
                break missingId;
            }

            id = R.id.dialog_title;
            TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
            if (dialogTitle == null) {
                break missingId;
            }

            id = R.id.inputField;
            // Because the lookup is generic, a child with this id that is not a TextInputEditText
            // fails at this assignment with a ClassCastException, not with the missing-view error.
            TextInputEditText inputField = ViewBindings.findChildViewById(rootView, id);
            if (inputField == null) {
                break missingId;
            }

            id = R.id.negativeButton;
            AppCompatButton negativeButton = ViewBindings.findChildViewById(rootView, id);
            if (negativeButton == null) {
                break missingId;
            }

            id = R.id.positiveButton;
            AppCompatButton positiveButton = ViewBindings.findChildViewById(rootView, id);
            if (positiveButton == null) {
                break missingId;
            }

            id = R.id.referralCodeInputLayout;
            TextInputLayout referralCodeInputLayout = ViewBindings.findChildViewById(rootView, id);
            if (referralCodeInputLayout == null) {
                break missingId;
            }

            return new InputDialogBinding((ScrollView) rootView, dialogImage, dialogMessage,
                    dialogTitle, inputField, negativeButton, positiveButton,
                    referralCodeInputLayout);
        }
        // id still holds the value set just before the failed lookup. For example, if
        // negativeButton was found but positiveButton was not, id is R.id.positiveButton;
        // getResourceName turns it into its full package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
