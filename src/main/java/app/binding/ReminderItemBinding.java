/*
 * Holds typed references to the card, its container, icon, description, place name, expiry text,
 * status icon and action text of the activity_medical_records_item layout, whose root is a
 * FrameLayout. Both inflate overloads end in bind, which checks that all eight children exist
 * before building the binding, so no field is ever null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.card.MaterialCardView;

import com.galmezo.petpartner.R;

/**
 * View binding for layout activity_medical_records_item.
 */
public final class ReminderItemBinding {
  /**
   * The FrameLayout the layout was inflated into or bound from. getRoot returns it for adding to a
   * parent or a list row.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialCardView actionCard;

  @NonNull
  public final LinearLayout cardContainer;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView placeName;

  @NonNull
  public final TextView expires;

  @NonNull
  public final ImageView statusIcon;

  @NonNull
  public final TextView actionText;

  private ReminderItemBinding(@NonNull FrameLayout rootView, @NonNull MaterialCardView actionCard, @NonNull LinearLayout cardContainer, @NonNull ImageView iconView, @NonNull TextView description, @NonNull TextView placeName, @NonNull TextView expires, @NonNull ImageView statusIcon, @NonNull TextView actionText) {
    this.rootView = rootView;
    this.actionCard = actionCard;
    this.cardContainer = cardContainer;
    this.iconView = iconView;
    this.description = description;
    this.placeName = placeName;
    this.expires = expires;
    this.statusIcon = statusIcon;
    this.actionText = actionText;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReminderItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReminderItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attach false and adding the root manually keeps the returned root as the item
    // itself, so bind can cast it to FrameLayout. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_medical_records_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReminderItemBinding bind(@NonNull View rootView) {
    int id;
    // The eight lookups run top to bottom from actionCard to actionText, each searching the
    // descendants of rootView. The first one that comes back null breaks out with id still holding
    // its value, so the error names that view and the rest are skipped.
    missingId: {
      id = R.id.actionCard;
      MaterialCardView actionCard = ViewBindings.findChildViewById(rootView, id);
      if (actionCard == null) {
        break missingId;
      }

      id = R.id.cardContainer;
      LinearLayout cardContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardContainer == null) {
        break missingId;
      }

      id = R.id.iconView;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.placeName;
      TextView placeName = ViewBindings.findChildViewById(rootView, id);
      if (placeName == null) {
        break missingId;
      }

      id = R.id.expires;
      TextView expires = ViewBindings.findChildViewById(rootView, id);
      if (expires == null) {
        break missingId;
      }

      id = R.id.statusIcon;
      ImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusIcon == null) {
        break missingId;
      }

      id = R.id.actionText;
      TextView actionText = ViewBindings.findChildViewById(rootView, id);
      if (actionText == null) {
        break missingId;
      }

      // rootView must be the layout's FrameLayout root. Another view type fails this cast even
      // when all eight children were found.
      return new ReminderItemBinding((FrameLayout) rootView, actionCard, cardContainer, iconView, description, placeName, expires, statusIcon, actionText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
