/*
 * Renders each ProviderService as a row from the listprovideritem layout. The row's checkable name
 * view and description view are cached in a ViewHolder stored as the row's tag, so recycled rows
 * skip the lookups. The name is set on every bind, and the description is shown only when the
 * service has non-empty text.
 */
package com.galmezo.petpartner.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.models.ProviderService;

import java.util.List;

/**
 * Displays a provider's services as checkable rows, each with a name and an
 * optional description.
 */
public class ProviderServicesListAdapter extends ArrayAdapter<ProviderService> {

    Context appContext;
    private LayoutInflater mInflater;

    public ProviderServicesListAdapter(Context context, int textViewResourceId, List<ProviderService> items) {
        super(context, textViewResourceId, items);
        appContext = context;
        mInflater = LayoutInflater.from(appContext);
    }

    static class ViewHolder {
        CheckedTextView txtName;
        TextView txtDescription;
    }

    @Override
    public ProviderService getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listprovideritem, parent, false);
            holder = new ViewHolder();
            holder.txtName = convertView.findViewById(R.id.checkedTextView);
            holder.txtDescription = convertView.findViewById(R.id.txtDescription);
            // The description starts hidden, and its visibility is set again on every bind below.
            holder.txtDescription.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ProviderService item = getItem(position);
        // A null item gives an empty name instead of a NullPointerException.
        holder.txtName.setText(item != null ? item.name : "");

        if (item != null && !TextUtils.isEmpty(item.description)) {
            holder.txtDescription.setText(item.description);
            holder.txtDescription.setVisibility(View.VISIBLE);
        } else {
            holder.txtDescription.setVisibility(View.GONE);
        }

        return convertView;
    }
}
