/*
 * Wraps the views of the fragment_insurance_intro_step2 layout in typed final fields. inflate
 * builds the layout root and hands it to bind, which resolves the required children in a fixed
 * order. bind constructs the instance only when every child is found, and otherwise throws a
 * NullPointerException naming the first missing ID. rootLayout is the root view itself rather than
 * a looked-up child.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.view.custom.ShadowButton;

/**
 * Instances come only from bind; the private constructor stores the views bind has already
 * resolved.
 */
public final class InsuranceIntroStep2Binding {
    
    @NonNull
    private final CoordinatorLayout rootView;
    
    /**
     * Must be the app's ShadowButton in the layout, or the assignment from findChildViewById in
     * bind fails with ClassCastException.
     */
    @NonNull
    public final ShadowButton ctaButton;
    
    @NonNull
    public final RelativeLayout ctaContainer;
    
    @NonNull
    public final CardView mainCardView;
    
    @NonNull
    public final ImageView onboardingImageView;
    
    /**
     * Refers to the same object as rootView; bind obtains it by casting the root.
     */
    @NonNull
    public final CoordinatorLayout rootLayout;
    
    @NonNull
    public final Toolbar toolbar;
    
    
    private InsuranceIntroStep2Binding(@NonNull CoordinatorLayout rootView, @NonNull ShadowButton ctaButton, @NonNull RelativeLayout ctaContainer, @NonNull CardView mainCardView, @NonNull ImageView onboardingImageView, @NonNull CoordinatorLayout rootLayout, @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.ctaButton = ctaButton;
        this.ctaContainer = ctaContainer;
        this.mainCardView = mainCardView;
        this.onboardingImageView = onboardingImageView;
        this.rootLayout = rootLayout;
        this.toolbar = toolbar;
        
    }
    
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }
    
    /**
    * @param rootView the root view of inflated layout,  should be inflated with `R.layout.fragment_insurance_intro_step2`
    */
    @NonNull
    public static InsuranceIntroStep2Binding bind(@NonNull View rootView) {
        // The last ID assigned before a null lookup is the one reported. For example, if
        // onboardingImageView is missing, id holds R.id.onboardingImageView when control leaves
        // the block.
        int id;
        missingId:
        {
            id = R.id.ctaButton;
            ShadowButton ctaButton = ViewBindings.findChildViewById(rootView, id);
            if (ctaButton != null) {
                id = R.id.ctaContainer;
                RelativeLayout ctaContainer = ViewBindings.findChildViewById(rootView, id);
                if (ctaContainer != null) {
                    id = R.id.mainCardView;
                    CardView mainCardView = ViewBindings.findChildViewById(rootView, id);
                    if (mainCardView != null) {
                        id = R.id.onboardingImageView;
                        ImageView onboardingImageView = ViewBindings.findChildViewById(rootView, id);
                        if (onboardingImageView != null) {
                            // Cast only after the first four lookups succeed, so a root that is
                            // not a CoordinatorLayout throws ClassCastException here rather than
                            // the missing-view error.
                            CoordinatorLayout rootLayout = (CoordinatorLayout) rootView;
                            id = R.id.toolbar;
                            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
                            if (toolbar != null) {
                                // Reached only when all five lookups returned non-null; rootView
                                // and rootLayout receive the same instance.
                                return new InsuranceIntroStep2Binding((CoordinatorLayout) rootView, ctaButton, ctaContainer, mainCardView, onboardingImageView, rootLayout, toolbar);
                            }
                            
                        }
                        
                    }
                    
                }
                
            }
            
        }
        // getResourceName expands the numeric ID into its package:type/entry name so the message
        // identifies the layout element.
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
    * @return The resulting <code>InsuranceIntroStep2Binding</code> object
    */
    @NonNull
    public static InsuranceIntroStep2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        
        
        // Attach is always false here so the inflater returns the layout root instead of parent;
        // parent, when given, still supplies the root's layout params.
        View root = inflater.inflate(R.layout.fragment_insurance_intro_step2, parent, false);
        
        // When attachToParent is true, parent must be non-null or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        
        
        // Binding runs after any addView, so a missing view throws while the root is already
        // attached to parent.
        return InsuranceIntroStep2Binding.bind(root);
    }
    
}
