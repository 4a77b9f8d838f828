/*
 * Holds the typed children of one loyalty history list row whose root is a CardView. These are the
 * row layout, a group header view with its text, and four text views for name, date, cost and
 * money cost. An instance comes only from bind, called directly on an existing row or through
 * inflate, which creates the row and then binds it. bind checks each child in turn and builds the
 * holder only when all seven are present, so the fields never hold null; the first absent child
 * raises a NullPointerException naming its resource.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

/**
 * View binding for the layout `loyalty_history_list_item`.
 */
public final class LoyaltyHistoryItemBinding {
    @NonNull
    private final CardView root;

    @NonNull
    public final LinearLayout historyItemLayout;

    @NonNull
    public final TextView groupHeaderText;

    @NonNull
    public final LinearLayout groupHeaderView;

    @NonNull
    public final TextView cost;

    @NonNull
    public final TextView date;

    @NonNull
    public final TextView moneyCost;

    @NonNull
    public final TextView name;

    /**
     * Private; assigns each argument to the field of the same name with no checks of its own,
     * relying on bind to have rejected nulls.
     */
    private LoyaltyHistoryItemBinding(@NonNull CardView rootView,
            @NonNull LinearLayout historyItemLayout, @NonNull TextView groupHeaderText,
            @NonNull LinearLayout groupHeaderView, @NonNull TextView cost, @NonNull TextView date,
            @NonNull TextView moneyCost, @NonNull TextView name) {
        this.root = rootView;
        this.historyItemLayout = historyItemLayout;
        this.groupHeaderText = groupHeaderText;
        this.groupHeaderView = groupHeaderView;
        this.cost = cost;
        this.date = date;
        this.moneyCost = moneyCost;
        this.name = name;
    }

    @NonNull
    public CardView getRoot() {
        return root;
    }

    @NonNull
    public static LoyaltyHistoryItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false returns the row's own root rather than parent, which
        // is what bind needs as rootView.
        View root = inflater.inflate(R.layout.loyalty_history_list_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LoyaltyHistoryItemBinding bind(@NonNull View rootView) {
        // Looks up each required child; the first missing one breaks out with its id.
        int id;
        // Every break skips the return and falls to the lines after the block, where id still
        // names the child that failed.
        missingId: {
            id = R.id.history_item_layout;
            LinearLayout historyItemLayout = ViewBindings.findChildViewById(rootView, id);
            if (historyItemLayout == null) {
                break missingId;
            }

            id = R.id.loyalty_group_header_text;
            TextView groupHeaderText = ViewBindings.findChildViewById(rootView, id);
            if (groupHeaderText == null) {
                break missingId;
            }

            id = R.id.loyalty_group_header_view;
            LinearLayout groupHeaderView = ViewBindings.findChildViewById(rootView, id);
            if (groupHeaderView == null) {
                break missingId;
            }

            id = R.id.loyalty_history_cost;
            TextView cost = ViewBindings.findChildViewById(rootView, id);
            if (cost == null) {
                break missingId;
            }

            id = R.id.loyalty_history_date;
            TextView date = ViewBindings.findChildViewById(rootView, id);
            if (date == null) {
                break missingId;
            }

            id = R.id.loyalty_history_money_cost;
            TextView moneyCost = ViewBindings.findChildViewById(rootView, id);
            if (moneyCost == null) {
                break missingId;
            }

            id = R.id.loyalty_history_name;
            TextView name = ViewBindings.findChildViewById(rootView, id);
            if (name == null) {
                break missingId;
            }

            // Casting here means a row root that is not a CardView passes every lookup and then
            // fails with ClassCastException.
            return new LoyaltyHistoryItemBinding((CardView) rootView, historyItemLayout, groupHeaderText, groupHeaderView, cost, date, moneyCost, name);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
