/*
 * Binds a footer card: a CardView root and nine LinearLayout descendants, namely a card container,
 * a referral-code item, the general, boarding, groomer and vet search options, a search-option
 * container, and top and bottom search-option rows. inflate builds the tree detached, may add it
 * to a parent, and passes it to bind. bind casts the root, resolves each descendant by id in a
 * fixed order, and returns an instance or throws naming the first absent id. Callers reach the
 * views through the public final fields and the root through getRoot.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class ProviderFooterCardBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Bound from R.id.card_container; throughout this class, snake_case layout ids map to camelCase
   * fields.
   */
  @NonNull
  public final LinearLayout cardContainer;

  /**
   * card and rootView hold the same CardView, because bind casts the root once for each.
   */
  @NonNull
  public final CardView card;

  @NonNull
  public final LinearLayout providerFooterReferralCode;

  @NonNull
  public final LinearLayout providerFooterSearchBoardingOption;

  @NonNull
  public final LinearLayout providerFooterSearchGroomerOption;

  @NonNull
  public final LinearLayout providerFooterSearchOption;

  @NonNull
  public final LinearLayout providerFooterSearchVetOption;

  @NonNull
  public final LinearLayout providerSearchOptionBottomRow;

  @NonNull
  public final LinearLayout providerSearchOptionContainer;

  @NonNull
  public final LinearLayout providerSearchOptionTopRow;

  private ProviderFooterCardBinding(@NonNull CardView rootView,
      @NonNull LinearLayout cardContainer, @NonNull CardView card,
      @NonNull LinearLayout providerFooterReferralCode,
      @NonNull LinearLayout providerFooterSearchBoardingOption,
      @NonNull LinearLayout providerFooterSearchGroomerOption,
      @NonNull LinearLayout providerFooterSearchOption,
      @NonNull LinearLayout providerFooterSearchVetOption,
      @NonNull LinearLayout providerSearchOptionBottomRow,
      @NonNull LinearLayout providerSearchOptionContainer,
      @NonNull LinearLayout providerSearchOptionTopRow) {
    this.rootView = rootView;
    this.cardContainer = cardContainer;
    this.card = card;
    this.providerFooterReferralCode = providerFooterReferralCode;
    this.providerFooterSearchBoardingOption = providerFooterSearchBoardingOption;
    this.providerFooterSearchGroomerOption = providerFooterSearchGroomerOption;
    this.providerFooterSearchOption = providerFooterSearchOption;
    this.providerFooterSearchVetOption = providerFooterSearchVetOption;
    this.providerSearchOptionBottomRow = providerSearchOptionBottomRow;
    this.providerSearchOptionContainer = providerSearchOptionContainer;
    this.providerSearchOptionTopRow = providerSearchOptionTopRow;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ProviderFooterCardBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id still set.
    int id;
    // Checks run in this order: card_container, then the root cast, then the referral code,
    // boarding, groomer, general search and vet options, then the bottom row, container and top
    // row. The first absent id is the one reported.
    missingId: {
      id = R.id.card_container;
      LinearLayout cardContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardContainer == null) {
        break missingId;
      }

      // The root comes from a cast, not a search, since findChildViewById looks only below the
      // root. If the root is not a CardView, this throws ClassCastException before any later id is
      // checked.
      CardView card = (CardView) rootView;

      id = R.id.provider_footer_referral_code;
      LinearLayout providerFooterReferralCode = ViewBindings.findChildViewById(rootView, id);
      if (providerFooterReferralCode == null) {
        break missingId;
      }

      id = R.id.provider_footer_search_boarding_option;
      // Every option row is typed as LinearLayout. Changing one of them in the layout to another
      // container type fails at this assignment with ClassCastException.
      LinearLayout providerFooterSearchBoardingOption = ViewBindings.findChildViewById(rootView, id);
      if (providerFooterSearchBoardingOption == null) {
        break missingId;
      }

      id = R.id.provider_footer_search_groomer_option;
      LinearLayout providerFooterSearchGroomerOption = ViewBindings.findChildViewById(rootView, id);
      if (providerFooterSearchGroomerOption == null) {
        break missingId;
      }

      id = R.id.provider_footer_search_option;
      LinearLayout providerFooterSearchOption = ViewBindings.findChildViewById(rootView, id);
      if (providerFooterSearchOption == null) {
        break missingId;
      }

      id = R.id.provider_footer_search_vet_option;
      LinearLayout providerFooterSearchVetOption = ViewBindings.findChildViewById(rootView, id);
      if (providerFooterSearchVetOption == null) {
        break missingId;
      }

      id = R.id.provider_search_option_bottom_row;
      LinearLayout providerSearchOptionBottomRow = ViewBindings.findChildViewById(rootView, id);
      if (providerSearchOptionBottomRow == null) {
        break missingId;
      }

      id = R.id.provider_search_option_container;
      LinearLayout providerSearchOptionContainer = ViewBindings.findChildViewById(rootView, id);
      if (providerSearchOptionContainer == null) {
        break missingId;
      }

      id = R.id.provider_search_option_top_row;
      LinearLayout providerSearchOptionTopRow = ViewBindings.findChildViewById(rootView, id);
      if (providerSearchOptionTopRow == null) {
        break missingId;
      }

      return new ProviderFooterCardBinding((CardView) rootView, cardContainer, card,
          providerFooterReferralCode, providerFooterSearchBoardingOption,
          providerFooterSearchGroomerOption, providerFooterSearchOption,
          providerFooterSearchVetOption, providerSearchOptionBottomRow,
          providerSearchOptionContainer, providerSearchOptionTopRow);
    }
    // Runs only after a break. For example, a layout without provider_footer_search_vet_option
    // passes five lookups and the cast, then reports that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ProviderFooterCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so a parent, if given, only supplies layout params. attachToParent true
    // adds the view explicitly and therefore requires a non-null parent.
    View root = inflater.inflate(R.layout.viewholder_provider_footer_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
