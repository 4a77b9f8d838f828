package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class TodoDetailBinding2 {
    
    @NonNull
    private final CoordinatorLayout rootView;
    
    @NonNull
    public final CoordinatorLayout rootLayout;
    
    @NonNull
    public final FragmentContainerView createTodoNav;
    
    @NonNull
    public final Toolbar toolbar;
    
    
    private TodoDetailBinding2(@NonNull CoordinatorLayout rootView, @NonNull CoordinatorLayout rootLayout, @NonNull FragmentContainerView createTodoNav, @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.rootLayout = rootLayout;
        this.createTodoNav = createTodoNav;
        this.toolbar = toolbar;
        
    }
    
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }
    
    /**
    * @param rootView the root view of inflated layout,  should be inflated with `R.layout.activity_todo_detail`
    */
    @NonNull
    public static TodoDetailBinding2 bind(@NonNull View rootView) {
        // Every path to the throw passes the create_todo_nav assignment first, so id always names
        // the lookup that failed.
        int id;
        missingId:
        {
            // Cast before any lookup, so a root that is not a CoordinatorLayout throws
            // ClassCastException even when ids are also missing.
            CoordinatorLayout rootLayout = (CoordinatorLayout) rootView;
            id = R.id.create_todo_nav;
            FragmentContainerView createTodoNav = ViewBindings.findChildViewById(rootView, id);
            if (createTodoNav != null) {
                id = R.id.toolbar;
                Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
                if (toolbar != null) {
                    return new TodoDetailBinding2((CoordinatorLayout) rootView, rootLayout, createTodoNav, toolbar);
                }
                
            }
            
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    
    /**
    * @param inflater The LayoutInflater used to inflate the view.
    *
    * @return The resulting <code>TodoDetailBinding2</code> object
    */
    @NonNull
    public static TodoDetailBinding2 inflate(@NonNull LayoutInflater inflater) {
        // Null parent and no attach, so XML layout params on the root are dropped and the caller
        // must attach the root itself.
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
    * @return The resulting <code>TodoDetailBinding2</code> object
    */
    @NonNull
    public static TodoDetailBinding2 inflateWithParent(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        
        
        // Never attaches during inflation. attachToParent true with a null parent throws
        // NullPointerException at addView.
        View root = inflater.inflate(R.layout.activity_todo_detail, parent, false);
        
        if (attachToParent) {
            parent.addView(root);
        }
        
        
        return TodoDetailBinding2.bind(root);
    }
    
}
