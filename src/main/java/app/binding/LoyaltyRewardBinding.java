/*
 * Gathers the views of the loyalty reward layout into one immutable object of typed fields,
 * including a nested binding for the bottom button. The one-argument inflate delegates to the
 * three-argument form with no parent, which inflates the layout and passes its root to bind. bind
 * looks up sixteen descendant views in a fixed order and wraps the bottom button's view in a
 * ProgressButtonBinding. It then hands everything to the private constructor. A missing view
 * aborts the whole bind with an exception that names it, so no partly filled object is ever
 * returned.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class LoyaltyRewardBinding {
    /**
     * Exposed only through getRoot. It is the view bind received, cast to RelativeLayout, not a
     * looked-up child.
     */
    private final RelativeLayout root;

    /**
     * Found under R.id.activity_loyalty_reward. It is a descendant of the root, not the root
     * itself.
     */
    public final LinearLayout loyaltyRewardLayout;

    /**
     * Holds a nested binding rather than a raw view. bind wraps the view found under
     * R.id.bottomCTA with ProgressButtonBinding.bind, so access to that included part goes through
     * that class.
     */
    public final ProgressButtonBinding bottomCta;

    public final TextView costMoreText;

    public final LinearLayout howToRedeemContainer;

    public final TextView howToRedeemText;

    public final TextView loyaltyExpirationText;

    public final TextView loyaltyRewardCongratsText;

    public final TextView loyaltyRewardDetails;

    public final ImageView loyaltyRewardIconImage;

    public final TextView loyaltyRewardNameText;

    public final NestedScrollView loyaltyRewardScrollView;

    public final CardView mainCardView;

    public final LinearLayout needMorePointsContainer;

    public final TextView needMorePointsText;

    public final TextView pointCostText;

    public final Toolbar toolbar;

    /**
     * Called only from bind, once all sixteen lookups have succeeded. Many neighbouring parameters
     * share the type TextView, so swapping two arguments in bind would still compile; the order
     * there must match this list exactly.
     */
    private LoyaltyRewardBinding(@NonNull RelativeLayout rootView,
            @NonNull LinearLayout loyaltyRewardLayout, @NonNull ProgressButtonBinding bottomCta,
            @NonNull TextView costMoreText, @NonNull LinearLayout howToRedeemContainer,
            @NonNull TextView howToRedeemText, @NonNull TextView loyaltyExpirationText,
            @NonNull TextView loyaltyRewardCongratsText, @NonNull TextView loyaltyRewardDetails,
            @NonNull ImageView loyaltyRewardIconImage, @NonNull TextView loyaltyRewardNameText,
            @NonNull NestedScrollView loyaltyRewardScrollView, @NonNull CardView mainCardView,
            @NonNull LinearLayout needMorePointsContainer, @NonNull TextView needMorePointsText,
            @NonNull TextView pointCostText, @NonNull Toolbar toolbar) {
        this.root = rootView;
        this.loyaltyRewardLayout = loyaltyRewardLayout;
        this.bottomCta = bottomCta;
        this.costMoreText = costMoreText;
        this.howToRedeemContainer = howToRedeemContainer;
        this.howToRedeemText = howToRedeemText;
        this.loyaltyExpirationText = loyaltyExpirationText;
        this.loyaltyRewardCongratsText = loyaltyRewardCongratsText;
        this.loyaltyRewardDetails = loyaltyRewardDetails;
        this.loyaltyRewardIconImage = loyaltyRewardIconImage;
        this.loyaltyRewardNameText = loyaltyRewardNameText;
        this.loyaltyRewardScrollView = loyaltyRewardScrollView;
        this.mainCardView = mainCardView;
        this.needMorePointsContainer = needMorePointsContainer;
        this.needMorePointsText = needMorePointsText;
        this.pointCostText = pointCostText;
        this.toolbar = toolbar;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }

    @NonNull
    public static LoyaltyRewardBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and false, the returned root is detached and has no layout parameters
        // from a container until the caller adds it somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LoyaltyRewardBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false so that bind receives the layout's own root; if the
        // inflater attached it, inflate would return the parent instead. Attaching happens by hand
        // just below, which needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_loyalty_reward, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LoyaltyRewardBinding bind(@NonNull View rootView) {
        int id;
        // A labelled block stands in for nested ifs. Each failed lookup breaks to the code after
        // the block, where id still holds the id being searched for.
        missingId: {
            id = R.id.activity_loyalty_reward;
            LinearLayout loyaltyRewardLayout = ViewBindings.findChildViewById(rootView, id);
            if (loyaltyRewardLayout == null) {
                break missingId;
            }

            id = R.id.bottomCTA;
            // Looked up as a plain View because it is wrapped by another binding class. The null
            // check comes before the wrapping, so a missing bottomCTA is reported by its own id
            // through the message at the end of this method.
            View bottomCTA = ViewBindings.findChildViewById(rootView, id);
            if (bottomCTA == null) {
                break missingId;
            }
            // No try or catch surrounds this call, so anything it throws passes straight to the
            // caller; the message at the end of this method covers only lookups made here.
            ProgressButtonBinding bindingBottomCta = ProgressButtonBinding.bind(bottomCTA);

            id = R.id.cost_more_text;
            TextView costMoreText = ViewBindings.findChildViewById(rootView, id);
            if (costMoreText == null) {
                break missingId;
            }

            id = R.id.how_to_redeem_container;
            LinearLayout howToRedeemContainer = ViewBindings.findChildViewById(rootView, id);
            if (howToRedeemContainer == null) {
                break missingId;
            }

            id = R.id.how_to_redeem_text;
            TextView howToRedeemText = ViewBindings.findChildViewById(rootView, id);
            if (howToRedeemText == null) {
                break missingId;
            }

            id = R.id.loyalty_expiration_text;
            TextView loyaltyExpirationText = ViewBindings.findChildViewById(rootView, id);
            if (loyaltyExpirationText == null) {
                break missingId;
            }

            id = R.id.loyalty_reward_congrats_text;
            TextView loyaltyRewardCongratsText = ViewBindings.findChildViewById(rootView, id);
            if (loyaltyRewardCongratsText == null) {
                break missingId;
            }

            id = R.id.loyalty_reward_details;
            TextView loyaltyRewardDetails = ViewBindings.findChildViewById(rootView, id);
            if (loyaltyRewardDetails == null) {
                break missingId;
            }

            id = R.id.loyalty_reward_icon_image;
            ImageView loyaltyRewardIconImage = ViewBindings.findChildViewById(rootView, id);
            if (loyaltyRewardIconImage == null) {
                break missingId;
            }

            id = R.id.loyalty_reward_name_text;
            TextView loyaltyRewardNameText = ViewBindings.findChildViewById(rootView, id);
            if (loyaltyRewardNameText == null) {
                break missingId;
            }

            // Ids in this layout mix snake_case and camelCase. Each R.id constant must match the
            // layout file exactly, so renaming an id in the layout means changing the constant
            // here as well.
            id = R.id.loyaltyRewardScrollView;
            NestedScrollView loyaltyRewardScrollView = ViewBindings.findChildViewById(rootView, id);
            if (loyaltyRewardScrollView == null) {
                break missingId;
            }

            id = R.id.mainCardView;
            CardView mainCardView = ViewBindings.findChildViewById(rootView, id);
            if (mainCardView == null) {
                break missingId;
            }

            id = R.id.need_more_points_container;
            LinearLayout needMorePointsContainer = ViewBindings.findChildViewById(rootView, id);
            if (needMorePointsContainer == null) {
                break missingId;
            }

            id = R.id.need_more_points_text;
            TextView needMorePointsText = ViewBindings.findChildViewById(rootView, id);
            if (needMorePointsText == null) {
                break missingId;
            }

            id = R.id.point_cost_text;
            TextView pointCostText = ViewBindings.findChildViewById(rootView, id);
            if (pointCostText == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // Unchecked cast. bind succeeds only when the view it was given is a RelativeLayout;
            // otherwise ClassCastException is thrown after all sixteen lookups have passed.
            return new LoyaltyRewardBinding((RelativeLayout) rootView, loyaltyRewardLayout,
                    bindingBottomCta, costMoreText, howToRedeemContainer, howToRedeemText,
                    loyaltyExpirationText, loyaltyRewardCongratsText, loyaltyRewardDetails,
                    loyaltyRewardIconImage, loyaltyRewardNameText, loyaltyRewardScrollView,
                    mainCardView, needMorePointsContainer, needMorePointsText, pointCostText,
                    toolbar);
        }
        // getResourceName returns the full package:type/entry form, so a missing cost_more_text
        // yields a message ending in id/cost_more_text.
        String missingId = rootView.getResources().getResourceName(id);
        // The exception type is NullPointerException even though nothing was dereferenced; callers
        // catching it should expect this message rather than a real null access.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
