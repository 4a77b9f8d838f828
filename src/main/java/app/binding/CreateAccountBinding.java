/*
 * Wraps the views of the activity_create_account layout so callers reach each widget through a
 * typed field. The inflate and inflateWithParent methods inflate the layout and hand its root to
 * bind. bind looks up every required child in a fixed order and builds the instance only when all
 * of them are present; otherwise it throws, naming the first missing ID. The instance holds only
 * final references set once in the private constructor, so it carries no state beyond the view
 * tree it was bound to.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.view.custom.PasswordValidationView;

/**
 * Holds the views of one inflated create-account screen; instances come only from bind, since the
 * constructor is private.
 */
public final class CreateAccountBinding {
    
    /**
     * The CoordinatorLayout that bind received; getRoot returns it, and it is the same object as
     * rootLayout.
     */
    @NonNull
    private final CoordinatorLayout rootView;
    
    /**
     * Bound from R.id.button_signup_signup rather than from an ID matching the field name, so
     * renaming the field does not change which view is found.
     */
    @NonNull
    public final TextView signupButton;
    
    @NonNull
    public final LinearLayout content;
    
    /**
     * Despite its name this holds the AppBarLayout, while the Toolbar itself sits in the separate
     * toolbar field.
     */
    @NonNull
    public final AppBarLayout createAccountToolbar;
    
    @NonNull
    public final TextInputEditText emailEditText;
    
    @NonNull
    public final TextInputLayout emailTextInputLayout;
    
    @NonNull
    public final LinearLayout linearLayout1;
    
    @NonNull
    public final CardView mainCardView;
    
    @NonNull
    public final TextInputEditText nameEditText;
    
    @NonNull
    public final TextInputLayout nameTextInputLayout;
    
    @NonNull
    public final ImageView onboardingImageView;
    
    @NonNull
    public final TextInputEditText passwordEditText;
    
    @NonNull
    public final TextInputLayout passwordTextInputLayout;
    
    /**
     * Typed as the app's PasswordValidationView, so the layout element with
     * R.id.passwordValidation must be of that class or a subclass, or the assignment in bind fails
     * with ClassCastException.
     */
    @NonNull
    public final PasswordValidationView passwordValidation;
    
    @NonNull
    public final TextInputEditText phoneEditText;
    
    @NonNull
    public final TextInputLayout phoneTextInputLayout;
    
    /**
     * Not looked up by ID: bind fills it by casting the root view itself, so it always refers to
     * the same object as rootView.
     */
    @NonNull
    public final CoordinatorLayout rootLayout;
    
    @NonNull
    public final SwitchMaterial setupBiometricsSwitch;
    
    /**
     * The appcompat Toolbar bound from R.id.toolbar, distinct from the AppBarLayout held in
     * createAccountToolbar.
     */
    @NonNull
    public final Toolbar toolbar;
    
    
    /**
     * Only stores references that bind has already resolved; it performs no lookups or null checks
     * itself and relies on bind having rejected every missing view.
     */
    private CreateAccountBinding(@NonNull CoordinatorLayout rootView, @NonNull TextView signupButton, @NonNull LinearLayout content, @NonNull AppBarLayout createAccountToolbar, @NonNull TextInputEditText emailEditText, @NonNull TextInputLayout emailTextInputLayout, @NonNull LinearLayout linearLayout1, @NonNull CardView mainCardView, @NonNull TextInputEditText nameEditText, @NonNull TextInputLayout nameTextInputLayout, @NonNull ImageView onboardingImageView, @NonNull TextInputEditText passwordEditText, @NonNull TextInputLayout passwordTextInputLayout, @NonNull PasswordValidationView passwordValidation, @NonNull TextInputEditText phoneEditText, @NonNull TextInputLayout phoneTextInputLayout, @NonNull CoordinatorLayout rootLayout, @NonNull SwitchMaterial setupBiometricsSwitch, @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.signupButton = signupButton;
        this.content = content;
        this.createAccountToolbar = createAccountToolbar;
        this.emailEditText = emailEditText;
        this.emailTextInputLayout = emailTextInputLayout;
        this.linearLayout1 = linearLayout1;
        this.mainCardView = mainCardView;
        this.nameEditText = nameEditText;
        this.nameTextInputLayout = nameTextInputLayout;
        this.onboardingImageView = onboardingImageView;
        this.passwordEditText = passwordEditText;
        this.passwordTextInputLayout = passwordTextInputLayout;
        this.passwordValidation = passwordValidation;
        this.phoneEditText = phoneEditText;
        this.phoneTextInputLayout = phoneTextInputLayout;
        this.rootLayout = rootLayout;
        this.setupBiometricsSwitch = setupBiometricsSwitch;
        this.toolbar = toolbar;
        
    }
    
