package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

/**
 * Binding for the color picker bottom sheet. Both the close image and the RecyclerView are
 * required.
 */
public final class ColorPickerSheetBinding {
    
    @NonNull
    private final LinearLayout rootView;
    
    @NonNull
    public final ImageView closeColorPicker;
    
    @NonNull
    public final RecyclerView colorPickerRecyclerView;
    
    
    private ColorPickerSheetBinding(@NonNull LinearLayout rootView, @NonNull ImageView closeColorPicker, @NonNull RecyclerView colorPickerRecyclerView) {
        this.rootView = rootView;
        this.closeColorPicker = closeColorPicker;
        this.colorPickerRecyclerView = colorPickerRecyclerView;
        
    }
    
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
    
    /**
    * @param rootView the root view of inflated layout,  should be inflated with `R.layout.edit_pet_color_picker_bottom_sheet`
    */
    @NonNull
    public static ColorPickerSheetBinding bind(@NonNull View rootView) {
        // Set before each lookup. If one returns null, control falls through to the throw and the
        // message names that id.
        int id;
        missingId:
        {
            id = R.id.closeColorPicker;
            ImageView closeColorPicker = ViewBindings.findChildViewById(rootView, id);
            if (closeColorPicker != null) {
                id = R.id.colorPickerRecyclerView;
                RecyclerView colorPickerRecyclerView = ViewBindings.findChildViewById(rootView, id);
                if (colorPickerRecyclerView != null) {
                    // The LinearLayout cast happens only after both lookups succeed. Any other
                    // root type throws ClassCastException.
                    return new ColorPickerSheetBinding((LinearLayout) rootView, closeColorPicker, colorPickerRecyclerView);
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
    * @return The resulting <code>ColorPickerSheetBinding</code> object
    */
    @NonNull
    public static ColorPickerSheetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        
        
        // parent only supplies layout params here. Attaching is done by hand below, and
        // attachToParent true with a null parent throws NullPointerException.
        View root = inflater.inflate(R.layout.edit_pet_color_picker_bottom_sheet, parent, false);
        
        if (attachToParent) {
            parent.addView(root);
        }
        
        
        return ColorPickerSheetBinding.bind(root);
    }
    
}
