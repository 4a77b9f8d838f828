/*
 * Turns an inflated coverage option group card into a holder of typed references: the button that
 * reveals providers, the provider count, the providers RecyclerView, the quote group and the
 * show-less arrow. inflate builds the tree without attaching it, optionally adds it to parent, and
 * passes it to bind. bind finds each child in a fixed order and only then calls the private
 * constructor. The root card is reachable twice, as root through getRoot and as cardView, and both
 * refer to the same object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

/**
 * View binding for the layout `coverage_option_group_container_item`.
 */
public final class CoverageOptionGroupItemBinding {
    @NonNull
    private final CardView root;

    @NonNull
    public final LinearLayout showProvidersButton;

    @NonNull
    public final TextView providerCount;

    @NonNull
    public final RecyclerView providersList;

    /**
     * Same CardView instance as root; bind fills it by casting the root, not by searching for a
     * child.
     */
    @NonNull
    public final CardView cardView;

    @NonNull
    public final LinearLayout quoteGroup;

    @NonNull
    public final ImageView showLessArrow;

    private CoverageOptionGroupItemBinding(@NonNull CardView rootView,
            @NonNull LinearLayout showProvidersButton, @NonNull TextView providerCount,
            @NonNull RecyclerView providersList, @NonNull CardView cardView,
            @NonNull LinearLayout quoteGroup, @NonNull ImageView showLessArrow) {
        this.root = rootView;
        this.showProvidersButton = showProvidersButton;
        this.providerCount = providerCount;
        this.providersList = providersList;
        this.cardView = cardView;
        this.quoteGroup = quoteGroup;
        this.showLessArrow = showLessArrow;
    }

    @NonNull
    public CardView getRoot() {
        return root;
    }

    @NonNull
    public static CoverageOptionGroupItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Parent is passed only so the inflater can build layout parameters for it; false keeps
        // the inflater from attaching the view itself.
        View root = inflater.inflate(R.layout.coverage_option_group_container_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CoverageOptionGroupItemBinding bind(@NonNull View rootView) {
        // Looks up each required child; the first missing one breaks out with its id.
        int id;
        missingId: {
            id = R.id.button_show_providers;
            LinearLayout showProvidersButton = ViewBindings.findChildViewById(rootView, id);
            if (showProvidersButton == null) {
                break missingId;
            }

            id = R.id.insurance_provider_count;
            TextView providerCount = ViewBindings.findChildViewById(rootView, id);
            if (providerCount == null) {
                break missingId;
            }

            id = R.id.insurance_providers_simple_list;
            RecyclerView providersList = ViewBindings.findChildViewById(rootView, id);
            if (providersList == null) {
                break missingId;
            }

            // The root is cast here, between lookups, so a non-CardView root throws
            // ClassCastException only after the first three children are found; if one of those is
            // missing, the missing-view error comes first.
            CardView cardView = (CardView) rootView;

            id = R.id.quote_simple_view_group;
            LinearLayout quoteGroup = ViewBindings.findChildViewById(rootView, id);
            if (quoteGroup == null) {
                break missingId;
            }

            id = R.id.show_less_arrow;
            ImageView showLessArrow = ViewBindings.findChildViewById(rootView, id);
            if (showLessArrow == null) {
                break missingId;
            }

            return new CoverageOptionGroupItemBinding((CardView) rootView, showProvidersButton, providerCount, providersList, cardView, quoteGroup, showLessArrow);
        }
        // id holds the value from the last assignment before the break, so the message names the
        // one missing child, e.g. insurance_provider_count when that TextView is absent; later
        // children are never checked.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
