/*
 * Gives typed access to three required child views of a view tree whose root is a CardView. The
 * class has no inflate method, so callers pass an existing tree to bind. bind finds each child by
 * id and throws a NullPointerException naming the first one that is absent.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class HomeTodoCardBinding2 {
    private final CardView rootView;

    public final TextView homeTodoCreateCta;

    public final TextView homeTodoViewAllButton;

    public final LinearLayout quoteCardView;

    /**
     * Reached only from bind after all three lookups succeed. The two TextView arguments share a
     * type, so their order in the call decides which field holds which view.
     */
    private HomeTodoCardBinding2(CardView rootView, TextView homeTodoCreateCta,
            TextView homeTodoViewAllButton, LinearLayout quoteCardView) {
        this.rootView = rootView;
        this.homeTodoCreateCta = homeTodoCreateCta;
        this.homeTodoViewAllButton = homeTodoViewAllButton;
        this.quoteCardView = quoteCardView;
    }

    public static HomeTodoCardBinding2 bind(View rootView) {
        // Each required view is looked up in turn; the first missing one leaves the block
        // and its id is reported.
        int id;
        missingId: {
            id = R.id.home_todo_create_cta;
            TextView homeTodoCreateCta = ViewBindings.findChildViewById(rootView, id);
            if (homeTodoCreateCta == null) {
                break missingId;
            }

            id = R.id.home_todo_view_all_button;
            TextView homeTodoViewAllButton = ViewBindings.findChildViewById(rootView, id);
            if (homeTodoViewAllButton == null) {
                break missingId;
            }

            id = R.id.quote_card_view;
            LinearLayout quoteCardView = ViewBindings.findChildViewById(rootView, id);
            if (quoteCardView == null) {
                break missingId;
            }

            // The root is cast only after all three lookups succeed. A root that is not a CardView
            // therefore fails with a ClassCastException only when every child was found.
            return new HomeTodoCardBinding2((CardView) rootView, homeTodoCreateCta,
                    homeTodoViewAllButton, quoteCardView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
