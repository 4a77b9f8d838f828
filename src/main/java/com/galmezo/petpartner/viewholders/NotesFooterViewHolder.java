/*
 * A footer row at the end of the note list; tapping it opens the note editor for a new note, and
 * the parent list fragment receives the result.
 */
package com.galmezo.petpartner.viewholders;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galmezo.petpartner.activities.EditNoteActivity;
import com.galmezo.petpartner.fragments.ToDoFragmentActivity;

public class NotesFooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    private Context mContext;
    private ToDoFragmentActivity.ToDoListFragment mParentFragment;
    View mRootView;

    public NotesFooterViewHolder(View itemView, Context context, ToDoFragmentActivity.ToDoListFragment parentFragment) {
        super(itemView);

        mRootView = itemView;
        mContext = context;
        mParentFragment = parentFragment;

        itemView.setClickable(true);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // open the note editor to create a new note
        Intent intent = new Intent(mContext.getApplicationContext(), EditNoteActivity.class);
        // Request code 1 with no note extras signals a new note. Edits made from a note row use
        // code 2 and go to the container fragment.
        mParentFragment.startActivityForResult(intent, 1);
    }
}
