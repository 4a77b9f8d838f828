/*
 * Wraps the views of the share_reminder_record_bottom_sheet layout in typed final fields. inflate
 * creates the layout root and passes it to bind, which resolves six required children in a fixed
 * order. bind throws a NullPointerException naming the first missing ID. rootLayout is not looked
 * up but is the LinearLayout root itself, so it and rootView always refer to the same view.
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
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galmezo.petpartner.R;

/**
 * Instances come only from bind; the private constructor stores already resolved views without
 * checking them.
 */
public final class ShareReminderRecordSheetBinding {
    
    /**
     * The LinearLayout passed to bind, returned by getRoot.
     */
    @NonNull
    private final LinearLayout rootView;
    
    @NonNull
    public final ImageView closeShareMedicalRecords;
    
    @NonNull
    public final TextView sendReminderRecords;
    
    /**
     * The editable field and its TextInputLayout wrapper are looked up separately by their own
     * IDs, so both must exist in the layout even though one sits inside the other.
     */
    @NonNull
    public final TextInputEditText sharedReminderRecordEmail;
    
    @NonNull
    public final TextView sharedReminderRecordEmailHeader;
    
    @NonNull
    public final TextInputLayout sharedReminderRecordEmailTextInput;
    
    /**
     * Same object as rootView, assigned by casting the root in bind rather than by lookup.
     */
    @NonNull
    public final LinearLayout rootLayout;
    
    @NonNull
    public final NestedScrollView surveyNestedScrollview;
    
    
    /**
     * Performs no null checks; it relies on bind having confirmed every view first.
     */
    private ShareReminderRecordSheetBinding(@NonNull LinearLayout rootView, @NonNull ImageView closeShareMedicalRecords, @NonNull TextView sendReminderRecords, @NonNull TextInputEditText sharedReminderRecordEmail, @NonNull TextView sharedReminderRecordEmailHeader, @NonNull TextInputLayout sharedReminderRecordEmailTextInput, @NonNull LinearLayout rootLayout, @NonNull NestedScrollView surveyNestedScrollview) {
        this.rootView = rootView;
        this.closeShareMedicalRecords = closeShareMedicalRecords;
        this.sendReminderRecords = sendReminderRecords;
        this.sharedReminderRecordEmail = sharedReminderRecordEmail;
        this.sharedReminderRecordEmailHeader = sharedReminderRecordEmailHeader;
        this.sharedReminderRecordEmailTextInput = sharedReminderRecordEmailTextInput;
        this.rootLayout = rootLayout;
        this.surveyNestedScrollview = surveyNestedScrollview;
        
    }
    
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
    
    /**
    * @param rootView the root view of inflated layout,  should be inflated with `R.layout.share_reminder_record_bottom_sheet`
    */
    @NonNull
    public static ShareReminderRecordSheetBinding bind(@NonNull View rootView) {
        // Keeps the ID under lookup so the error names the first one missing. For example, if
        // sharedReminderRecordEmailHeader is absent, id still holds
        // R.id.sharedReminderRecordEmailHeader when control falls out of the block, even if later
        // views are also missing.
        int id;
        missingId:
        {
            id = R.id.closeShareMedicalRecords;
            ImageView closeShareMedicalRecords = ViewBindings.findChildViewById(rootView, id);
            if (closeShareMedicalRecords != null) {
                id = R.id.sendReminderRecords;
                TextView sendReminderRecords = ViewBindings.findChildViewById(rootView, id);
                if (sendReminderRecords != null) {
                    id = R.id.sharedReminderRecordEmail;
                    TextInputEditText sharedReminderRecordEmail = ViewBindings.findChildViewById(rootView, id);
                    if (sharedReminderRecordEmail != null) {
                        id = R.id.sharedReminderRecordEmailHeader;
                        TextView sharedReminderRecordEmailHeader = ViewBindings.findChildViewById(rootView, id);
                        if (sharedReminderRecordEmailHeader != null) {
                            id = R.id.sharedReminderRecordEmailTextInput;
                            TextInputLayout sharedReminderRecordEmailTextInput = ViewBindings.findChildViewById(rootView, id);
                            if (sharedReminderRecordEmailTextInput != null) {
                                // Cast only after the first five lookups succeed, so a root that
                                // is not a LinearLayout throws ClassCastException here instead of
                                // the missing-view error.
                                LinearLayout rootLayout = (LinearLayout) rootView;
                                id = R.id.survey_nested_scrollview;
                                NestedScrollView surveyNestedScrollview = ViewBindings.findChildViewById(rootView, id);
                                if (surveyNestedScrollview != null) {
                                    // Reached only when all six lookups returned non-null;
                                    // rootView and rootLayout receive the same instance.
                                    return new ShareReminderRecordSheetBinding((LinearLayout) rootView, closeShareMedicalRecords, sendReminderRecords, sharedReminderRecordEmail, sharedReminderRecordEmailHeader, sharedReminderRecordEmailTextInput, rootLayout, surveyNestedScrollview);
                                }
                                
                            }
                            
                        }
                        
                    }
                    
                }
                
            }
            
        }
        // getResourceName turns the numeric ID into its package:type/entry name for the message.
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
    * @return The resulting <code>ShareReminderRecordSheetBinding</code> object
    */
    @NonNull
    public static ShareReminderRecordSheetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        
        
        // Always inflates with attach set to false so the returned view is the layout root that
        // bind needs, not parent; a non-null parent still supplies layout params.
        View root = inflater.inflate(R.layout.share_reminder_record_bottom_sheet, parent, false);
        
        // parent must be non-null when attachToParent is true, or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        
        
        // bind runs after any addView, so if a view is missing it throws while the root is already
        // attached to parent.
        return ShareReminderRecordSheetBinding.bind(root);
    }
    
}
