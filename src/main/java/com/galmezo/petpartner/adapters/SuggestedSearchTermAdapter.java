/*
 * Shows each suggested search term as the text of a row inflated from suggestedsearchtermlayout,
 * and reuses a recycled row when one is passed in.
 */
package com.galmezo.petpartner.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galmezo.petpartner.R;

import java.util.List;

/**
 * This adapter is used for the list of suggested search terms.
 */
public class SuggestedSearchTermAdapter extends ArrayAdapter<String> {

    //context
    private Context mContext;

    public SuggestedSearchTermAdapter(Context context, List<String> searchTerms) {
        // Resource id 0 is passed because getView inflates its own layout instead of using
        // ArrayAdapter's default row view.
        super(context, 0, searchTerms);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        String rowData = getItem(position);
        View rowView = convertView;

        if (convertView == null) {
            rowView = LayoutInflater.from(getContext()).
                    inflate(R.layout.suggestedsearchtermlayout, parent, false);
            // The tag holds the term the row was first inflated for; it is not updated when the
            // row is recycled for another position.
            rowView.setTag(rowData);
        }

        TextView txtSuggestedSearchTerm = rowView.findViewById(R.id.txtSuggestedSearchTerm);

        txtSuggestedSearchTerm.setText(rowData);

        return rowView;
    }
}
