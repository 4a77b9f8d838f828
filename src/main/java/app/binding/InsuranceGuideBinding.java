/*
 * Binds the insurance guide screen, rooted in a CoordinatorLayout, to 32 required descendants.
 * These include a collapsing toolbar, an app bar, a NestedScrollView, ShadowButton call-to-action
 * buttons, curve images and path layouts, titles, a starting dot and three badges. inflate creates
 * the tree and passes its root to bind, which resolves the views by ID in one fixed sequence and
 * returns an instance only if every lookup succeeds. The three badge views are wrapped in
 * CompletedBadgeBinding objects, so callers reach their parts through nested bindings, while every
 * other field is the found view itself.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.view.custom.ShadowButton;

public final class InsuranceGuideBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final LinearLayout content2;

  @NonNull
  public final LinearLayout content3;

  /**
   * The four ShadowButton fields, ctaButton1 to ctaButton3 and finalCta, are found under the IDs
   * cta1, cta2, cta3 and finalCTA.
   */
  @NonNull
  public final ShadowButton ctaButton1;

  @NonNull
  public final ShadowButton ctaButton2;

  @NonNull
  public final ShadowButton ctaButton3;

  @NonNull
  public final ImageView curve1Image;

  @NonNull
  public final LinearLayout curve1VerticalPath;

  @NonNull
  public final LinearLayout curve2Layout;

  @NonNull
  public final LinearLayout curve2HorizontalPath;

  @NonNull
  public final ImageView curve2Image;

  @NonNull
  public final LinearLayout curve2VerticalPath;

  @NonNull
  public final LinearLayout curve3Layout;

  @NonNull
  public final LinearLayout curve3HorizontalPath;

  @NonNull
  public final ImageView curve3Image;

  @NonNull
  public final LinearLayout curve3VerticalPath;

  @NonNull
  public final ImageView expandedImage;

  @NonNull
  public final ShadowButton finalCta;

  @NonNull
  public final LinearLayout finishHorizontalPath;

  @NonNull
  public final AppBarLayout insuranceAppBarLayout;

  @NonNull
  public final TextView insuranceTitle;

  @NonNull
  public final LinearLayout insuranceTitleContainer;

  @NonNull
  public final LinearLayout licensesButton;

  @NonNull
  public final NestedScrollView nestedScrollView;

  @NonNull
  public final RelativeLayout path2;

  @NonNull
  public final RelativeLayout path3;

  /**
   * Each badge field holds a CompletedBadgeBinding built around the view found at the matching
   * pathBadge ID, rather than that view itself, so the badge's own views are reached through this
   * object.
   */
  @NonNull
  public final CompletedBadgeBinding pathBadge1;

  @NonNull
  public final CompletedBadgeBinding pathBadge2;

  @NonNull
  public final CompletedBadgeBinding pathBadge3;

  @NonNull
  public final View startingDot;

  @NonNull
  public final TextView step3Title;

  /**
   * The parameter order must match the argument order in bind's final call. Many neighbouring
   * parameters share a type, such as the LinearLayouts, so a swap would still compile and assign
   * the wrong view.
   */
  private InsuranceGuideBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CollapsingToolbarLayout collapsingToolbar, @NonNull LinearLayout content,
      @NonNull LinearLayout content2, @NonNull LinearLayout content3,
      @NonNull ShadowButton ctaButton1, @NonNull ShadowButton ctaButton2,
      @NonNull ShadowButton ctaButton3, @NonNull ImageView curve1Image,
      @NonNull LinearLayout curve1VerticalPath, @NonNull LinearLayout curve2Layout,
      @NonNull LinearLayout curve2HorizontalPath, @NonNull ImageView curve2Image,
      @NonNull LinearLayout curve2VerticalPath, @NonNull LinearLayout curve3Layout,
      @NonNull LinearLayout curve3HorizontalPath, @NonNull ImageView curve3Image,
      @NonNull LinearLayout curve3VerticalPath, @NonNull ImageView expandedImage,
      @NonNull ShadowButton finalCta, @NonNull LinearLayout finishHorizontalPath,
      @NonNull AppBarLayout insuranceAppBarLayout, @NonNull TextView insuranceTitle,
      @NonNull LinearLayout insuranceTitleContainer, @NonNull LinearLayout licensesButton,
      @NonNull NestedScrollView nestedScrollView, @NonNull RelativeLayout path2,
      @NonNull RelativeLayout path3, @NonNull CompletedBadgeBinding pathBadge1,
      @NonNull CompletedBadgeBinding pathBadge2, @NonNull CompletedBadgeBinding pathBadge3,
      @NonNull View startingDot, @NonNull TextView step3Title) {
    // Each assignment stores the reference passed in and checks nothing, so the constructor relies
    // on bind having already rejected missing views.
    this.rootView = rootView;
    this.collapsingToolbar = collapsingToolbar;
    this.content = content;
    this.content2 = content2;
    this.content3 = content3;
    this.ctaButton1 = ctaButton1;
    this.ctaButton2 = ctaButton2;
    this.ctaButton3 = ctaButton3;
    this.curve1Image = curve1Image;
    this.curve1VerticalPath = curve1VerticalPath;
    this.curve2Layout = curve2Layout;
    this.curve2HorizontalPath = curve2HorizontalPath;
    this.curve2Image = curve2Image;
    this.curve2VerticalPath = curve2VerticalPath;
    this.curve3Layout = curve3Layout;
    this.curve3HorizontalPath = curve3HorizontalPath;
    this.curve3Image = curve3Image;
    this.curve3VerticalPath = curve3VerticalPath;
    this.expandedImage = expandedImage;
    this.finalCta = finalCta;
    this.finishHorizontalPath = finishHorizontalPath;
    this.insuranceAppBarLayout = insuranceAppBarLayout;
    this.insuranceTitle = insuranceTitle;
    this.insuranceTitleContainer = insuranceTitleContainer;
    this.licensesButton = licensesButton;
    this.nestedScrollView = nestedScrollView;
    this.path2 = path2;
    this.path3 = path3;
    this.pathBadge1 = pathBadge1;
    this.pathBadge2 = pathBadge2;
    this.pathBadge3 = pathBadge3;
    this.startingDot = startingDot;
    this.step3Title = step3Title;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    // Returns the CoordinatorLayout root, which is never one of the 32 bound fields because
    // findChildViewById skips the root itself.
    return rootView;
  }

  @NonNull
  public static InsuranceGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so that the root gets its layout params, and attaching happens
    // next. With attachToParent true, the parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_insurance_guide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * bind can also wrap a root that was inflated elsewhere, as long as it is a CoordinatorLayout
   * containing all 32 IDs. Nothing here inflates or attaches anything.
   */
  @NonNull
  public static InsuranceGuideBinding bind(@NonNull View rootView) {
    // The first required view that is missing breaks out to the exception below.
    int id;
    missingId: {
      // Lookups follow the order of this sequence, not the order of the layout on screen. When
      // several views are absent, the reported name is the earliest one here; for example, missing
      // both cta2 and path3 reports cta2.
      id = R.id.collapsing_toolbar;
      // findChildViewById returns a generic type. A view of the wrong class at an ID therefore
      // throws ClassCastException on assignment, rather than counting as missing.
      CollapsingToolbarLayout collapsingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.content2;
      LinearLayout content2 = ViewBindings.findChildViewById(rootView, id);
      if (content2 == null) {
        break missingId;
      }

      id = R.id.content3;
      LinearLayout content3 = ViewBindings.findChildViewById(rootView, id);
      if (content3 == null) {
        break missingId;
      }

      id = R.id.cta1;
      ShadowButton ctaButton1 = ViewBindings.findChildViewById(rootView, id);
      if (ctaButton1 == null) {
        break missingId;
      }

      id = R.id.cta2;
      ShadowButton ctaButton2 = ViewBindings.findChildViewById(rootView, id);
      if (ctaButton2 == null) {
        break missingId;
      }

      id = R.id.cta3;
      ShadowButton ctaButton3 = ViewBindings.findChildViewById(rootView, id);
      if (ctaButton3 == null) {
        break missingId;
      }

      // curve1 resolves to an ImageView, while the curve2 and curve3 IDs resolve to LinearLayouts
      // whose images sit under separate curve2ImageView and curve3ImageView IDs. That is why
      // curve1Image and curve2Layout are not parallel fields.
      id = R.id.curve1;
      ImageView curve1Image = ViewBindings.findChildViewById(rootView, id);
      if (curve1Image == null) {
        break missingId;
      }

      // This ID uses underscores, curve_1_vertical_path, unlike curve2VerticalPath and
      // curve3VerticalPath further down.
      id = R.id.curve_1_vertical_path;
      LinearLayout curve1VerticalPath = ViewBindings.findChildViewById(rootView, id);
      if (curve1VerticalPath == null) {
        break missingId;
      }

      id = R.id.curve2;
      LinearLayout curve2Layout = ViewBindings.findChildViewById(rootView, id);
      if (curve2Layout == null) {
        break missingId;
      }

      id = R.id.curve2HorizontalPath;
      LinearLayout curve2HorizontalPath = ViewBindings.findChildViewById(rootView, id);
      if (curve2HorizontalPath == null) {
        break missingId;
      }

      id = R.id.curve2ImageView;
      ImageView curve2Image = ViewBindings.findChildViewById(rootView, id);
      if (curve2Image == null) {
        break missingId;
      }

      id = R.id.curve2VerticalPath;
      LinearLayout curve2VerticalPath = ViewBindings.findChildViewById(rootView, id);
      if (curve2VerticalPath == null) {
        break missingId;
      }

      id = R.id.curve3;
      LinearLayout curve3Layout = ViewBindings.findChildViewById(rootView, id);
      if (curve3Layout == null) {
        break missingId;
      }

      id = R.id.curve3HorizontalPath;
      LinearLayout curve3HorizontalPath = ViewBindings.findChildViewById(rootView, id);
      if (curve3HorizontalPath == null) {
        break missingId;
      }

      id = R.id.curve3ImageView;
      ImageView curve3Image = ViewBindings.findChildViewById(rootView, id);
      if (curve3Image == null) {
        break missingId;
      }

      id = R.id.curve3VerticalPath;
      LinearLayout curve3VerticalPath = ViewBindings.findChildViewById(rootView, id);
      if (curve3VerticalPath == null) {
        break missingId;
      }

      id = R.id.expandedImage;
      ImageView expandedImage = ViewBindings.findChildViewById(rootView, id);
      if (expandedImage == null) {
        break missingId;
      }

      // The ID is spelled finalCTA, while the field is finalCta.
      id = R.id.finalCTA;
      ShadowButton finalCta = ViewBindings.findChildViewById(rootView, id);
      if (finalCta == null) {
        break missingId;
      }

      id = R.id.finishHorizontalPath;
      LinearLayout finishHorizontalPath = ViewBindings.findChildViewById(rootView, id);
      if (finishHorizontalPath == null) {
        break missingId;
      }

      // The app bar here is found under insurance_app_bar_layout, not under the appbar ID that the
      // other screens use.
      id = R.id.insurance_app_bar_layout;
      AppBarLayout insuranceAppBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (insuranceAppBarLayout == null) {
        break missingId;
      }

      id = R.id.insurance_title;
      TextView insuranceTitle = ViewBindings.findChildViewById(rootView, id);
      if (insuranceTitle == null) {
        break missingId;
      }

      id = R.id.insurance_title_container;
      LinearLayout insuranceTitleContainer = ViewBindings.findChildViewById(rootView, id);
      if (insuranceTitleContainer == null) {
        break missingId;
      }

      id = R.id.licenses_button;
      LinearLayout licensesButton = ViewBindings.findChildViewById(rootView, id);
      if (licensesButton == null) {
        break missingId;
      }

      id = R.id.nested_scroll_view;
      NestedScrollView nestedScrollView = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollView == null) {
        break missingId;
      }

      // path2 and path3 are read as RelativeLayouts, unlike the LinearLayout content and curve
      // containers, so a change of view class in the layout must be matched here.
      id = R.id.path2;
      RelativeLayout path2 = ViewBindings.findChildViewById(rootView, id);
      if (path2 == null) {
        break missingId;
      }

      id = R.id.path3;
      RelativeLayout path3 = ViewBindings.findChildViewById(rootView, id);
      if (path3 == null) {
        break missingId;
      }

      // Badge lookups first find the child as a plain View and then wrap it, so this null check
      // covers only the badge container. If CompletedBadgeBinding.bind throws, that exception
      // passes straight out instead of through the missing-ID message.
      id = R.id.pathBadge1;
      View pathBadge1 = ViewBindings.findChildViewById(rootView, id);
      if (pathBadge1 == null) {
        break missingId;
      }
      // The wrapper is created before the next lookup, so a failure inside the first badge stops
      // bind before pathBadge2 is looked at.
      CompletedBadgeBinding pathBadge1Binding = CompletedBadgeBinding.bind(pathBadge1);

      id = R.id.pathBadge2;
      View pathBadge2 = ViewBindings.findChildViewById(rootView, id);
      if (pathBadge2 == null) {
        break missingId;
      }
      CompletedBadgeBinding pathBadge2Binding = CompletedBadgeBinding.bind(pathBadge2);

      id = R.id.pathBadge3;
      View pathBadge3 = ViewBindings.findChildViewById(rootView, id);
      if (pathBadge3 == null) {
        break missingId;
      }
      CompletedBadgeBinding pathBadge3Binding = CompletedBadgeBinding.bind(pathBadge3);

      // The local is typed View, so any view class at startingDot passes this check.
      id = R.id.startingDot;
      View startingDot = ViewBindings.findChildViewById(rootView, id);
      if (startingDot == null) {
        break missingId;
      }

      id = R.id.step3Title;
      TextView step3Title = ViewBindings.findChildViewById(rootView, id);
      if (step3Title == null) {
        break missingId;
      }

      // The CoordinatorLayout cast and the constructor run only after all 32 lookups. The three
      // badge arguments are the wrapper bindings, not the views that were found.
      return new InsuranceGuideBinding((CoordinatorLayout) rootView, collapsingToolbar, content,
          content2, content3, ctaButton1, ctaButton2, ctaButton3, curve1Image, curve1VerticalPath,
          curve2Layout, curve2HorizontalPath, curve2Image, curve2VerticalPath, curve3Layout,
          curve3HorizontalPath, curve3Image, curve3VerticalPath, expandedImage, finalCta,
          finishHorizontalPath, insuranceAppBarLayout, insuranceTitle, insuranceTitleContainer,
          licensesButton, nestedScrollView, path2, path3, pathBadge1Binding, pathBadge2Binding,
          pathBadge3Binding, startingDot, step3Title);
    }
    // id holds the ID of the failing lookup. For a badge it is the pathBadge ID, because the
    // wrapper is built only after the view is found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
