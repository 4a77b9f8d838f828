/*
 * Wraps the view tree of R.layout.fragment_food_article, rooted in a CoordinatorLayout, in an
 * object with typed public fields for twelve child views plus the root. inflate creates the tree
 * and hands it to bind; bind looks each child up by id and wraps the two included sub-layouts in
 * LinearRootBinding and SimpleLinearBinding. The instance is built only when every lookup
 * succeeds, and otherwise a NullPointerException names the first absent id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class FoodArticleBinding {
    private final CoordinatorLayout rootView;

    public final TextView contentA;

    public final TextView contentB;

    public final ImageView contentImage;

    public final LinearLayout contentImageGroup;

    /**
     * Holds a LinearRootBinding built over the child with id foodTransitionGroup, not that view
     * itself.
     */
    public final LinearRootBinding foodTransitionGroup;

    public final TextView header;

    public final ImageView image;

    public final LinearLayout jffdGroup;

    /**
     * Holds a SimpleLinearBinding over the child with id nutritionBeneftis. The id and the field
     * are spelled differently, so searching the layout for the field name will not find this view.
     */
    public final SimpleLinearBinding nutritionBenefits;

    public final CardView quickBuy;

    /**
     * Always the same object as rootView and getRoot(), because bind fills it by casting the root
     * rather than by an id lookup.
     */
    public final CoordinatorLayout rootLayout;

    public final TextView subHeader;

    public final Toolbar toolbar;

    /**
     * Only bind calls this. Four arguments are TextViews and two are ImageViews, so swapping two
     * of the same type in the call would compile but bind the wrong views.
     */
    private FoodArticleBinding(CoordinatorLayout rootView, TextView contentA,
            TextView contentB, ImageView contentImage, LinearLayout contentImageGroup,
            LinearRootBinding foodTransitionGroup, TextView header, ImageView image,
            LinearLayout jffdGroup, SimpleLinearBinding nutritionBenefits, CardView quickBuy,
            CoordinatorLayout rootLayout, TextView subHeader, Toolbar toolbar) {
        this.rootView = rootView;
        this.contentA = contentA;
        this.contentB = contentB;
        this.contentImage = contentImage;
        this.contentImageGroup = contentImageGroup;
        this.foodTransitionGroup = foodTransitionGroup;
        this.header = header;
        this.image = image;
        this.jffdGroup = jffdGroup;
        this.nutritionBenefits = nutritionBenefits;
        this.quickBuy = quickBuy;
        this.rootLayout = rootLayout;
        this.subHeader = subHeader;
        this.toolbar = toolbar;
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static FoodArticleBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Passing false means parent only supplies layout parameters; attaching happens on the
        // next lines, which then need a non-null parent.
        View root = inflater.inflate(R.layout.fragment_food_article, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Every child looked up here is required. rootView must be a CoordinatorLayout, because it is
     * cast to that type twice below.
     */
    public static FoodArticleBinding bind(View rootView) {
        // Each required view is looked up in turn; the first missing one leaves the block
        // and its id is reported.
        int id;
        missingId: {
            id = R.id.contentA;
            TextView contentA = ViewBindings.findChildViewById(rootView, id);
            if (contentA == null) {
                break missingId;
            }

            id = R.id.contentB;
            TextView contentB = ViewBindings.findChildViewById(rootView, id);
            if (contentB == null) {
                break missingId;
            }

            id = R.id.contentImage;
            ImageView contentImage = ViewBindings.findChildViewById(rootView, id);
            if (contentImage == null) {
                break missingId;
            }

            id = R.id.content_image_group;
            LinearLayout contentImageGroup = ViewBindings.findChildViewById(rootView, id);
            if (contentImageGroup == null) {
                break missingId;
            }

            id = R.id.foodTransitionGroup;
            View foodTransitionGroupView = ViewBindings.findChildViewById(rootView, id);
            if (foodTransitionGroupView == null) {
                break missingId;
            }
            LinearRootBinding foodTransitionGroup = LinearRootBinding.bind(foodTransitionGroupView);

            id = R.id.header;
            TextView header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }

            id = R.id.image;
            ImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            id = R.id.jffd;
            LinearLayout jffdGroup = ViewBindings.findChildViewById(rootView, id);
            if (jffdGroup == null) {
                break missingId;
            }

            id = R.id.nutritionBeneftis;
            View nutritionBeneftisView = ViewBindings.findChildViewById(rootView, id);
            if (nutritionBeneftisView == null) {
                break missingId;
            }
            SimpleLinearBinding nutritionBeneftis = SimpleLinearBinding.bind(nutritionBeneftisView);

            id = R.id.quickBuy;
            CardView quickBuy = ViewBindings.findChildViewById(rootView, id);
            if (quickBuy == null) {
                break missingId;
            }

            // Taken from rootView directly, with no lookup or null check. If the root is not a
            // CoordinatorLayout, the ClassCastException is raised here, before subHeader and
            // toolbar are searched.
            CoordinatorLayout rootLayout = (CoordinatorLayout) rootView;

            id = R.id.subHeader;
            TextView subHeader = ViewBindings.findChildViewById(rootView, id);
            if (subHeader == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            return new FoodArticleBinding((CoordinatorLayout) rootView, contentA, contentB,
                    contentImage, contentImageGroup, foodTransitionGroup, header, image, jffdGroup,
                    nutritionBeneftis, quickBuy, rootLayout, subHeader, toolbar);
        }
        // Reached only through a break. For example, if no child has id quickBuy, id is
        // R.id.quickBuy and the message carries its full resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
