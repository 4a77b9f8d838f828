/*
 * Gives typed access to fifteen views of the fragment_pricing_quotes layout, whose root is a
 * CoordinatorLayout. inflate creates the tree and passes it to bind. bind finds the views by id in
 * a fixed order and records each id before its lookup, so the first missing one is named in a
 * NullPointerException. It builds the binding only when all fifteen are present, so each field of
 * a built instance is set. Three fields use the custom RoundButton type, and the views found for
 * them must be of that class.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.view.custom.RoundButton;

public final class PricingQuotesBinding {
  /**
   * Root of the tree; bind casts the given view to CoordinatorLayout, so any other root type
   * throws ClassCastException once the lookups are done.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CardView cardView;

  /**
   * Bound from id close, not from an id matching the field name.
   */
  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final LinearLayout closePricingQuotes;

  @NonNull
  public final RelativeLayout content;

  /**
   * RoundButton fields need the views with these ids to be that custom class or a subclass, since
   * each lookup result is cast at assignment.
   */
  @NonNull
  public final RoundButton editDetailsButton;

  @NonNull
  public final RoundButton faqButton;

  @NonNull
  public final RoundButton filterPricingButton;

  @NonNull
  public final HorizontalScrollView pricingButtonContainer;

  @NonNull
  public final AppBarLayout pricingQuotesAppBarLayout;

  @NonNull
  public final CollapsingToolbarLayout pricingQuotesCollapsingToolbar;

  @NonNull
  public final LinearLayout quotesEmptyState;

  @NonNull
  public final RecyclerView quotesRecyclerView;

  @NonNull
  public final TextView title;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Typed only as TextView, though named as a button; any TextView or subclass with this id is
   * accepted.
   */
  @NonNull
  public final TextView updateFilterButton;

  private PricingQuotesBinding(@NonNull CoordinatorLayout rootView, @NonNull CardView cardView,
      @NonNull ImageView closeButton, @NonNull LinearLayout closePricingQuotes,
      @NonNull RelativeLayout content, @NonNull RoundButton editDetailsButton,
      @NonNull RoundButton faqButton, @NonNull RoundButton filterPricingButton,
      @NonNull HorizontalScrollView pricingButtonContainer,
      @NonNull AppBarLayout pricingQuotesAppBarLayout,
      @NonNull CollapsingToolbarLayout pricingQuotesCollapsingToolbar,
      @NonNull LinearLayout quotesEmptyState, @NonNull RecyclerView quotesRecyclerView,
      @NonNull TextView title, @NonNull Toolbar toolbar, @NonNull TextView updateFilterButton) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.closeButton = closeButton;
    this.closePricingQuotes = closePricingQuotes;
    this.content = content;
    this.editDetailsButton = editDetailsButton;
    this.faqButton = faqButton;
    this.filterPricingButton = filterPricingButton;
    this.pricingButtonContainer = pricingButtonContainer;
    this.pricingQuotesAppBarLayout = pricingQuotesAppBarLayout;
    this.pricingQuotesCollapsingToolbar = pricingQuotesCollapsingToolbar;
    this.quotesEmptyState = quotesEmptyState;
    this.quotesRecyclerView = quotesRecyclerView;
    this.title = title;
    this.toolbar = toolbar;
    this.updateFilterButton = updateFilterButton;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PricingQuotesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false so bind receives the layout root, then attaches by hand; a true
    // attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.fragment_pricing_quotes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PricingQuotesBinding bind(@NonNull View rootView) {
    // Each lookup breaks out on a missing view so that its id can be reported below.
    int id;
    missingId: {
      id = R.id.cardView;
      // findChildViewById casts its generic result at this assignment, so a view with this id that
      // is not a CardView throws ClassCastException rather than reaching the missing-id message.
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      // The id is close while the field is closeButton; error messages report the id name, so a
      // failure here names close.
      id = R.id.close;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.close_pricing_quotes;
      LinearLayout closePricingQuotes = ViewBindings.findChildViewById(rootView, id);
      if (closePricingQuotes == null) {
        break missingId;
      }

      id = R.id.content;
      RelativeLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.edit_details_button;
      RoundButton editDetailsButton = ViewBindings.findChildViewById(rootView, id);
      if (editDetailsButton == null) {
        break missingId;
      }

      id = R.id.faq_button;
      RoundButton faqButton = ViewBindings.findChildViewById(rootView, id);
      if (faqButton == null) {
        break missingId;
      }

      id = R.id.filter_pricing_button;
      RoundButton filterPricingButton = ViewBindings.findChildViewById(rootView, id);
      if (filterPricingButton == null) {
        break missingId;
      }

      id = R.id.pricing_button_container;
      HorizontalScrollView pricingButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (pricingButtonContainer == null) {
        break missingId;
      }

      id = R.id.pricing_quotes_app_bar_layout;
      AppBarLayout pricingQuotesAppBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (pricingQuotesAppBarLayout == null) {
        break missingId;
      }

      id = R.id.pricing_quotes_collapsing_toolbar;
      CollapsingToolbarLayout pricingQuotesCollapsingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (pricingQuotesCollapsingToolbar == null) {
        break missingId;
      }

      id = R.id.quotes_empty_state;
      LinearLayout quotesEmptyState = ViewBindings.findChildViewById(rootView, id);
      if (quotesEmptyState == null) {
        break missingId;
      }

      id = R.id.quotes_recycler_view;
      RecyclerView quotesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (quotesRecyclerView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The type is the androidx.appcompat Toolbar; a platform android.widget.Toolbar with this id
      // would fail the cast.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.update_filter_button;
      TextView updateFilterButton = ViewBindings.findChildViewById(rootView, id);
      if (updateFilterButton == null) {
        break missingId;
      }

      // Constructed only after all fifteen lookups succeed; the root cast comes last, so a wrong
      // root type surfaces only when every child view is present.
      return new PricingQuotesBinding((CoordinatorLayout) rootView, cardView, closeButton,
          closePricingQuotes, content, editDetailsButton, faqButton, filterPricingButton,
          pricingButtonContainer, pricingQuotesAppBarLayout, pricingQuotesCollapsingToolbar,
          quotesEmptyState, quotesRecyclerView, title, toolbar, updateFilterButton);
    }
    // Reached only by a break; for example, if edit_details_button is absent, the first four
    // lookups pass and the message names edit_details_button in getResourceName's
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
