/*
 * Binds the loyalty history receipt dialog layout: a ScrollView root with six required TextViews
 * and one LinearLayout container, all found by id. inflate creates the tree from
 * R.layout.loyalty_history_receipt_dialog, adds it to the parent when asked, and passes the root
 * to bind. bind resolves the ids in a fixed order, stops at the first one that is absent and
 * throws, so a returned binding always has all seven views set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class LoyaltyReceiptDialogBinding {
  private final ScrollView rootView;

  public final TextView loyaltyReceiptAmount;

  public final TextView loyaltyReceiptPointNameLabel;

  public final TextView loyaltyReceiptPoints;

  public final LinearLayout receiptAmountContainer;

  public final TextView receiptBusinessName;

  public final TextView receiptServiceRendered;

  public final TextView receiptTransactionDate;

  private LoyaltyReceiptDialogBinding(@NonNull ScrollView rootView,
      @NonNull TextView loyaltyReceiptAmount, @NonNull TextView loyaltyReceiptPointNameLabel,
      @NonNull TextView loyaltyReceiptPoints, @NonNull LinearLayout receiptAmountContainer,
      @NonNull TextView receiptBusinessName, @NonNull TextView receiptServiceRendered,
      @NonNull TextView receiptTransactionDate) {
    this.rootView = rootView;
    this.loyaltyReceiptAmount = loyaltyReceiptAmount;
    this.loyaltyReceiptPointNameLabel = loyaltyReceiptPointNameLabel;
    this.loyaltyReceiptPoints = loyaltyReceiptPoints;
    this.receiptAmountContainer = receiptAmountContainer;
    this.receiptBusinessName = receiptBusinessName;
    this.receiptServiceRendered = receiptServiceRendered;
    this.receiptTransactionDate = receiptTransactionDate;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static LoyaltyReceiptDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params for the root while the false flag defers attaching to the
    // next line, so bind gets the dialog's root and not the parent. A null parent is fine only
    // when attachToParent is false.
    View root = inflater.inflate(R.layout.loyalty_history_receipt_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoyaltyReceiptDialogBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup so the break carries the failing id out of the block.
    // For example, if the first three TextViews resolve but receipt_amount_container does not, the
    // NullPointerException names receipt_amount_container and the last three lookups are skipped.
    missingId: {
      id = R.id.loyalty_receipt_amount;
      TextView loyaltyReceiptAmount = ViewBindings.findChildViewById(rootView, id);
      if (loyaltyReceiptAmount == null) {
        break missingId;
      }

      id = R.id.loyalty_receipt_point_name_label;
      TextView loyaltyReceiptPointNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (loyaltyReceiptPointNameLabel == null) {
        break missingId;
      }

      id = R.id.loyalty_receipt_points;
      TextView loyaltyReceiptPoints = ViewBindings.findChildViewById(rootView, id);
      if (loyaltyReceiptPoints == null) {
        break missingId;
      }

      id = R.id.receipt_amount_container;
      // The generic lookup result is cast on assignment. A view of another class under this id
      // raises ClassCastException here rather than the missing-view exception.
      LinearLayout receiptAmountContainer = ViewBindings.findChildViewById(rootView, id);
      if (receiptAmountContainer == null) {
        break missingId;
      }

      id = R.id.receipt_business_name;
      TextView receiptBusinessName = ViewBindings.findChildViewById(rootView, id);
      if (receiptBusinessName == null) {
        break missingId;
      }

      id = R.id.receipt_service_rendered;
      TextView receiptServiceRendered = ViewBindings.findChildViewById(rootView, id);
      if (receiptServiceRendered == null) {
        break missingId;
      }

      id = R.id.receipt_transaction_date;
      TextView receiptTransactionDate = ViewBindings.findChildViewById(rootView, id);
      if (receiptTransactionDate == null) {
        break missingId;
      }

      // Casting the root to ScrollView comes after all seven lookups, so a root of another class
      // fails only once every child has been found.
      return new LoyaltyReceiptDialogBinding((ScrollView) rootView, loyaltyReceiptAmount,
          loyaltyReceiptPointNameLabel, loyaltyReceiptPoints, receiptAmountContainer,
          receiptBusinessName, receiptServiceRendered, receiptTransactionDate);
    }
    // The numeric id is turned into its package:type/entry name so the message says which view is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
