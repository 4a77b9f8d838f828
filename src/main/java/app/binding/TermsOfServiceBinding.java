/*
 * Binds a screen rooted at a LinearLayout that holds a toolbar and three TextViews used as buttons
 * for licenses, privacy policy and terms of service. Either inflate overload leads to bind, which
 * checks the four children in turn and builds the holder only when all are found. Otherwise it
 * raises a NullPointerException with the resource name of the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

/**
 * View binding for the layout `fragment_terms_of_service`.
 */
public final class TermsOfServiceBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final TextView licensesButton;

    @NonNull
    public final TextView privacyPolicyButton;

    @NonNull
    public final TextView termsOfServiceButton;

    @NonNull
    public final Toolbar toolbar;

    private TermsOfServiceBinding(@NonNull LinearLayout rootView,
            @NonNull TextView licensesButton, @NonNull TextView privacyPolicyButton,
            @NonNull TextView termsOfServiceButton, @NonNull Toolbar toolbar) {
        this.root = rootView;
        this.licensesButton = licensesButton;
        this.privacyPolicyButton = privacyPolicyButton;
        this.termsOfServiceButton = termsOfServiceButton;
        this.toolbar = toolbar;
    }

    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static TermsOfServiceBinding inflate(@NonNull LayoutInflater inflater) {
        // Shortcut with no parent and no attachment, so the attach branch in the three-argument
        // form is skipped and a null parent is never used.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TermsOfServiceBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Detached inflation returns the layout's own root, which is what bind expects; addView
        // then attaches it when asked.
        View root = inflater.inflate(R.layout.fragment_terms_of_service, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TermsOfServiceBinding bind(@NonNull View rootView) {
        // Looks up each required child; the first missing one breaks out with its id.
        int id;
        // Lookups run in the order licenses, privacy policy, terms, toolbar; with two children
        // absent, only the earlier one is reported, and the other shows up once the first is
        // restored.
        missingId: {
            id = R.id.licenses_button;
            TextView licensesButton = ViewBindings.findChildViewById(rootView, id);
            if (licensesButton == null) {
                break missingId;
            }

            id = R.id.privacy_policy_button;
            TextView privacyPolicyButton = ViewBindings.findChildViewById(rootView, id);
            if (privacyPolicyButton == null) {
                break missingId;
            }

            id = R.id.terms_of_service_button;
            TextView termsOfServiceButton = ViewBindings.findChildViewById(rootView, id);
            if (termsOfServiceButton == null) {
                break missingId;
            }

            id = R.id.terms_of_service_toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // Cast after all lookups; a root that is not a LinearLayout throws ClassCastException
            // here.
            return new TermsOfServiceBinding((LinearLayout) rootView, licensesButton, privacyPolicyButton, termsOfServiceButton, toolbar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
