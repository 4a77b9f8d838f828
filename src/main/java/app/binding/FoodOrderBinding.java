/*
 * Binds the food order screen, whose root is a NestedScrollView, to fourteen typed child
 * references. These are four option cards with their four images, the header, description and
 * contact-provider texts, and a RadioGroup with two RadioButtons. bind looks the children up in
 * alphabetical order of their ids, so that order decides which absence is reported when several
 * are missing. The private constructor runs only when all fourteen are present, so every public
 * field is non-null for the life of the instance. inflate inflates the layout detached, attaches
 * it if asked, then delegates to bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

/**
 * View binding for the layout `fragment_food_order_and_save`.
 */
public final class FoodOrderBinding {
    @NonNull
    private final NestedScrollView root;

    @NonNull
    public final CardView beefCard;

    @NonNull
    public final CardView chickenCard;

    @NonNull
    public final TextView contactProvider;

    @NonNull
    public final CardView fishCard;

    @NonNull
    public final TextView foodDescription;

    @NonNull
    public final RadioButton freshFrozenButton;

    @NonNull
    public final TextView header;

    @NonNull
    public final ImageView beefImage;

    @NonNull
    public final ImageView chickenImage;

    @NonNull
    public final ImageView fishImage;

    @NonNull
    public final ImageView turkeyImage;

    @NonNull
    public final RadioButton pantryFreshButton;

    /**
     * Found by its own id, like the two RadioButtons; bind does not check that those buttons are
     * children of this group.
     */
    @NonNull
    public final RadioGroup segmentedGroup;

    @NonNull
    public final CardView turkeyCard;

    /**
     * Parameters follow the field order, and bind passes them in that same order; because several
     * share a type, swapping two CardView or ImageView arguments would compile but put the wrong
     * views in the fields.
     */
    private FoodOrderBinding(@NonNull NestedScrollView rootView, @NonNull CardView beefCard,
            @NonNull CardView chickenCard, @NonNull TextView contactProvider,
            @NonNull CardView fishCard, @NonNull TextView foodDescription,
            @NonNull RadioButton freshFrozenButton, @NonNull TextView header,
            @NonNull ImageView beefImage, @NonNull ImageView chickenImage,
            @NonNull ImageView fishImage, @NonNull ImageView turkeyImage,
            @NonNull RadioButton pantryFreshButton, @NonNull RadioGroup segmentedGroup,
            @NonNull CardView turkeyCard) {
        this.root = rootView;
        this.beefCard = beefCard;
        this.chickenCard = chickenCard;
        this.contactProvider = contactProvider;
        this.fishCard = fishCard;
        this.foodDescription = foodDescription;
        this.freshFrozenButton = freshFrozenButton;
        this.header = header;
        this.beefImage = beefImage;
        this.chickenImage = chickenImage;
        this.fishImage = fishImage;
        this.turkeyImage = turkeyImage;
        this.pantryFreshButton = pantryFreshButton;
        this.segmentedGroup = segmentedGroup;
        this.turkeyCard = turkeyCard;
    }

    @NonNull
    public NestedScrollView getRoot() {
        return root;
    }

    @NonNull
    public static FoodOrderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached even when attachToParent is true; the view is added to parent
        // afterwards, so a null parent with attachToParent true fails at addView with a
        // NullPointerException.
        View root = inflater.inflate(R.layout.fragment_food_order_and_save, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FoodOrderBinding bind(@NonNull View rootView) {
        // Looks up each required child; the first missing one breaks out with its id.
        int id;
        missingId: {
            id = R.id.beef;
            // findChildViewById has a generic return type, so a view with this id that is not a
            // CardView fails with ClassCastException at this assignment rather than taking the
            // missing-view path.
            CardView beefCard = ViewBindings.findChildViewById(rootView, id);
            if (beefCard == null) {
                break missingId;
            }

            id = R.id.chicken;
            CardView chickenCard = ViewBindings.findChildViewById(rootView, id);
            if (chickenCard == null) {
                break missingId;
            }

            id = R.id.contactProvider;
            TextView contactProvider = ViewBindings.findChildViewById(rootView, id);
            if (contactProvider == null) {
                break missingId;
            }

            id = R.id.fish;
            CardView fishCard = ViewBindings.findChildViewById(rootView, id);
            if (fishCard == null) {
                break missingId;
            }

            id = R.id.foodDescription;
            TextView foodDescription = ViewBindings.findChildViewById(rootView, id);
            if (foodDescription == null) {
                break missingId;
            }

            id = R.id.freshFrozenButton;
            RadioButton freshFrozenButton = ViewBindings.findChildViewById(rootView, id);
            if (freshFrozenButton == null) {
                break missingId;
            }

            id = R.id.header;
            // This id is bound as a TextView here, so the layout's header view must be a TextView
            // for the assignment to succeed.
            TextView header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }

            id = R.id.imageViewBeef;
            ImageView beefImage = ViewBindings.findChildViewById(rootView, id);
            if (beefImage == null) {
                break missingId;
            }

            id = R.id.imageViewChiken;
            ImageView chickenImage = ViewBindings.findChildViewById(rootView, id);
            if (chickenImage == null) {
                break missingId;
            }

            id = R.id.imageViewFish;
            ImageView fishImage = ViewBindings.findChildViewById(rootView, id);
            if (fishImage == null) {
                break missingId;
            }

            id = R.id.imageViewTurkey;
            ImageView turkeyImage = ViewBindings.findChildViewById(rootView, id);
            if (turkeyImage == null) {
                break missingId;
            }

            id = R.id.pantryFreshButton;
            RadioButton pantryFreshButton = ViewBindings.findChildViewById(rootView, id);
            if (pantryFreshButton == null) {
                break missingId;
            }

            id = R.id.segmentedGroup;
            RadioGroup segmentedGroup = ViewBindings.findChildViewById(rootView, id);
            if (segmentedGroup == null) {
                break missingId;
            }

            id = R.id.turkey;
            CardView turkeyCard = ViewBindings.findChildViewById(rootView, id);
            if (turkeyCard == null) {
                break missingId;
            }

            // The root is cast only after all fourteen lookups succeed.
            return new FoodOrderBinding((NestedScrollView) rootView, beefCard, chickenCard, contactProvider, fishCard, foodDescription, freshFrozenButton, header, beefImage, chickenImage, fishImage, turkeyImage, pantryFreshButton, segmentedGroup, turkeyCard);
        }
        // Reached only through a break; e.g. a layout lacking the turkey card passes the first
        // thirteen checks and leaves the block with id set to R.id.turkey, and the message names
        // that resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
