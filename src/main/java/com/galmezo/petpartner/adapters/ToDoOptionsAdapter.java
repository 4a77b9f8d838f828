package com.galmezo.petpartner.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galmezo.petpartner.data.models.db.ToDoOption;
import com.galmezo.petpartner.views.ToDoOptionView;

import java.util.ArrayList;
import java.util.List;

/**
 * This adapter is used to display the to-do options a user can choose from; the offered
 * options depend on whether the user is synced.
 */
public class ToDoOptionsAdapter extends BaseAdapter {

    private Context mContext;

    private List<ToDoOption> mToDoOptions;
    private boolean mIsSyncedUser;

    public ToDoOptionsAdapter(Context context, boolean isSyncedUser) {
        mContext = context;
        // This must be set before populateData runs, since that method reads it to choose the
        // middle two options.
        mIsSyncedUser = isSyncedUser;
        mToDoOptions = new ArrayList<>();
        populateData(mToDoOptions);
    }

    /**
     * Options are appended in display order, so the positions getItem uses follow the order they
     * are added here.
     */
    private void populateData(List<ToDoOption> options) {
        options.add(new ToDoOption(ToDoOption.OptionType.GIVE_MEDICATION));

        if (mIsSyncedUser) {
            options.add(new ToDoOption(ToDoOption.OptionType.GROOMING));
            options.add(new ToDoOption(ToDoOption.OptionType.BUY_FOOD));
        } else {
            options.add(new ToDoOption(ToDoOption.OptionType.ANNUAL_EXAM));
            options.add(new ToDoOption(ToDoOption.OptionType.VACCINATION));
        }

        options.add(new ToDoOption(ToDoOption.OptionType.OTHER));
    }

    @Override
    public int getCount() {
        return mToDoOptions.size();
    }

    @Override
    public Object getItem(int position) {
        return mToDoOptions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ToDoOptionView toDoOptionView;
        if (convertView == null) {
            ToDoOption option = (ToDoOption)getItem(position);
            toDoOptionView = new ToDoOptionView(mContext, option);
        } else {
            // The option is set only through the constructor, so a recycled view is not reused.
            toDoOptionView = new ToDoOptionView(mContext, (ToDoOption)getItem(position));
        }
        return toDoOptionView;
    }
}