    /**
     * Returns the root the binding was built on; attaching or displaying this one view brings
     * every bound child with it.
     */
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }
    
    /**
    * @param rootView the root view of inflated layout,  should be inflated with `R.layout.activity_create_account`
    */
    @NonNull
    public static CreateAccountBinding bind(@NonNull View rootView) {
        // Holds the ID currently being resolved; when a lookup returns null, control falls out of
        // the labelled block with id still set to that ID, and the error message then names it.
        int id;
        missingId:
        {
            // Lookups run in this fixed order, and only the first missing view is reported. For
            // example, if both emailEditText and toolbar are absent, id still holds
            // R.id.emailEditText when the nested ifs end, so the message names that one.
            id = R.id.button_signup_signup;
            // findChildViewById returns null instead of throwing when no view with the ID exists
            // under rootView, which is what drives the nested null checks.
            TextView signupButton = ViewBindings.findChildViewById(rootView, id);
            if (signupButton != null) {
                id = R.id.content;
                LinearLayout content = ViewBindings.findChildViewById(rootView, id);
                if (content != null) {
                    id = R.id.createAccountToolbar;
                    AppBarLayout createAccountToolbar = ViewBindings.findChildViewById(rootView, id);
                    if (createAccountToolbar != null) {
                        id = R.id.emailEditText;
                        TextInputEditText emailEditText = ViewBindings.findChildViewById(rootView, id);
                        if (emailEditText != null) {
                            id = R.id.emailTextInputLayout;
                            TextInputLayout emailTextInputLayout = ViewBindings.findChildViewById(rootView, id);
                            if (emailTextInputLayout != null) {
                                id = R.id.linearLayout1;
                                LinearLayout linearLayout1 = ViewBindings.findChildViewById(rootView, id);
                                if (linearLayout1 != null) {
                                    id = R.id.mainCardView;
                                    CardView mainCardView = ViewBindings.findChildViewById(rootView, id);
                                    if (mainCardView != null) {
                                        id = R.id.nameEditText;
                                        TextInputEditText nameEditText = ViewBindings.findChildViewById(rootView, id);
                                        if (nameEditText != null) {
                                            id = R.id.nameTextInputLayout;
                                            TextInputLayout nameTextInputLayout = ViewBindings.findChildViewById(rootView, id);
                                            if (nameTextInputLayout != null) {
                                                id = R.id.onboardingImageView;
                                                ImageView onboardingImageView = ViewBindings.findChildViewById(rootView, id);
                                                if (onboardingImageView != null) {
                                                    id = R.id.passwordEditText;
                                                    TextInputEditText passwordEditText = ViewBindings.findChildViewById(rootView, id);
                                                    if (passwordEditText != null) {
                                                        id = R.id.passwordTextInputLayout;
                                                        TextInputLayout passwordTextInputLayout = ViewBindings.findChildViewById(rootView, id);
                                                        if (passwordTextInputLayout != null) {
                                                            id = R.id.passwordValidation;
                                                            PasswordValidationView passwordValidation = ViewBindings.findChildViewById(rootView, id);
                                                            if (passwordValidation != null) {
                                                                id = R.id.phoneEditText;
                                                                TextInputEditText phoneEditText = ViewBindings.findChildViewById(rootView, id);
                                                                if (phoneEditText != null) {
                                                                    id = R.id.phoneTextInputLayout;
                                                                    TextInputLayout phoneTextInputLayout = ViewBindings.findChildViewById(rootView, id);
                                                                    if (phoneTextInputLayout != null) {
                                                                        // The root is cast here rather than searched for,
                                                                        // and only after the first fifteen lookups succeed.
                                                                        // A root that is not a CoordinatorLayout therefore
                                                                        // throws ClassCastException at this point instead of
                                                                        // the missing-view NullPointerException.
                                                                        CoordinatorLayout rootLayout = (CoordinatorLayout) rootView;
                                                                        id = R.id.setupBiometricsSwitch;
                                                                        SwitchMaterial setupBiometricsSwitch = ViewBindings.findChildViewById(rootView, id);
                                                                        if (setupBiometricsSwitch != null) {
                                                                            id = R.id.toolbar;
                                                                            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
                                                                            if (toolbar != null) {
                                                                                // Reached only when all seventeen lookups returned
                                                                                // non-null, so every @NonNull field of the new
                                                                                // instance is filled; rootView and rootLayout
                                                                                // receive the same object.
                                                                                return new CreateAccountBinding((CoordinatorLayout) rootView, signupButton, content, createAccountToolbar, emailEditText, emailTextInputLayout, linearLayout1, mainCardView, nameEditText, nameTextInputLayout, onboardingImageView, passwordEditText, passwordTextInputLayout, passwordValidation, phoneEditText, phoneTextInputLayout, rootLayout, setupBiometricsSwitch, toolbar);
                                                                            }
                                                                            
                                                                        }
                                                                        
                                                                    }
                                                                    
                                                                }
                                                                
                                                            }
                                                            
                                                        }
                                                        
                                                    }
                                                    
                                                }
                                                
                                            }
                                            
                                        }
                                        
                                    }
                                    
                                }
                                
                            }
                            
                        }
                        
                    }
                    
                }
                
            }
            
        }
        // Runs only after a failed lookup. getResourceName turns the numeric ID into its full
        // resource name in package:type/entry form, so the message points at the layout element.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view is reported as a NullPointerException, which keeps the @NonNull promise
        // of every field because no partially filled binding is ever returned.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    
    /**
    * @param inflater The LayoutInflater used to inflate the view.
    *
    * @return The resulting <code>CreateAccountBinding</code> object
    */
    @NonNull
    public static CreateAccountBinding inflate(@NonNull LayoutInflater inflater) {
        // Convenience form with no parent: the root gets no layout params from a parent and is
        // left unattached, so the caller must attach it.
        return inflateWithParent(inflater, null, false);
    }
    
    /**
    * @param inflater The LayoutInflater used to inflate the view.
    * @param parent
    *
    * The parent that will be eventually used to attach the inflated view.
    * Can be <code>null</code>, in which case the layout parameters of the root view in the inflated
    * layout will be ignored.
    * @param attachToParent Whether the inflated hierarchy should be attached to the parent argument.
    * @return The resulting <code>CreateAccountBinding</code> object
    */
    @NonNull
    public static CreateAccountBinding inflateWithParent(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        
        
        // Passes parent only so the inflater can create matching layout params, and always passes
        // false for attaching. Inflating with attach set to true would return the parent instead
        // of the layout root, and bind would then search and cast the wrong view.
        View root = inflater.inflate(R.layout.activity_create_account, parent, false);
        
        // Attaching is done by hand after inflation; parent must be non-null when attachToParent
        // is true, or addView throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        
        
        // Binding runs after any addView. If a required view is missing, bind throws while the
        // root stays attached to parent.
        return CreateAccountBinding.bind(root);
    }
    
}
