/*
 * Binds the pet profile list item layout. inflate builds the item tree and attaches it only when
 * asked. bind resolves four required children beneath the LinearLayout root: the photo, an info
 * container and two text views. A missing child ends bind with an exception naming the absent id,
 * so every field of a returned instance is non-null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class CompletePetProfileListItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CircleImageView petPhoto;

  @NonNull
  public final LinearLayout petInfoContainer;

  @NonNull
  public final TextView breedText;

  @NonNull
  public final TextView petNameText;

  private CompletePetProfileListItemBinding(@NonNull LinearLayout rootView,
      @NonNull CircleImageView petPhoto, @NonNull LinearLayout petInfoContainer,
      @NonNull TextView breedText, @NonNull TextView petNameText) {
    this.rootView = rootView;
    this.petPhoto = petPhoto;
    this.petInfoContainer = petInfoContainer;
    this.breedText = breedText;
    this.petNameText = petNameText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CompletePetProfileListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout params from it. Attaching is left to the
    // addView below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.complete_pet_profile_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CompletePetProfileListItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order and each sets id first, so a break leaves id on the first
    // missing view, which the throw after the block reports.
    missingId: {
      id = R.id.imageView_complete_pet_profile_pet_photo;
      CircleImageView petPhoto = ViewBindings.findChildViewById(rootView, id);
      if (petPhoto == null) {
        break missingId;
      }

      id = R.id.linearLayout6;
      LinearLayout petInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (petInfoContainer == null) {
        break missingId;
      }

      id = R.id.textView_complete_pet_profile_breed;
      TextView breedText = ViewBindings.findChildViewById(rootView, id);
      if (breedText == null) {
        break missingId;
      }

      id = R.id.textView_complete_pet_profile_pet_name;
      TextView petNameText = ViewBindings.findChildViewById(rootView, id);
      if (petNameText == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException.
      return new CompletePetProfileListItemBinding((LinearLayout) rootView, petPhoto,
          petInfoContainer, breedText, petNameText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
