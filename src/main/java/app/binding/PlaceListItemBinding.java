/*
 * Binds one place list row whose root is a MaterialCardView, exposing the place layout and text
 * views for name, address, services, open hours and participation. inflate creates the row
 * detached, optionally adds it to parent, then calls bind. bind resolves each child and builds the
 * holder only if all of them are present. cardView and root hold the same MaterialCardView, taken
 * by casting the root, and a missing child aborts with a NullPointerException that names its
 * resource.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.galmezo.petpartner.R;

/**
 * View binding for the layout `place_list_item`.
 */
public final class PlaceListItemBinding {
    /**
     * Returned by getRoot; the same object as cardView.
     */
    @NonNull
    private final MaterialCardView root;

    @NonNull
    public final MaterialCardView cardView;

    @NonNull
    public final LinearLayout placeLayout;

    @NonNull
    public final TextView providerOpenHours;

    @NonNull
    public final TextView providerServices;

    @NonNull
    public final TextView address1;

    @NonNull
    public final TextView placeName;

    @NonNull
    public final TextView placeParticipating;

    /**
     * The constructor takes placeLayout before cardView, unlike the field order, and bind passes
     * them in that order; keeping the two lists aligned is what puts each view in the right field.
     */
    private PlaceListItemBinding(@NonNull MaterialCardView rootView,
            @NonNull LinearLayout placeLayout, @NonNull MaterialCardView cardView,
            @NonNull TextView providerOpenHours, @NonNull TextView providerServices,
            @NonNull TextView address1, @NonNull TextView placeName,
            @NonNull TextView placeParticipating) {
        this.root = rootView;
        this.placeLayout = placeLayout;
        this.cardView = cardView;
        this.providerOpenHours = providerOpenHours;
        this.providerServices = providerServices;
        this.address1 = address1;
        this.placeName = placeName;
        this.placeParticipating = placeParticipating;
    }

    @NonNull
    public MaterialCardView getRoot() {
        return root;
    }

    @NonNull
    public static PlaceListItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.place_list_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PlaceListItemBinding bind(@NonNull View rootView) {
        // Looks up each required child; the first missing one breaks out with its id.
        int id;
        missingId: {
            id = R.id.linearLayout_place;
            LinearLayout placeLayout = ViewBindings.findChildViewById(rootView, id);
            if (placeLayout == null) {
                break missingId;
            }

            // The root is cast at this point, after only the place layout is found, so a root of
            // the wrong type fails here with ClassCastException before the text views are checked.
            MaterialCardView cardView = (MaterialCardView) rootView;

            id = R.id.provider_open_hours;
            TextView providerOpenHours = ViewBindings.findChildViewById(rootView, id);
            if (providerOpenHours == null) {
                break missingId;
            }

            id = R.id.provider_services;
            TextView providerServices = ViewBindings.findChildViewById(rootView, id);
            if (providerServices == null) {
                break missingId;
            }

            id = R.id.textView_address1;
            TextView address1 = ViewBindings.findChildViewById(rootView, id);
            if (address1 == null) {
                break missingId;
            }

            id = R.id.textView_placeName;
            TextView placeName = ViewBindings.findChildViewById(rootView, id);
            if (placeName == null) {
                break missingId;
            }

            // Last lookup; if it fails, id equals R.id.textView_place_participating and the thrown
            // message names it.
            id = R.id.textView_place_participating;
            TextView placeParticipating = ViewBindings.findChildViewById(rootView, id);
            if (placeParticipating == null) {
                break missingId;
            }

            return new PlaceListItemBinding((MaterialCardView) rootView, placeLayout, cardView,
                    providerOpenHours, providerServices, address1, placeName, placeParticipating);
        }
        // getResourceName turns the numeric id into its full name of package, type and entry, so
        // the message can be matched against the layout file.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
