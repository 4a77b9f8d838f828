/*
 * Binds the contact-support screen layout, rooted in a RelativeLayout, to seven required child
 * views: an AppBarLayout, a Toolbar, a CardView, a NestedScrollView and three LinearLayouts. The
 * one-argument inflate delegates to the three-argument one, which inflates the layout, optionally
 * attaches it and hands the root to bind. bind resolves the views by ID in a fixed order and
 * creates the object only once every lookup has returned a view, so each public field is non-null
 * for the object's whole life.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.galmezo.petpartner.R;

public final class ContactSupportBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final LinearLayout cardContactProvider;

  @NonNull
  public final LinearLayout cardContactSupport;

  @NonNull
  public final CardView mainCard;

  @NonNull
  public final LinearLayout petsTabLayout;

  @NonNull
  public final NestedScrollView userProfileMenuScrollView;

  @NonNull
  public final Toolbar toolbar;

  private ContactSupportBinding(@NonNull RelativeLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull LinearLayout cardContactProvider,
      @NonNull LinearLayout cardContactSupport, @NonNull CardView mainCard,
      @NonNull LinearLayout petsTabLayout, @NonNull NestedScrollView userProfileMenuScrollView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.cardContactProvider = cardContactProvider;
    this.cardContactSupport = cardContactSupport;
    this.mainCard = mainCard;
    this.petsTabLayout = petsTabLayout;
    this.userProfileMenuScrollView = userProfileMenuScrollView;
    this.toolbar = toolbar;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactSupportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactSupportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation and attachment are split so that the parent only shapes layout params here. When
    // attachToParent is true, a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_contact_support, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactSupportBinding bind(@NonNull View rootView) {
    // The first required view that is missing breaks out to the exception below.
    int id;
    missingId: {
      // ViewBindings.findChildViewById searches below rootView and skips the root itself, so these
      // IDs must belong to descendants. The appbar and toolbar ID names are also used by the
      // generic container layout, which causes no clash because the search stays inside this root.
      id = R.id.appbar;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.card_contact_provider;
      LinearLayout cardContactProvider = ViewBindings.findChildViewById(rootView, id);
      if (cardContactProvider == null) {
        break missingId;
      }

      id = R.id.card_contact_support;
      LinearLayout cardContactSupport = ViewBindings.findChildViewById(rootView, id);
      if (cardContactSupport == null) {
        break missingId;
      }

      id = R.id.mainCardView;
      CardView mainCard = ViewBindings.findChildViewById(rootView, id);
      if (mainCard == null) {
        break missingId;
      }

      id = R.id.petsTabUI;
      LinearLayout petsTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (petsTabLayout == null) {
        break missingId;
      }

      id = R.id.scrollView_userprofile_menu;
      NestedScrollView userProfileMenuScrollView = ViewBindings.findChildViewById(rootView, id);
      if (userProfileMenuScrollView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ContactSupportBinding((RelativeLayout) rootView, appBarLayout, cardContactProvider,
          cardContactSupport, mainCard, petsTabLayout, userProfileMenuScrollView, toolbar);
    }
    // getResourceName turns the int ID saved before the break into its package:id/name form. For
    // example, a layout lacking card_contact_support reports that name, even though appbar and
    // card_contact_provider were found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
