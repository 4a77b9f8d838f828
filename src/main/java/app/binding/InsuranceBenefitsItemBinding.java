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

/**
 * Binding for one benefits list item: a LinearLayout root with a single required TextView.
 */
public final class InsuranceBenefitsItemBinding {
    
    @NonNull
    private final LinearLayout rootView;
    
    @NonNull
    public final TextView benefitTextView;
    
    
    private InsuranceBenefitsItemBinding(@NonNull LinearLayout rootView, @NonNull TextView benefitTextView) {
        this.rootView = rootView;
        this.benefitTextView = benefitTextView;
        
    }
    
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
    
    /**
    * @param rootView the root view of inflated layout,  should be inflated with `R.layout.insurance_benefits_item`
    */
    @NonNull
    public static InsuranceBenefitsItemBinding bind(@NonNull View rootView) {
        // Only one lookup, so a failure always names benefit_text_view.
        int id;
        missingId:
        {
            id = R.id.benefit_text_view;
            TextView benefitTextView = ViewBindings.findChildViewById(rootView, id);
            if (benefitTextView != null) {
                // The root cast runs only after the TextView is found. Any other root type throws
                // ClassCastException.
                return new InsuranceBenefitsItemBinding((LinearLayout) rootView, benefitTextView);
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
    * @return The resulting <code>InsuranceBenefitsItemBinding</code> object
    */
    @NonNull
    public static InsuranceBenefitsItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        
        
        // Never attaches during inflation; parent just supplies layout params. attachToParent true
        // with a null parent throws NullPointerException.
        View root = inflater.inflate(R.layout.insurance_benefits_item, parent, false);
        
        if (attachToParent) {
            parent.addView(root);
        }
        
        
        return InsuranceBenefitsItemBinding.bind(root);
    }
    
}
