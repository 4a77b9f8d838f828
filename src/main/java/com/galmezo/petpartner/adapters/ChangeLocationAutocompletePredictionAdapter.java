/*
 * Shows Places autocomplete predictions as rows with a title and subtitle, and reports which
 * prediction the user taps. The adapter reads from the list passed to its constructor, which
 * updateDataset refills in place. Each bind wraps the outer listener in the row's own listener and
 * then sets the prediction, which redraws the two text views. A tapped row passes its current
 * prediction up through that chain to the AutocompletePredictionClickedListener given to the
 * constructor.
 */
package com.galmezo.petpartner.adapters;

import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.galmezo.petpartner.R;

import java.util.ArrayList;
import java.util.List;

public class ChangeLocationAutocompletePredictionAdapter extends RecyclerView.Adapter {
    private List<AutocompletePrediction> mAutocompletePredictionList;
    private AutocompletePredictionClickedListener mAutocompletePredictionClickedListener;

    /**
     * The list is stored by reference, so the caller's list and this adapter's rows are the same
     * object.
     */
    public ChangeLocationAutocompletePredictionAdapter(List<AutocompletePrediction> predictionList, AutocompletePredictionClickedListener l) {
        this.mAutocompletePredictionList = predictionList;
        this.mAutocompletePredictionClickedListener = l;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_change_location_autocomplete_prediction, parent, false);
        return new ChangeLocationPredictionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder makes only ChangeLocationPredictionViewHolder, so the check passes
        // for every holder this adapter creates.
        if (holder instanceof ChangeLocationPredictionViewHolder) {
            ChangeLocationPredictionViewHolder changeLocationPredictionViewHolder = (ChangeLocationPredictionViewHolder) holder;
            // A new wrapper is set on each bind, so a recycled holder forwards clicks to the outer
            // listener while its own field tracks the prediction bound last.
            changeLocationPredictionViewHolder.setAutocompletePredictionClickedListener(new AutocompletePredictionClickedListener() {
                @Override
                public void onPredictionClicked(AutocompletePrediction autocompletePrediction) {
                    mAutocompletePredictionClickedListener.onPredictionClicked(autocompletePrediction);
                }
            });
            changeLocationPredictionViewHolder.setAutocompletePrediction(mAutocompletePredictionList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return mAutocompletePredictionList.size();
    }

    /**
     * Clears and then refills the same list instance the adapter reads from; nothing here notifies
     * the RecyclerView, so the rows on screen change only once the caller triggers a notify or
     * rebind.
     */
    public void updateDataset(ArrayList<AutocompletePrediction> autocompletePredictionArrayList) {
        mAutocompletePredictionList.clear();
        mAutocompletePredictionList.addAll(autocompletePredictionArrayList);
    }

    /**
     * The click handler is set once in initializeViewHolder and reads mAutocompletePrediction when
     * tapped, so it reports the prediction bound most recently.
     */
    public class ChangeLocationPredictionViewHolder extends RecyclerView.ViewHolder {
        private View mRootView;
        private AutocompletePrediction mAutocompletePrediction;
        private AutocompletePredictionClickedListener mAutocompletePredictionClickedListener;
        private TextView mAutocompletePredictionTitle, mAutocompletePredictionSubtitle;

        public ChangeLocationPredictionViewHolder(View v) {
            super(v);
            mRootView = v;
            initializeViewHolder();
        }

        private void initializeViewHolder() {
            mAutocompletePredictionTitle = mRootView.findViewById(R.id.tv_autocomplete_prediction_title);
            mAutocompletePredictionSubtitle = mRootView.findViewById(R.id.tv_autocomplete_prediction_subtitle);

            mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener stays null until the first bind, so a tap before then does
                    // nothing.
                    if (mAutocompletePredictionClickedListener != null) {
                        mAutocompletePredictionClickedListener.onPredictionClicked(mAutocompletePrediction);
                    }
                }
            });
        }

        public void setAutocompletePredictionClickedListener(AutocompletePredictionClickedListener l) {
            this.mAutocompletePredictionClickedListener = l;
        }

        public void setAutocompletePrediction(AutocompletePrediction autocompletePrediction) {
            this.mAutocompletePrediction = autocompletePrediction;
            updateUi();
        }

        /**
         * getPrimaryText and getSecondaryText apply STYLE_BOLD to the parts that match the user's
         * query, so the matched characters appear bold in both lines.
         */
        private void updateUi() {
            mAutocompletePredictionTitle.setText(mAutocompletePrediction.getPrimaryText(STYLE_BOLD));
            mAutocompletePredictionSubtitle.setText(mAutocompletePrediction.getSecondaryText(STYLE_BOLD));
        }
    }

    /**
     * One StyleSpan is created per adapter and passed to every row's text lookups.
     */
    private final CharacterStyle STYLE_BOLD = new StyleSpan(Typeface.BOLD);

    /**
     * The only way a tapped prediction leaves this adapter.
     */
    public interface AutocompletePredictionClickedListener {
        void onPredictionClicked(AutocompletePrediction autocompletePrediction);
    }
}
