/*
 * Binds a ScrollView layout and exposes fourteen of its descendants, among them a dismiss
 * ShadowButton, an animation view, several point and welcome texts, a terms text, two trophy
 * images, and containers for the welcome points and the return welcome. Callers get an instance
 * through one of the two inflate overloads, which both end in bind, or by calling bind on an
 * existing view. bind searches for each ID in order and returns only when all are present;
 * otherwise it throws an exception naming the first one it could not find. The class only holds
 * the references; nothing here changes the views' visibility or content.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.view.custom.ShadowButton;

public final class LoyaltyWelcomeBinding {
    /**
     * Set only by the constructor from the cast in bind and handed out by getRoot; every public
     * field refers to a descendant of it.
     */
    private final ScrollView rootView;

    public final ShadowButton dismissLoyaltyDialogButton;

    public final LottieAnimationView lottieView2;

    public final TextView loyaltyActionPointsText;

    public final TextView loyaltyActionWelcomeMessage;

    public final TextView loyaltyHowToEarnPointsText;

    public final TextView loyaltyPlaceMainInfoText;

    public final TextView loyaltyReturnHowToEarnPointsText;

    /**
     * Container for the return-welcome views. Its gift icon, message and how-to-earn text are
     * bound as separate fields rather than reached through it.
     */
    public final RelativeLayout loyaltyReturnWelcomeContainer;

    public final ImageView loyaltyReturnWelcomeGiftIcon;

    public final TextView loyaltyReturnWelcomeMessage;

    public final TextView loyaltyTermsOfService;

    public final ImageView loyaltyTrophyIconForeground;

    public final ImageView loyaltyTrophyImageBackground;

    public final RelativeLayout welcomePointsContainer;

    /**
     * The constructor is private, so instances come only from bind. Every argument was already
     * null-checked there, so all fields are non-null after construction.
     */
    private LoyaltyWelcomeBinding(@NonNull ScrollView rootView,
            @NonNull ShadowButton dismissLoyaltyDialogButton, @NonNull LottieAnimationView lottieView2,
            @NonNull TextView loyaltyActionPointsText, @NonNull TextView loyaltyActionWelcomeMessage,
            @NonNull TextView loyaltyHowToEarnPointsText, @NonNull TextView loyaltyPlaceMainInfoText,
            @NonNull TextView loyaltyReturnHowToEarnPointsText,
            @NonNull RelativeLayout loyaltyReturnWelcomeContainer,
            @NonNull ImageView loyaltyReturnWelcomeGiftIcon, @NonNull TextView loyaltyReturnWelcomeMessage,
            @NonNull TextView loyaltyTermsOfService, @NonNull ImageView loyaltyTrophyIconForeground,
            @NonNull ImageView loyaltyTrophyImageBackground,
            @NonNull RelativeLayout welcomePointsContainer) {
        this.rootView = rootView;
        this.dismissLoyaltyDialogButton = dismissLoyaltyDialogButton;
        this.lottieView2 = lottieView2;
        this.loyaltyActionPointsText = loyaltyActionPointsText;
        this.loyaltyActionWelcomeMessage = loyaltyActionWelcomeMessage;
        this.loyaltyHowToEarnPointsText = loyaltyHowToEarnPointsText;
        this.loyaltyPlaceMainInfoText = loyaltyPlaceMainInfoText;
        this.loyaltyReturnHowToEarnPointsText = loyaltyReturnHowToEarnPointsText;
        this.loyaltyReturnWelcomeContainer = loyaltyReturnWelcomeContainer;
        this.loyaltyReturnWelcomeGiftIcon = loyaltyReturnWelcomeGiftIcon;
        this.loyaltyReturnWelcomeMessage = loyaltyReturnWelcomeMessage;
        this.loyaltyTermsOfService = loyaltyTermsOfService;
        this.loyaltyTrophyIconForeground = loyaltyTrophyIconForeground;
        this.loyaltyTrophyImageBackground = loyaltyTrophyImageBackground;
        this.welcomePointsContainer = welcomePointsContainer;
    }

    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static LoyaltyWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LoyaltyWelcomeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_loyalty_welcome, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LoyaltyWelcomeBinding bind(@NonNull View rootView) {
        int id;
        // Each null check exits this labeled block with id set to the ID just tried. Reaching the
        // return means all fourteen views were found, so the throw below is skipped.
        missingId: {
            // The lookup order fixes which ID the error reports when several are absent. For
            // example, a layout missing both the dismiss button and the terms text reports only
            // the dismiss button's ID.
            id = R.id.dismiss_loyalty_dialog_button;
            ShadowButton dismissLoyaltyDialogButton = ViewBindings.findChildViewById(rootView, id);
            if (dismissLoyaltyDialogButton == null) {
                break missingId;
            }

            id = R.id.lottieView2;
            LottieAnimationView lottieView2 = ViewBindings.findChildViewById(rootView, id);
            if (lottieView2 == null) {
                break missingId;
            }

            id = R.id.loyalty_action_points_text;
            TextView loyaltyActionPointsText = ViewBindings.findChildViewById(rootView, id);
            if (loyaltyActionPointsText == null) {
                break missingId;
            }

            id = R.id.loyalty_action_welcome_message;
            TextView loyaltyActionWelcomeMessage = ViewBindings.findChildViewById(rootView, id);
            if (loyaltyActionWelcomeMessage == null) {
                break missingId;
            }

            id = R.id.loyalty_how_to_earn_points_text;
            TextView loyaltyHowToEarnPointsText = ViewBindings.findChildViewById(rootView, id);
            if (loyaltyHowToEarnPointsText == null) {
                break missingId;
            }

            id = R.id.loyalty_place_main_info_text;
            TextView loyaltyPlaceMainInfoText = ViewBindings.findChildViewById(rootView, id);
            if (loyaltyPlaceMainInfoText == null) {
                break missingId;
            }

            id = R.id.loyalty_return_how_to_earn_points_text;
            TextView loyaltyReturnHowToEarnPointsText = ViewBindings.findChildViewById(rootView, id);
            if (loyaltyReturnHowToEarnPointsText == null) {
                break missingId;
            }

            id = R.id.loyalty_return_welcome_container;
            RelativeLayout loyaltyReturnWelcomeContainer = ViewBindings.findChildViewById(rootView, id);
            if (loyaltyReturnWelcomeContainer == null) {
                break missingId;
            }

            id = R.id.loyalty_return_welcome_gift_icon;
            ImageView loyaltyReturnWelcomeGiftIcon = ViewBindings.findChildViewById(rootView, id);
            if (loyaltyReturnWelcomeGiftIcon == null) {
                break missingId;
            }

            id = R.id.loyalty_return_welcome_message;
            TextView loyaltyReturnWelcomeMessage = ViewBindings.findChildViewById(rootView, id);
            if (loyaltyReturnWelcomeMessage == null) {
                break missingId;
            }

            id = R.id.loyalty_terms_of_service;
            TextView loyaltyTermsOfService = ViewBindings.findChildViewById(rootView, id);
            if (loyaltyTermsOfService == null) {
                break missingId;
            }

            id = R.id.loyalty_trophy_icon_foreground;
            ImageView loyaltyTrophyIconForeground = ViewBindings.findChildViewById(rootView, id);
            if (loyaltyTrophyIconForeground == null) {
                break missingId;
            }

            id = R.id.loyalty_trophy_image_background;
            ImageView loyaltyTrophyImageBackground = ViewBindings.findChildViewById(rootView, id);
            if (loyaltyTrophyImageBackground == null) {
                break missingId;
            }

            id = R.id.welcome_points_container;
            RelativeLayout welcomePointsContainer = ViewBindings.findChildViewById(rootView, id);
            if (welcomePointsContainer == null) {
                break missingId;
            }

            // If the root is not a ScrollView, this cast throws ClassCastException even though all
            // fourteen children were found.
            return new LoyaltyWelcomeBinding((ScrollView) rootView, dismissLoyaltyDialogButton,
                    lottieView2, loyaltyActionPointsText, loyaltyActionWelcomeMessage,
                    loyaltyHowToEarnPointsText, loyaltyPlaceMainInfoText,
                    loyaltyReturnHowToEarnPointsText, loyaltyReturnWelcomeContainer,
                    loyaltyReturnWelcomeGiftIcon, loyaltyReturnWelcomeMessage, loyaltyTermsOfService,
                    loyaltyTrophyIconForeground, loyaltyTrophyImageBackground,
                    welcomePointsContainer);
        }
        // Converts the last numeric ID tried into its resource name, and uses it in the
        // NullPointerException message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
