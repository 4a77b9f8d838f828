/*
 * Binds the activity_lab_panel_results layout: a CoordinatorLayout root with a toolbar, two text
 * labels, a results list, a container and a floating action button. The one-argument inflate
 * serves callers with no parent and delegates to the three-argument form. bind serves a tree that
 * already exists. bind resolves six child ids in a fixed order and constructs the holder only if
 * all are found; otherwise it throws a NullPointerException naming the first absent id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.galmezo.petpartner.R;

public final class LabPanelResultsBinding {

  @NonNull

  private final CoordinatorLayout root;

  @NonNull

  public final FloatingActionButton calPlaceButton;

  @NonNull

  public final TextView labPanelPlaceName;

  @NonNull

  public final TextView labPanelTestName;

  @NonNull

  public final RecyclerView labResultsList;

  @NonNull

  public final RelativeLayout medicalDataContainer;

  @NonNull

  public final CoordinatorLayout rootCoordinator;

  @NonNull

  public final Toolbar toolbar;

  private LabPanelResultsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FloatingActionButton calPlaceButton, @NonNull TextView labPanelPlaceName,
      @NonNull TextView labPanelTestName, @NonNull RecyclerView labResultsList,
      @NonNull RelativeLayout medicalDataContainer, @NonNull CoordinatorLayout rootCoordinator,
      @NonNull Toolbar toolbar) {
    this.root = rootView;
    this.calPlaceButton = calPlaceButton;
    this.labPanelPlaceName = labPanelPlaceName;
    this.labPanelTestName = labPanelTestName;
    this.labResultsList = labResultsList;
    this.medicalDataContainer = medicalDataContainer;
    this.rootCoordinator = rootCoordinator;
    this.toolbar = toolbar;
  }

  @NonNull

  public CoordinatorLayout getRoot() {
    return root;
  }

  @NonNull

  public static LabPanelResultsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach; with no parent, the inflater builds no layout
    // parameters for the root.
    return inflate(inflater, null, false);
  }

  @NonNull

  public static LabPanelResultsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag keeps the returned view as the layout root even when a parent is given.
    // Attaching is done by addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_lab_panel_results, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull

  public static LabPanelResultsBinding bind(@NonNull View rootView) {
    // Assigned before each lookup, so after a break it names the failing view.
    int id;
    missingId: {
      id = R.id.calPlaceButton;
      FloatingActionButton calPlaceButton = ViewBindings.findChildViewById(rootView, id);
      if (calPlaceButton == null) {
        break missingId;
      }

      id = R.id.labPanelPlaceName;
      TextView labPanelPlaceName = ViewBindings.findChildViewById(rootView, id);
      if (labPanelPlaceName == null) {
        break missingId;
      }

      id = R.id.labPanelTestName;
      TextView labPanelTestName = ViewBindings.findChildViewById(rootView, id);
      if (labPanelTestName == null) {
        break missingId;
      }

      id = R.id.labResultsList;
      RecyclerView labResultsList = ViewBindings.findChildViewById(rootView, id);
      if (labResultsList == null) {
        break missingId;
      }

      id = R.id.medicalDataContainer;
      RelativeLayout medicalDataContainer = ViewBindings.findChildViewById(rootView, id);
      if (medicalDataContainer == null) {
        break missingId;
      }

      // The root itself, cast rather than searched. A root that is not a CoordinatorLayout throws
      // ClassCastException here once the first five lookups pass, before the toolbar is checked.
      CoordinatorLayout rootCoordinator = (CoordinatorLayout) rootView;

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // rootView is passed twice, so getRoot and rootCoordinator return the same object.
      return new LabPanelResultsBinding((CoordinatorLayout) rootView, calPlaceButton, labPanelPlaceName, labPanelTestName, labResultsList, medicalDataContainer, rootCoordinator, toolbar);
    }
    // getResourceName returns "package:type/entry", for example "com.galmezo.petpartner:id/toolbar"
    // when the toolbar is absent.
    String missingResourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingResourceName));
  }
}
