/*
 * Wraps an already inflated RelativeLayout root holding a RecyclerView, a ScrollView, two
 * TextViews and an AppCompatButton in typed final fields. There is no inflate method, so callers
 * inflate the layout themselves and pass its root to bind. bind resolves the five children in a
 * fixed order and throws a NullPointerException naming the first missing ID.
 */
package app.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

/**
 * Created only through bind, since the constructor is private.
 */
public final class SearchResultsBinding {
    
    @NonNull
    private final RelativeLayout rootView;
    
    @NonNull
    public final AppCompatButton buttonUpdateSearch;
    
    @NonNull
    public final ScrollView emptylistContainer;
    
    @NonNull
    public final RecyclerView listViewDefault;
    
    @NonNull
    public final TextView textViewEmptyListSubtitle;
    
    @NonNull
    public final TextView textViewEmptyListTitle;
    
    
    private SearchResultsBinding(@NonNull RelativeLayout rootView, @NonNull AppCompatButton buttonUpdateSearch, @NonNull ScrollView emptylistContainer, @NonNull RecyclerView listViewDefault, @NonNull TextView textViewEmptyListSubtitle, @NonNull TextView textViewEmptyListTitle) {
        this.rootView = rootView;
        this.buttonUpdateSearch = buttonUpdateSearch;
        this.emptylistContainer = emptylistContainer;
        this.listViewDefault = listViewDefault;
        this.textViewEmptyListSubtitle = textViewEmptyListSubtitle;
        this.textViewEmptyListTitle = textViewEmptyListTitle;
        
    }
    
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }
    
    /**
    * @param rootView the root view of the inflated layout
    */
    @NonNull
    public static SearchResultsBinding bind(@NonNull View rootView) {
        // Holds the ID being resolved. For example, if listView_default is absent, id stays at
        // R.id.listView_default and the error names it.
        int id;
        missingId:
        {
            id = R.id.button_update_search;
            AppCompatButton buttonUpdateSearch = ViewBindings.findChildViewById(rootView, id);
            if (buttonUpdateSearch != null) {
                id = R.id.emptylist_container;
                ScrollView emptylistContainer = ViewBindings.findChildViewById(rootView, id);
                if (emptylistContainer != null) {
                    id = R.id.listView_default;
                    RecyclerView listViewDefault = ViewBindings.findChildViewById(rootView, id);
                    if (listViewDefault != null) {
                        id = R.id.textView_empty_list_subtitle;
                        TextView textViewEmptyListSubtitle = ViewBindings.findChildViewById(rootView, id);
                        if (textViewEmptyListSubtitle != null) {
                            id = R.id.textView_empty_list_title;
                            TextView textViewEmptyListTitle = ViewBindings.findChildViewById(rootView, id);
                            if (textViewEmptyListTitle != null) {
                                // The root is cast here only after all five lookups succeed, so a
                                // root that is not a RelativeLayout throws ClassCastException at
                                // this point instead of the missing-view error.
                                return new SearchResultsBinding((RelativeLayout) rootView, buttonUpdateSearch, emptylistContainer, listViewDefault, textViewEmptyListSubtitle, textViewEmptyListTitle);
                            }
                            
                        }
                        
                    }
                    
                }
                
            }
            
        }
        // Reached only after a null lookup; getResourceName gives the full package:type/entry name
        // of that ID for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    
    
}
