/*
 * Shows each test result of one lab panel as a row in a RecyclerView list. The constructor keeps
 * the panel's result list and getItemCount reports its size. onCreateViewHolder inflates one row
 * layout, and the view holder looks up that row's child views once. onBindViewHolder then fills
 * those views from the result at the row's position.
 */
package com.galmezo.petpartner.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.models.LabPanel;
import com.galmezo.petpartner.models.LabTestResult;

import java.util.List;

public class LabTestResultsRecyclerViewAdapter extends RecyclerView.Adapter<LabTestResultsRecyclerViewAdapter.LabTestResultViewHolder> {

    private final LabPanel mLabPanel;
    private final List<LabTestResult> mValues;

    public LabTestResultsRecyclerViewAdapter(LabPanel labPanelResults) {
        mLabPanel = labPanelResults;
        mValues = labPanelResults.getLabTestResults();
    }

    @Override
    public LabTestResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lab_test_result_item, parent, false);
        return new LabTestResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final LabTestResultViewHolder holder, int position) {
        LabTestResult labTestResult = mValues.get(position);
        // A null entry returns before any view is touched, so a recycled holder keeps the text and
        // visibility it had for its previous row.
        if(labTestResult == null) {
            return;
        }
        holder.mItem = labTestResult;
        String unitOfMeasure = labTestResult.getUnitOfMeasure();
        holder.mLabResultTestNameText.setText(labTestResult.getTestName());
        // Result and unit are joined with a space, so a result of 5.2 with unit mg/dL shows as
        // "5.2 mg/dL".
        holder.mLabResultValueText.setText(String.format("%s %s",labTestResult.getResult(), unitOfMeasure));
        // Only the low bound decides whether reference values show. When it is present, both
        // bounds get the unit appended. When it is null or empty, the whole container is set to
        // GONE so it takes no space in the row.
        if(labTestResult.getReferenceLow() != null && !labTestResult.getReferenceLow().isEmpty()){
            holder.mReferenceHighText.setText(String.format("%s %s", labTestResult.getReferenceHigh(), unitOfMeasure));
            holder.mReferenceLowText.setText(String.format("%s %s", labTestResult.getReferenceLow(), unitOfMeasure));
            holder.mLabTestResultReferenceValuesContainer.setVisibility(View.VISIBLE);
        } else {
            holder.mLabTestResultReferenceValuesContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class LabTestResultViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final View mLabTestResultReferenceValuesContainer;
        public final TextView mLabResultTestNameText;
        public final TextView mLabResultValueText;
        public final TextView mReferenceHighText;
        public final TextView mReferenceLowText;
        public LabTestResult mItem;

        /**
         * Looks up the row's child views once per inflated row, so each later bind only sets text
         * and visibility.
         */
        public LabTestResultViewHolder(View view) {
            super(view);
            mView = view;
            mLabResultTestNameText = mView.findViewById(R.id.lab_test_name_text);
            mLabResultValueText = mView.findViewById(R.id.result_value_text);
            mReferenceHighText = mView.findViewById(R.id.reference_high_text);
            mReferenceLowText = mView.findViewById(R.id.reference_low_text);
            mLabTestResultReferenceValuesContainer = mView.findViewById(R.id.lab_test_result_reference_values_container);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mItem.getTestName() + "'";
        }
    }
}
