/*
 * Holds typed references to the children of a chips-and-tags view tree whose root is a
 * LinearLayout: an arrow image, a data container, four text views, a section-header row and a
 * RelativeLayout. The static bind is the only entry point, and there is no inflate method, so the
 * view must already be inflated. bind looks up each child by ID in a fixed order and passes them
 * all to the private constructor, and every stored reference is final.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galmezo.petpartner.R;

import androidx.viewbinding.ViewBindings;

public final class ChipsTagsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView chipsTagsArrow;

  @NonNull
  public final LinearLayout chipsTagsData;

  @NonNull
  public final TextView chipsTagsPolicyLabel;

  @NonNull
  public final TextView chipsTagsProvider;

  @NonNull
  public final TextView chipsTagsProviderLabel;

  @NonNull
  public final TextView chipsTagsRabiesTag;

  @NonNull
  public final LinearLayout chipsTagsSectionHeader;

  @NonNull
  public final RelativeLayout editPetChipsTags;

  /**
   * Private so that instances only come from bind, which makes sure every argument is a view it
   * actually found.
   */
  private ChipsTagsBinding(@NonNull LinearLayout rootView, @NonNull ImageView chipsTagsArrow,
      @NonNull LinearLayout chipsTagsData, @NonNull TextView chipsTagsPolicyLabel,
      @NonNull TextView chipsTagsProvider, @NonNull TextView chipsTagsProviderLabel,
      @NonNull TextView chipsTagsRabiesTag, @NonNull LinearLayout chipsTagsSectionHeader,
      @NonNull RelativeLayout editPetChipsTags) {
    this.rootView = rootView;
    this.chipsTagsArrow = chipsTagsArrow;
    this.chipsTagsData = chipsTagsData;
    this.chipsTagsPolicyLabel = chipsTagsPolicyLabel;
    this.chipsTagsProvider = chipsTagsProvider;
    this.chipsTagsProviderLabel = chipsTagsProviderLabel;
    this.chipsTagsRabiesTag = chipsTagsRabiesTag;
    this.chipsTagsSectionHeader = chipsTagsSectionHeader;
    this.editPetChipsTags = editPetChipsTags;
  }

  @NonNull
  public static ChipsTagsBinding bind(@NonNull View rootView) {
    // Each step sets this before its lookup, so after an early break it still names the view that
    // was not found.
    int id;
    // The labelled block lets any failed lookup jump to the error path below with a single break,
    // instead of eight nested ifs; reaching the return inside means all eight views were found.
    missingId: {
      id = R.id.chipsTagsArrow;
      ImageView chipsTagsArrow = ViewBindings.findChildViewById(rootView, id);
      if (chipsTagsArrow == null) {
        break missingId;
      }

      id = R.id.chipsTagsData;
      LinearLayout chipsTagsData = ViewBindings.findChildViewById(rootView, id);
      if (chipsTagsData == null) {
        break missingId;
      }

      id = R.id.chipsTagsPolicyLabel;
      TextView chipsTagsPolicyLabel = ViewBindings.findChildViewById(rootView, id);
      if (chipsTagsPolicyLabel == null) {
        break missingId;
      }

      id = R.id.chipsTagsProvider;
      TextView chipsTagsProvider = ViewBindings.findChildViewById(rootView, id);
      if (chipsTagsProvider == null) {
        break missingId;
      }

      id = R.id.chipsTagsProviderLabel;
      TextView chipsTagsProviderLabel = ViewBindings.findChildViewById(rootView, id);
      if (chipsTagsProviderLabel == null) {
        break missingId;
      }

      id = R.id.chipsTagsRabiesTag;
      TextView chipsTagsRabiesTag = ViewBindings.findChildViewById(rootView, id);
      if (chipsTagsRabiesTag == null) {
        break missingId;
      }

      id = R.id.chipsTagsSectionHeader;
      LinearLayout chipsTagsSectionHeader = ViewBindings.findChildViewById(rootView, id);
      if (chipsTagsSectionHeader == null) {
        break missingId;
      }

      id = R.id.editPetChipsTags;
      RelativeLayout editPetChipsTags = ViewBindings.findChildViewById(rootView, id);
      if (editPetChipsTags == null) {
        break missingId;
      }

      // The cast assumes the root is a LinearLayout; any other root type fails here with
      // ClassCastException rather than the missing-view message.
      return new ChipsTagsBinding((LinearLayout) rootView, chipsTagsArrow, chipsTagsData,
          chipsTagsPolicyLabel, chipsTagsProvider, chipsTagsProviderLabel, chipsTagsRabiesTag,
          chipsTagsSectionHeader, editPetChipsTags);
    }
    // Turns the numeric ID into its resource name, of the form package:id/chipsTagsProvider when
    // that lookup failed, so the message points at the layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
