package com.galmezo.petpartner.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.models.Place;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ProviderResultFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ProviderResultFragment extends Fragment {
    private static final String PROVIDER_PARAM_KEY = "PROVIDER_PARAM_KEY";

    private TextView mProviderNameText;
    private TextView mAddressText;

    private Place mProviderResult;
    private OnProviderSelectedListener mListener;
    private View mRootView;

    public ProviderResultFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param providerResult the place result to be displayed in the fragment.
     * @return A new instance of fragment ProviderResultFragment.
     */
    public static ProviderResultFragment newInstance(Place providerResult) {
        // Pass the Place through the arguments Bundle, not a field, so the framework restores it
        // when it recreates the fragment.
        ProviderResultFragment fragment = new ProviderResultFragment();
        Bundle args = new Bundle();
        args.putParcelable(PROVIDER_PARAM_KEY, providerResult);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mProviderResult stays null and onCreateView then throws, so create
        // instances only through newInstance.
        if (getArguments() != null) {
            mProviderResult = getArguments().getParcelable(PROVIDER_PARAM_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_provider_result, container, false);

        mProviderNameText = mRootView.findViewById(R.id.providerName);
        mAddressText = mRootView.findViewById(R.id.address);

        // A tap anywhere on the card forwards the place; this needs mListener, which is set only
        // between onAttach and onDetach.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onProviderTapped(mProviderResult);
            }
        });

        mProviderNameText.setText(mProviderResult.name);
        // Null fields print as "null"; e.g. "100 Oak Ave", "Denver", "CO" gives "100 Oak Ave
        // Denver, CO".
        final String addressString = String.format(
                "%s %s, %s",
                mProviderResult.address1,
                mProviderResult.city,
                mProviderResult.state);
        mAddressText.setText(addressString);
        return mRootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs each time the fragment is reported visible, so onProviderSelected may fire
        // repeatedly for the same place.
        if (isVisibleToUser && mProviderResult != null) {
            mListener.onProviderSelected(mProviderResult);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time, so a host without the listener is caught at once rather than at
        // the first tap.
        if (context instanceof OnProviderSelectedListener) {
            mListener = (OnProviderSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnProviderSelectedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drop the host reference so the fragment does not hold it after detaching.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnProviderSelectedListener {
        void onProviderSelected(Place provider);
        void onProviderTapped(Place provider);
    }
}
