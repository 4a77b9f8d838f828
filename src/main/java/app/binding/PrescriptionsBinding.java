/*
 * Binds the prescriptions screen, rooted at a CoordinatorLayout, to its toolbar, title,
 * swipe-to-refresh container, RecyclerView, data container and empty-state views. A caller uses
 * either inflate overload; the one-argument form passes no parent and no attachment. Both end in
 * bind, which looks up the children in a set order and constructs the holder only when every one
 * exists. The root appears twice, as root behind getRoot and as the public coordinatorLayout
 * field, both the same object, and the first missing child stops binding with a
 * NullPointerException naming that id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

/**
 * View binding for the layout `activity_prescriptions`.
 */
public final class PrescriptionsBinding {
    @NonNull
    private final CoordinatorLayout root;

    /**
     * Same instance as root, obtained in bind by casting rather than by a child lookup.
     */
    @NonNull
    public final CoordinatorLayout coordinatorLayout;

    @NonNull
    public final RelativeLayout dataContainer;

    @NonNull
    public final LinearLayout emptyState;

    @NonNull
    public final TextView emptyStateMessage;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final SwipeRefreshLayout swipeRefresh;

    @NonNull
    public final TextView title;

    @NonNull
    public final Toolbar toolbar;

    private PrescriptionsBinding(@NonNull CoordinatorLayout rootView,
            @NonNull CoordinatorLayout coordinatorLayout, @NonNull RelativeLayout dataContainer,
            @NonNull LinearLayout emptyState, @NonNull TextView emptyStateMessage,
            @NonNull RecyclerView recyclerView, @NonNull SwipeRefreshLayout swipeRefresh,
            @NonNull TextView title, @NonNull Toolbar toolbar) {
        this.root = rootView;
        this.coordinatorLayout = coordinatorLayout;
        this.dataContainer = dataContainer;
        this.emptyState = emptyState;
        this.emptyStateMessage = emptyStateMessage;
        this.recyclerView = recyclerView;
        this.swipeRefresh = swipeRefresh;
        this.title = title;
        this.toolbar = toolbar;
    }

    @NonNull
    public CoordinatorLayout getRoot() {
        return root;
    }

    @NonNull
    public static PrescriptionsBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the inflater has no container from which to build layout parameters,
        // so the root element's layout attributes are not applied. Attachment is false, so the
        // null parent is never dereferenced.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PrescriptionsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_prescriptions, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PrescriptionsBinding bind(@NonNull View rootView) {
        // Looks up each required child; the first missing one breaks out with its id.
        int id;
        missingId: {
            // The cast comes first, so a root that is not a CoordinatorLayout fails with
            // ClassCastException before any child is looked up.
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

            id = R.id.rxDataContainer;
            RelativeLayout dataContainer = ViewBindings.findChildViewById(rootView, id);
            if (dataContainer == null) {
                break missingId;
            }

            id = R.id.rxEmptyState;
            LinearLayout emptyState = ViewBindings.findChildViewById(rootView, id);
            if (emptyState == null) {
                break missingId;
            }

            id = R.id.rxEmptyStateMessage;
            TextView emptyStateMessage = ViewBindings.findChildViewById(rootView, id);
            if (emptyStateMessage == null) {
                break missingId;
            }

            id = R.id.rxRecyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.rxSwipeToRefresh;
            SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
            if (swipeRefresh == null) {
                break missingId;
            }

            id = R.id.rxTitle;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // rootView goes in twice after the casts, once as root and once as coordinatorLayout.
            return new PrescriptionsBinding((CoordinatorLayout) rootView, coordinatorLayout, dataContainer, emptyState, emptyStateMessage, recyclerView, swipeRefresh, title, toolbar);
        }
        // Reached only by a break; e.g. a layout without the empty-state message finds the data
        // container and empty state, leaves id at R.id.rxEmptyStateMessage, and that name goes
        // into the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
