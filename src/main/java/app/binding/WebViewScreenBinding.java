/*
 * Binds the web view screen layout. It holds an app bar with a toolbar, a full-screen WebView, a
 * linear progress indicator, and a header view that is wrapped in a TopicSummaryBinding. The
 * one-argument inflate delegates with no parent. Both inflate paths end in bind, which checks five
 * children in a fixed order and builds the object only when all of them are found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.galmezo.petpartner.R;

/**
 * Holds the views of galmezo_web_view. Only bind constructs it, so every field is non-null.
 */
public final class WebViewScreenBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final WebView fullscreenWebView;

  /**
   * A nested binding rather than a view, so the header's children are reached through this object.
   */
  @NonNull
  public final TopicSummaryBinding messageHeader;

  /**
   * The cast in bind requires the Material LinearProgressIndicator type; a plain ProgressBar under
   * progress_bar throws ClassCastException.
   */
  @NonNull
  public final LinearProgressIndicator progressBar;

  @NonNull
  public final Toolbar toolbar;

  private WebViewScreenBinding(@NonNull RelativeLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull WebView fullscreenWebView, @NonNull TopicSummaryBinding messageHeader,
      @NonNull LinearProgressIndicator progressBar, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.fullscreenWebView = fullscreenWebView;
    this.messageHeader = messageHeader;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WebViewScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, LayoutInflater cannot build layout params for the root, so the caller
    // supplies them when adding the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebViewScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the layout root rather than parent; attaching, when asked, is
    // done by addView below and requires a non-null parent.
    View root = inflater.inflate(R.layout.galmezo_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebViewScreenBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.appbar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.fullscreen_web_view;
      WebView fullscreenWebView = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenWebView == null) {
        break missingId;
      }

      id = R.id.message_header;
      View messageHeader = ViewBindings.findChildViewById(rootView, id);
      if (messageHeader == null) {
        break missingId;
      }
      // Built as soon as the header view is found, before progress_bar and toolbar are checked; if
      // either is missing, this nested binding is discarded and the exception names that later id.
      TopicSummaryBinding binding_messageHeader = TopicSummaryBinding.bind(messageHeader);

      id = R.id.progress_bar;
      LinearProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed; the root must be a RelativeLayout or this cast
      // throws ClassCastException.
      return new WebViewScreenBinding((RelativeLayout) rootView, appBar, fullscreenWebView,
          binding_messageHeader, progressBar, toolbar);
    }
    // id holds the failing lookup. For example, a layout with the first four children but no
    // toolbar gives a message ending in :id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
