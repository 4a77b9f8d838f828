/*
 * Wraps the fragment_collection_object layout, whose root is itself a RecyclerView, so this holder
 * makes no child lookups. inflate passes the built root to bind, which casts it and stores it as
 * both root and recyclerView.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.galmezo.petpartner.R;

public final class CollectionObjectBinding {

  @NonNull

  private final RecyclerView root;

  @NonNull

  public final RecyclerView recyclerView;

  private CollectionObjectBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView recyclerView) {
    this.root = rootView;
    this.recyclerView = recyclerView;
  }

  @NonNull

  public RecyclerView getRoot() {
    return root;
  }

  @NonNull

  public static CollectionObjectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_collection_object, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull

  public static CollectionObjectBinding bind(@NonNull View rootView) {
    // With no child lookup that could fail, this explicit check is the only null guard on
    // rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException here.
    RecyclerView recyclerView = (RecyclerView) rootView;
    return new CollectionObjectBinding((RecyclerView) rootView, recyclerView);
  }
}
