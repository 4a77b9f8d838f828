/*
 * Wraps the views of the fragment_insurance_intro_step1 layout in typed final fields. inflate
 * produces the layout root and passes it to bind, which resolves the required children in a fixed
 * order. If any child is absent, bind throws a NullPointerException naming the first missing ID.
 * rootLayout is never looked up, because it is the root itself.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.view.custom.ShadowButton;

/**
 * Instances exist only through bind; the private constructor just stores views that are already
 * resolved.
 */
public final class InsuranceIntroStep1Binding {
    
    @NonNull
    private final CoordinatorLayout rootView;
    
    /**
     * Typed as the app's ShadowButton, so the element with R.id.ctaButton must be of that class or
     * a subclass for the assignment in bind to succeed.
     */
    @NonNull
    public final ShadowButton ctaButton;
    
    @NonNull
    public final RelativeLayout ctaContainer;
    
    @NonNull
    public final TextView greeting;
    
    @NonNull
    public final LinearLayout greetingBubble;
    
    /**
     * Same object as rootView, assigned by casting the root in bind rather than by an ID lookup.
     */
    @NonNull
    public final CoordinatorLayout rootLayout;
    
    @NonNull
    public final RelativeLayout petsTabUI;
    
    
    private InsuranceIntroStep1Binding(@NonNull CoordinatorLayout rootView, @NonNull ShadowButton ctaButton, @NonNull RelativeLayout ctaContainer, @NonNull TextView greeting, @NonNull LinearLayout greetingBubble, @NonNull CoordinatorLayout rootLayout, @NonNull RelativeLayout petsTabUI) {
        this.rootView = rootView;
        this.ctaButton = ctaButton;
        this.ctaContainer = ctaContainer;
        this.greeting = greeting;
        this.greetingBubble = greetingBubble;
        this.rootLayout = rootLayout;
        this.petsTabUI = petsTabUI;
        
    }
    
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }
    
    /**
    * @param rootView the root view of inflated layout,  should be inflated with `R.layout.fragment_insurance_intro_step1`
    */
    @NonNull
    public static InsuranceIntroStep1Binding bind(@NonNull View rootView) {
        // Tracks the ID being resolved so the error after the block names the first lookup that
        // returned null. For example, a layout lacking greeting leaves id at R.id.greeting.
        int id;
        missingId:
        {
            id = R.id.ctaButton;
            ShadowButton ctaButton = ViewBindings.findChildViewById(rootView, id);
            if (ctaButton != null) {
                id = R.id.ctaContainer;
                RelativeLayout ctaContainer = ViewBindings.findChildViewById(rootView, id);
                if (ctaContainer != null) {
                    id = R.id.greeting;
                    TextView greeting = ViewBindings.findChildViewById(rootView, id);
                    if (greeting != null) {
                        id = R.id.greetingBubble;
                        LinearLayout greetingBubble = ViewBindings.findChildViewById(rootView, id);
                        if (greetingBubble != null) {
                            // Cast only after the first four lookups succeed, so a root that is
                            // not a CoordinatorLayout throws ClassCastException here rather than
                            // the missing-view error.
                            CoordinatorLayout rootLayout = (CoordinatorLayout) rootView;
                            id = R.id.petsTabUI;
                            RelativeLayout petsTabUI = ViewBindings.findChildViewById(rootView, id);
                            if (petsTabUI != null) {
                                // Reached only when all five lookups succeeded; rootView and
                                // rootLayout get the same instance.
                                return new InsuranceIntroStep1Binding((CoordinatorLayout) rootView, ctaButton, ctaContainer, greeting, greetingBubble, rootLayout, petsTabUI);
                            }
                            
                        }
                        
                    }
                    
                }
                
            }
            
        }
        // getResourceName expands the numeric ID into its package:type/entry name for the message.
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
    * @return The resulting <code>InsuranceIntroStep1Binding</code> object
    */
    @NonNull
    public static InsuranceIntroStep1Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        
        
        // Inflates with attach set to false so the call returns the layout root rather than
        // parent, which is the view bind needs; parent still supplies layout params when non-null.
        View root = inflater.inflate(R.layout.fragment_insurance_intro_step1, parent, false);
        
        // parent must be non-null when attachToParent is true, otherwise addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        
        
        return InsuranceIntroStep1Binding.bind(root);
    }
    
}
