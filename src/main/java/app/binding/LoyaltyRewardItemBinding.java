package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

/**
 * Binding for a reward list item whose root is a CardView. Its three text views are all required.
 */
public final class LoyaltyRewardItemBinding {
    
    @NonNull
    private final CardView rootView;
    
    @NonNull
    public final TextView loyaltyRewardCost;
    
    @NonNull
    public final TextView loyaltyRewardExpirationDate;
    
    @NonNull
    public final TextView loyaltyRewardName;
    
    
    private LoyaltyRewardItemBinding(@NonNull CardView rootView, @NonNull TextView loyaltyRewardCost, @NonNull TextView loyaltyRewardExpirationDate, @NonNull TextView loyaltyRewardName) {
        this.rootView = rootView;
        this.loyaltyRewardCost = loyaltyRewardCost;
        this.loyaltyRewardExpirationDate = loyaltyRewardExpirationDate;
        this.loyaltyRewardName = loyaltyRewardName;
        
    }
    
    @NonNull
    public CardView getRoot() {
        return rootView;
    }
    
    /**
    * @param rootView the root view of inflated layout,  should be inflated with `R.layout.loyalty_reward_list_item`
    */
    @NonNull
    public static LoyaltyRewardItemBinding bind(@NonNull View rootView) {
        // Tracks the id of the current lookup. When one returns null, control drops out of the
        // nested ifs with id still naming that view, and the throw reports it.
        int id;
        missingId:
        {
            id = R.id.loyalty_reward_cost;
            TextView loyaltyRewardCost = ViewBindings.findChildViewById(rootView, id);
            if (loyaltyRewardCost != null) {
                id = R.id.loyalty_reward_expiration_date;
                TextView loyaltyRewardExpirationDate = ViewBindings.findChildViewById(rootView, id);
                if (loyaltyRewardExpirationDate != null) {
                    id = R.id.loyalty_reward_name;
                    TextView loyaltyRewardName = ViewBindings.findChildViewById(rootView, id);
                    if (loyaltyRewardName != null) {
                        // The root is cast to CardView only here, after all three text views are
                        // found. Any other root type throws ClassCastException.
                        return new LoyaltyRewardItemBinding((CardView) rootView, loyaltyRewardCost, loyaltyRewardExpirationDate, loyaltyRewardName);
                    }
                    
                }
                
            }
            
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    
    /**
    * @param inflater The LayoutInflater used to inflate the view.
    * @param parent
    *
    * The parent that will be eventually used to attach the inflated view.
    * Can be <code>null</code>, in which case the layout parameters of the root view in the inflated
    * layout will be ignored.
    * @param attachToParent Whether the inflated hierarchy should be attached to the parent argument.
    * @return The resulting <code>LoyaltyRewardItemBinding</code> object
    */
    @NonNull
    public static LoyaltyRewardItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        
        
        // Never attaches during inflation; parent, when given, only supplies layout params.
        // Passing attachToParent true with a null parent throws NullPointerException at addView.
        View root = inflater.inflate(R.layout.loyalty_reward_list_item, parent, false);
        
        if (attachToParent) {
            parent.addView(root);
        }
        
        
        return LoyaltyRewardItemBinding.bind(root);
    }
    
}
