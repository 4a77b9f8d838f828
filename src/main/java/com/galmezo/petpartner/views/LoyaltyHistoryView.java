/*
 * Shows a user's loyalty history for one place. When built, it inflates its layout, writes the
 * lifetime points line from the loyalty data it was given, and asks the loyalty repository for the
 * user's per-place point records. If the reply succeeds with a non-null body, the records go to a
 * vertical RecyclerView adapter along with the loyalty data and place name. A failed call, an
 * unsuccessful status or a null body shows a "Server Error" dialog instead. Before any request, an
 * empty access token or an expired session sends the user to login, and refresh() repeats the
 * whole request.
 */
package com.galmezo.petpartner.views;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.activities.LoyaltyActivity;
import com.galmezo.petpartner.activities.PetPartnerActivity;
import com.galmezo.petpartner.adapters.LoyaltyHistoryAdapter;
import com.galmezo.petpartner.data.models.UserLoyaltyDataResponse;
import com.galmezo.petpartner.data.models.UserPlaceLoyaltyPointsDataResponse;
import com.galmezo.petpartner.data.repositories.LoyaltyRepository;

import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoyaltyHistoryView extends LinearLayout {

    private UserLoyaltyDataResponse loyaltyData;
    private LoyaltyActivity activity;
    private RecyclerView historyList;

    private View rootView;

    private TextView lifetimePointsText;
    private LoyaltyHistoryAdapter adapter;

    private String placeName;

    /**
     * Sets placeName and loyaltyData before initView, because initView reads loyaltyData for the
     * lifetime text and for the id in the request. The context must be a LoyaltyActivity, or the
     * cast throws ClassCastException.
     */
    public LoyaltyHistoryView(Context context, UserLoyaltyDataResponse userLoyaltyData, String pName) {
        super(context);
        placeName = pName;
        loyaltyData = userLoyaltyData;
        activity = (LoyaltyActivity) context;
        initView();
    }

    public LoyaltyHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LoyaltyHistoryView(Context context, AttributeSet attrs, int bannerEndingId) {
        super(context, attrs, bannerEndingId);
        initView();
    }

    private void showServerError()
    {
        Context context = getContext();
        // Casts the context to Activity and skips the dialog when that activity is finishing, so
        // no dialog is attached to a window that is going away.
        if (context != null && !((Activity) context).isFinishing()) {
            new AlertDialog.Builder(getContext()).setTitle("Server Error").setMessage("Cannot connect to server.").setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    private void populateHistory(List<UserPlaceLoyaltyPointsDataResponse> list) {
        // Each call builds a new layout manager and a new adapter, so a refresh replaces the list
        // contents rather than adding to them.
        historyList.setHasFixedSize(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        historyList.setLayoutManager(linearLayoutManager);
        adapter = new LoyaltyHistoryAdapter(getContext(), list, loyaltyData, placeName);
        historyList.setAdapter(adapter);
    }

    private void initView() {
        rootView = LoyaltyHistoryView.inflate(getContext(), R.layout.loyalty_history_view, this);
        lifetimePointsText = rootView.findViewById(R.id.loyalty_lifetime_points_text);
        // %,d groups digits with the default locale's separator. For example, 12345 points with
        // the point name "Paws" gives "Lifetime: 12,345 Paws" in an English locale.
        lifetimePointsText.setText(String.format(Locale.getDefault(), "Lifetime: %,d %s", loyaltyData.getLifetimePoints(), loyaltyData.getPlaceLoyalty().getPointName()));
        historyList = rootView.findViewById(R.id.loyalty_history_list);
        // The request starts as soon as the view is built, so the list fills in later, when the
        // callback runs.
        getUserLoyaltyHistory();
    }

    private void getUserLoyaltyHistory() {
        // Execution stops after the redirect, so the request below is not made.
        if (PetPartnerActivity.accessToken.isEmpty() || PetPartnerActivity.isSessionExpired(getContext())) {
            PetPartnerActivity.redirectToLogin(getContext());
            return;
        }

        // Retrofit calls onFailure for network or conversion errors and onResponse for any HTTP
        // reply, whatever its status.
        LoyaltyRepository loyaltyRepository = new LoyaltyRepository();
        loyaltyRepository.getUserPlaceLoyaltyPoints(new Callback<List<UserPlaceLoyaltyPointsDataResponse>>() {
            @Override
            public void onFailure(Call<List<UserPlaceLoyaltyPointsDataResponse>> call, Throwable t) {
                showServerError();
            }

            @Override
            public void onResponse(Call<List<UserPlaceLoyaltyPointsDataResponse>> call, Response<List<UserPlaceLoyaltyPointsDataResponse>> response) {
                // A non-2xx status or a missing body is handled the same way as a network failure.
                if (response != null && response.isSuccessful() && response.body() != null) {
                    populateHistory(response.body());
                } else {
                    showServerError();
                }
            }
        }, PetPartnerActivity.currentUserId, loyaltyData.getUserLoyaltyId());
    }

    /**
     * Runs the session check and the request again. On success the adapter is rebuilt with fresh
     * data; on failure the old list stays and an error dialog appears.
     */
    public void refresh() {
        getUserLoyaltyHistory();
    }

}
