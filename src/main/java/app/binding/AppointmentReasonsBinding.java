/*
 * Wraps an inflated reasons screen and exposes its list, header, call-to-action area, error text
 * and submit button as non-null fields. Callers go through inflate, which builds the view tree and
 * hands it to bind, or they call bind directly on a tree they already have. Either way, the
 * constructor runs only after every child has been found, so the fields can be read without null
 * checks. If a child is absent, construction stops with a NullPointerException that names its id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.view.custom.ShadowButton;

/**
 * View binding for the layout `activity_appointment_reasons_screen`.
 */
public final class AppointmentReasonsBinding {
    /**
     * Root view of the layout, kept private; getRoot returns it.
     */
    @NonNull
    private final RelativeLayout root;

    @NonNull
    public final ListView reasonsList;

    @NonNull
    public final LinearLayout ctaLayout;

    @NonNull
    public final LinearLayout headerLayout;

    @NonNull
    public final TextView errorMessage;

    @NonNull
    public final ShadowButton submitButton;

    /**
     * Private, so instances come only from bind after every child has been found; the constructor
     * itself checks nothing.
     */
    private AppointmentReasonsBinding(@NonNull RelativeLayout rootView,
            @NonNull ListView reasonsList, @NonNull LinearLayout ctaLayout,
            @NonNull LinearLayout headerLayout, @NonNull TextView errorMessage,
            @NonNull ShadowButton submitButton) {
        this.root = rootView;
        this.reasonsList = reasonsList;
        this.ctaLayout = ctaLayout;
        this.headerLayout = headerLayout;
        this.errorMessage = errorMessage;
        this.submitButton = submitButton;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }

    @NonNull
    public static AppointmentReasonsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates detached and passes parent only so the inflater can build layout parameters;
        // attachment is done by hand next, and attachToParent true with a null parent throws a
        // NullPointerException at addView.
        View root = inflater.inflate(R.layout.activity_appointment_reasons_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AppointmentReasonsBinding bind(@NonNull View rootView) {
        // Looks up each required child; the first missing one breaks out with its id.
        int id;
        // A failed lookup breaks out of this labelled block past the return, with id left on the
        // view not found; e.g. if the header is absent, the list and call-to-action lookups pass
        // and id holds R.id.header.
        missingId: {
            id = R.id.appointment_reasons_listview;
            ListView reasonsList = ViewBindings.findChildViewById(rootView, id);
            if (reasonsList == null) {
                break missingId;
            }

            id = R.id.cta;
            LinearLayout ctaLayout = ViewBindings.findChildViewById(rootView, id);
            if (ctaLayout == null) {
                break missingId;
            }

            id = R.id.header;
            LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
            if (headerLayout == null) {
                break missingId;
            }

            id = R.id.newServiceErrorMessage;
            TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
            if (errorMessage == null) {
                break missingId;
            }

            id = R.id.submit_appointment_reasons;
            ShadowButton submitButton = ViewBindings.findChildViewById(rootView, id);
            if (submitButton == null) {
                break missingId;
            }

            // Cast only after all five children are found, so a root that is not a RelativeLayout
            // fails with ClassCastException instead of the missing-view error.
            return new AppointmentReasonsBinding((RelativeLayout) rootView, reasonsList, ctaLayout,
                    headerLayout, errorMessage, submitButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
