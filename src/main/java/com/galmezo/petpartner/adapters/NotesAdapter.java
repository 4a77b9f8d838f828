/*
 * Feeds a RecyclerView with to-do notes held in two sorted lists: open notes on top, then a
 * tappable "completed" header, then completed notes, which show only while that header is
 * expanded. addAll rebuilds both lists from a full load, and updateItem moves a single edited note
 * between them. For recurring notes with a past occurrence, both paths add a completed copy whose
 * noteId is the negated original id. getItemCount, getItemViewType and get must agree on the same
 * position layout, which depends on mShowComplete and the header and footer flags.
 * StartListRefresh and ListRefreshComplete bracket a refresh through the isLoading flag.
 */
package com.galmezo.petpartner.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.activities.PetPartnerActivity;
import com.galmezo.petpartner.fragments.GalmezoFragment;
import com.galmezo.petpartner.fragments.ToDoFragmentActivity;
import com.galmezo.petpartner.models.Note;
import com.galmezo.petpartner.utilities.NoteUtil;
import com.galmezo.petpartner.utilities.PDLog;
import com.galmezo.petpartner.utilities.PrinoTecAnalyticsTracker;
import com.galmezo.petpartner.viewholders.NoteViewHolder;
import com.galmezo.petpartner.viewholders.NotesFooterViewHolder;

import java.util.List;

public class NotesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set by StartListRefresh and cleared by ListRefreshComplete, so overlapping refreshes can be
     * refused.
     */
    public boolean isLoading = false;

    /**
     * Open notes, shown first; the completed header sits at index mDataList.size() when it is
     * visible.
     */
    public SortedList<Note> mDataList;
    public SortedList<Note> mCompletedList;

    /**
     * Toggled by the completed header; when false, completed notes are left out of getItemCount,
     * so they are collapsed.
     */
    private boolean mShowComplete = false;

    private ToDoFragmentActivity.ToDoListFragment mParentFragment = null;

    /**
     * Both start hidden. Only the footer has a setter, so the header stays hidden unless a
     * subclass changes it.
     */
    private boolean mHideFooter = true;
    private boolean mHideHeader = true;

    protected GalmezoFragment mFragment = null;
    protected PetPartnerActivity mActivity = null;
    protected Context mContext = null;
    protected LayoutInflater mLayoutInflater;

    /**
     * Filled by InitializeImageDensitySettings from the display's dpi.
     */
    int screenDensity = 1;
    boolean loadHiResImages = false;

    int CompletedHeaderCompletedLocation = 1;

    public NotesAdapter(Context context, ToDoFragmentActivity.ToDoListFragment fragment) {
        super();

        mContext = context;
        mFragment = fragment;

        mContext = context;
        mFragment = fragment;
        mLayoutInflater = LayoutInflater.from(context);

        InitializeImageDensitySettings(context);

        mParentFragment = fragment;

        InitializeComparators();
    }

    public void InitializeComparators() {

        // Order for open notes: incomplete before completed. Among incomplete notes, a note
        // without an event date sorts before one with a date, and earlier dates come first.
        // Remaining ties are broken by modifiedDateTime, newest first.
        mDataList = new SortedList<Note>(Note.class, new SortedListAdapterCallback<Note>(this) {
            @Override
            public int compare(Note o1, Note o2) {


                if (o1 == null || o2 == null) {
                    return 0;
                }

                // An equal id makes SortedList treat the pair as the same slot, whatever their
                // dates are.
                if (o1.noteId == o2.noteId)
                    return 0;

                if (o1.isCompleted == false && o2.isCompleted == true)
                    return -1;

                if (o1.isCompleted == true && o2.isCompleted == false)
                    return 1;

                if (o1.isCompleted == false && o2.isCompleted == false) {

                    // Undated open notes sort ahead of dated ones, because a null offset on o1
                    // alone returns -1.
                    if (o1.eventDateTimeOffset != null && o2.eventDateTimeOffset == null)
                        return 1;
                    else if (o1.eventDateTimeOffset == null && o2.eventDateTimeOffset != null)
                        return -1;
                    else if (o1.eventDateTimeOffset != null && o2.eventDateTimeOffset != null) {
                        if (o1.eventDateTimeOffset.before(o2.eventDateTimeOffset))
                            return -1;
                        else if (o1.eventDateTimeOffset.after(o2.eventDateTimeOffset))
                            return 1;
                    }


                }

                // Reached by completed pairs and by open pairs with equal or missing event dates;
                // a later modification sorts earlier.
                if (o1.modifiedDateTime != null && o2.modifiedDateTime != null) {
                    if (o1.modifiedDateTime.before(o2.modifiedDateTime))
                        return 1;
                    else if (o1.modifiedDateTime.after(o2.modifiedDateTime))
                        return -1;
                }
                return 0;
            }

            @Override
            public boolean areContentsTheSame(Note oldItem, Note newItem) {
                // Only the modification timestamp decides whether a row is rebound, so edits that
                // leave it unchanged are not redrawn.
                return oldItem.modifiedDateTime.equals(newItem.modifiedDateTime);
            }

            @Override
            public boolean areItemsTheSame(Note item1, Note item2) {
                return (item1.noteId == item2.noteId);
            }
        });

        // Same ordering as mDataList except for the missing noteId shortcut. Because every entry
        // here is completed, it reduces to newest modifiedDateTime first.
        mCompletedList = new SortedList<Note>(Note.class, new SortedListAdapterCallback<Note>(this) {
            @Override
            public int compare(Note o1, Note o2) {


                if (o1 == null || o2 == null) {
                    return 0;
                }

                if (o1.isCompleted == false && o2.isCompleted == true)
                    return -1;

                if (o1.isCompleted == true && o2.isCompleted == false)
                    return 1;

                if (o1.isCompleted == false && o2.isCompleted == false) {

                    if (o1.eventDateTimeOffset != null && o2.eventDateTimeOffset == null)
                        return 1;
                    else if (o1.eventDateTimeOffset == null && o2.eventDateTimeOffset != null)
                        return -1;
                    else if (o1.eventDateTimeOffset != null && o2.eventDateTimeOffset != null) {
                        if (o1.eventDateTimeOffset.before(o2.eventDateTimeOffset))
                            return -1;
                        else if (o1.eventDateTimeOffset.after(o2.eventDateTimeOffset))
                            return 1;
                    }


                }

                if (o1.modifiedDateTime != null && o2.modifiedDateTime != null) {
                    if (o1.modifiedDateTime.before(o2.modifiedDateTime))
                        return 1;
                    else if (o1.modifiedDateTime.after(o2.modifiedDateTime))
                        return -1;
                }

                return 0;
            }

            @Override
            public boolean areContentsTheSame(Note oldItem, Note newItem) {
                return oldItem.modifiedDateTime.equals(newItem.modifiedDateTime);
            }

            @Override
            public boolean areItemsTheSame(Note item1, Note item2) {
                return (item1.noteId == item2.noteId);
            }
        });
    }

    /**
     * If our device is displaying in high res, then we'll ask for a different set of image files.  It doesn't make sense
     * to ask for like 1080x1920 images and try to show them in a tiny LDPI ListView.  Therefore we'll ask for low res
     * on that small screen.
     * 160 is considered Medium DPI
     */
    public void InitializeImageDensitySettings(Context context) {
        // DENSITY_DEFAULT is 160. For example, a 240 dpi screen sets loadHiResImages, while a 160
        // dpi screen does not unless the size check below applies.
        screenDensity = context.getResources().getDisplayMetrics().densityDpi;

        if (screenDensity > DisplayMetrics.DENSITY_DEFAULT) {
            loadHiResImages = true;
        } else {
            loadHiResImages = false;
        }

        // Large screens get high-res images regardless of density. For example, a 160 dpi device
        // with a 6-inch screen still loads them.
        if (PetPartnerActivity.SCREEN_SIZE_INCHES > 5) {
            loadHiResImages = true;
        }

    }

    @Override
    public int getItemCount() {

        // Example: 3 open and 2 completed notes give 4 items when collapsed (open plus header) and
        // 6 when expanded. A shown header or footer each add one more.
        int itemCount = mDataList.size();

        if( mCompletedList.size() != 0 ){
            itemCount = (mShowComplete) ? itemCount + 1 + mCompletedList.size() : itemCount + 1; // complete todos header
        }

        if (!mHideHeader) itemCount++;
        if (!mHideFooter) itemCount++;

        return itemCount;
    }

    @Override
    // 0 is the header, 1 a note, 2 the footer and 3 the completed todos header.
    public int getItemViewType(int position) {
        // With only the footer shown, the last position is the footer. No completed header type is
        // produced in this layout.
        if (!mHideFooter && mHideHeader) return (position == getItemCount() - 1) ? 2 : 1;
        if (mHideHeader && mHideFooter) {

            if (!areThereCompletedTodos()) {
                return 1;
            } else {
                // The completed header sits right after the last open note. For example, with 3
                // open notes, position 3 is type 3.
                if (position == mDataList.size()) {
                    return 3;
                } else {
                    return 1;
                }
            }
        } else {
            // Once the header is shown, position 0 is the header and everything else is treated as
            // a note.
            return (position == 0) ? 0 : 1;
        }
    }

    /**
     * Return a Note object for the given position, and null for anything else (i.e. header/footer)
     */
    public Note get(int position) {

        // Mirrors getItemViewType: header and footer positions return null, so callers must only
        // pass note positions.
        if (mHideHeader && mHideFooter) { //true == don't show it

            if (!areThereCompletedTodos()) { // false (aka there are no completed todos)
                return mDataList.get(position);
            } else {
                if (position == mDataList.size()) {
                    return null;
                } else if (position < mDataList.size()) {
                    return mDataList.get(position);
                } else {
                    // Skips the open notes and the header row. For example, with 3 open notes,
                    // position 5 maps to completed index 1.
                    return mCompletedList.get(position - mDataList.size() - 1);
                }
            }
        } else if (!mHideHeader && mHideFooter) {
            return position == 0 ? null : mDataList.get(position - 1);
        } else {
            // With the footer shown, any position at or beyond the open count, such as the footer,
            // yields null.
            return position >= mDataList.size() ? null : mDataList.get(position);
        }
    }

    /**
     * Add a list of items
     */
    public void addAll(List<Note> notes) {
        try {
            // Clearing first makes addAll a full replacement of the open notes rather than a
            // merge.
            mDataList.clear();
            mDataList.beginBatchedUpdates();
            for( Note note : notes ){
                if( !note.isCompleted ){
                    mDataList.add( note );
                }
            }
            mDataList.endBatchedUpdates();

            mCompletedList.clear();
            mCompletedList.beginBatchedUpdates();
            for( Note note : notes ){

                // Recurring notes can feed the completed list even while open, through a
                // past-occurrence copy.
                if (note.repeatFrequency != Note.RepeatFrequency.None && note.eventDateTimeOffset != null) { // If event is recurring, and has an event date

                    if ( NoteUtil.doesRecurringToDoHaveAPastEvent( note ) ){
                        // if event date of todo is less than today
                        // then add a past iteration of the todo
                        Note tempNote = note.clone();
                        // Negating the id keeps the copy distinct from the open note for
                        // areItemsTheSame and getTodoIndex. For example, note 42 gets a past entry
                        // with id -42.
                        tempNote.noteId *= -1;
                        tempNote.isCompleted = true;
                        tempNote.eventDateTimeOffset = NoteUtil.calculatePreviousEventDateForRecurringNote( note.eventDateTimeOffset, note.repeatFrequency );

                        //update current item if it's in the list
                        int todoIndex = getTodoIndex( tempNote.noteId, mCompletedList );
                        // Looking up by the negated id keeps a second occurrence of the same id in
                        // the input from producing a duplicate row.
                        if( todoIndex > -1 ){ //if exists in the list update
                            mCompletedList.updateItemAt( todoIndex, tempNote );
                        }else{
                            mCompletedList.add( tempNote );
                        }
                    }
                }
                // A completed recurring note is added both as itself and, if it has a past event,
                // as its negated copy.
                if( note.isCompleted ){
                    mCompletedList.add( note );
                }
            }
            mCompletedList.endBatchedUpdates();
        }catch(Exception ex){
            // Failures are logged and reported rather than thrown, so the lists may be left partly
            // filled.
            PDLog.e(getClass(), ex.getMessage());
            PrinoTecAnalyticsTracker.logException("NotesAdapter - addAll", ex.getMessage());
        }
    }

    /**
     * Insert an item at its sorted position.
     */
    public int add(Note noteToAdd) {
        // Inserts into the open list only; the return value is the sorted index chosen by
        // SortedList.
        return mDataList.add(noteToAdd);
    }

    public boolean remove(Note noteToRemove) {
        return mDataList.remove(noteToRemove);
    }

    /**
     * Moves or updates the given note between the open and completed lists.
     */
    public void updateItem(Note updatedNote) {

        // Recurring notes are routed by whether a past occurrence exists; non-recurring notes are
        // routed only by isCompleted.
        if (updatedNote.repeatFrequency != Note.RepeatFrequency.None) { // If it is a recurring todo

            if ( NoteUtil.doesRecurringToDoHaveAPastEvent( updatedNote ) ) {

                // Add past event to completed todos
                Note pastEventTodo = updatedNote.clone();
                pastEventTodo.noteId *= -1;
                pastEventTodo.isCompleted = true;
                pastEventTodo.eventDateTimeOffset = NoteUtil.calculatePreviousEventDateForRecurringNote(updatedNote.eventDateTimeOffset, updatedNote.repeatFrequency);

                // Update/add current event to on top list
                int todoIndex = getTodoIndex(updatedNote.noteId, mDataList);
                if (todoIndex > -1) { //if exists in top of list update
                    mDataList.updateItemAt(todoIndex, updatedNote);
                } else {
                    mDataList.add(updatedNote);
                }

                // Add/update recurring past event in completed list
                int todoIndex2 = getTodoIndex(pastEventTodo.noteId, mCompletedList);
                if (todoIndex2 > -1) {
                    Note pastEvent = getTodoFromList(pastEventTodo.noteId, mCompletedList);
                    if( pastEventTodo == pastEvent ){
                        mCompletedList.removeItemAt(0);
                    }else{
                        mCompletedList.updateItemAt(todoIndex2, pastEventTodo);
                    }

                } else {
                    mCompletedList.add(pastEventTodo);
                }

            } else { // If recurring todo without a past event
                // A recurring note with no past event behaves like a plain to-do, moving between
                // lists as its completion state changes.
                if (updatedNote.isCompleted) { //If todo has been completed move it to completed list
                    int todoIndex = getTodoIndex(updatedNote.noteId, mDataList);
                    if (todoIndex > -1) { // If exists on top list then remove and add to bottom list
                        mDataList.removeItemAt(todoIndex);
                        mCompletedList.add(updatedNote);
                    } else {
                        // When the note is not found in the open list, it is expected to be in the
                        // completed list already.
                        int todoIndex2 = getTodoIndex(updatedNote.noteId, mCompletedList);
                        mCompletedList.updateItemAt(todoIndex2, updatedNote);
                    }
                } else {
                    int todoIndex = getTodoIndex(updatedNote.noteId, mDataList);
                    if (todoIndex > -1) {
                        mDataList.updateItemAt(todoIndex, updatedNote);
                    } else { // If exists on bottom list then remove and add to top list
                        int todoIndex2 = getTodoIndex(updatedNote.noteId, mCompletedList);
                        mCompletedList.removeItemAt(todoIndex2);
                        mDataList.add(updatedNote);
                    }

                    // Reopening removes any leftover past-occurrence row for this note, found
                    // under its negated id.
                    int todoIndex3 = getTodoIndex(updatedNote.noteId * -1, mCompletedList); // check for past recurring event todo
                    if (todoIndex3 > -1) {
                        mCompletedList.removeItemAt(todoIndex3);
                    }
                }
            }

        }else { // If todo is not recurring
            // Completing a note removes it from the open list and re-sorts it into the completed
            // list; otherwise it is updated where it already is.
            if (updatedNote.isCompleted) { //If todo has been completed move it to completed list
                int todoIndex = getTodoIndex(updatedNote.noteId, mDataList);
                if (todoIndex > -1) { // If exists on top list then remove and add to bottom list
                    mDataList.removeItemAt(todoIndex);
                    mCompletedList.add(updatedNote);
                } else {
                    int todoIndex2 = getTodoIndex(updatedNote.noteId, mCompletedList);
                    mCompletedList.updateItemAt(todoIndex2, updatedNote);
                }
            } else {
                // Reopening a completed note moves it back to the open list; otherwise it is
                // updated in place, so it is expected to exist there.
                int todoIndex = getTodoIndex(updatedNote.noteId, mCompletedList);
                if (todoIndex > -1) {
                    mCompletedList.removeItemAt(todoIndex);
                    mDataList.add(updatedNote);
                } else {
                    int todoIndex2 = getTodoIndex(updatedNote.noteId, mDataList);
                    mDataList.updateItemAt(todoIndex2, updatedNote);
                }
            }
        }

    }

    public void ListRefreshComplete() {
        ListRefreshComplete(true);
    }

    public void ListRefreshComplete(boolean success) {
        // Cleared first, so a failed refresh does not block the next StartListRefresh.
        isLoading = false;

        // The alert is raised only while a host is alive: either the fragment still has an
        // activity, or the activity is not finishing.
        if (mFragment != null && mFragment.getActivity() != null) {
            if (success == false) {
                PrinoTecAnalyticsTracker.logException("NotesAdapter - ListRefreshComplete", "Problem communicating with server");
                communicationAlert(mFragment);
            }
        } else if (mActivity != null && !mActivity.isFinishing()) {
            if (success == false) {
                PrinoTecAnalyticsTracker.logException("NotesAdapter - ListRefreshComplete", "Problem communicating with server");
                communicationAlert(mFragment);
            }
        }

    }

    public boolean StartListRefresh() {

        // Returns false while a refresh is in flight, so callers should only start a request on
        // true.
        if (isLoading) {
            return false;
        }

        isLoading = true;
        return true;
    }

    public void setHideFooter(boolean hideFooter) {
        mHideFooter = hideFooter;
        // The item count changes with the footer flag, so every position is rebound.
        notifyDataSetChanged();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View layoutView = null;

        switch (viewType) {

            // Type 2 is the footer and type 3 the completed header. Types 0 and 1 both fall to the
            // default note layout.
            case 2:
                layoutView = mLayoutInflater.inflate(R.layout.view_notes_list_footer, parent, false);
                return new NotesFooterViewHolder(layoutView, mContext, mParentFragment);
            case 3:
                layoutView = mLayoutInflater.inflate(R.layout.completed_notes_header, parent, false);
                return new CompletedNotesHeaderViewHolder(layoutView, mContext);
            default:
                layoutView = mLayoutInflater.inflate(R.layout.viewholder_note, parent, false);
                return new NoteViewHolder(layoutView, mContext, mParentFragment, mFragment, mDataList, mCompletedList);

        }
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {


        // Header and footer rows need no data, so nothing is bound for types 0 and 2.
        if (getItemViewType(position) == 2 || getItemViewType(position) == 0) {

        } else if (getItemViewType(position) == 3) {

            CompletedNotesHeaderViewHolder headerHolder = (CompletedNotesHeaderViewHolder) holder;

        } else {

            // Get element from your dataset at this position
            // - replace the contents of the view with that element
            Note note = get(position);
            // The note bound here can come from either sorted list, through get.
            NoteViewHolder noteViewHolder = (NoteViewHolder) holder;

            noteViewHolder.bindTo(note);


        }
    }

    public Boolean areThereCompletedTodos() {
        if (mCompletedList.size() == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Linear scan by noteId over a sorted list, returning the current index or -1 when absent. The
     * count variable always equals i.
     */
    public int getTodoIndex(long todoId, SortedList<Note> recyclerView) {
        int count = 0;
        for (int i = 0; i < recyclerView.size(); i++) {
            Note listTodo = recyclerView.get(i);
            if (listTodo.noteId == todoId) {
                return count;
            }
            count++;
        }
        return -1;
    }

    /**
     * Same scan as getTodoIndex, but returns the stored instance, or null if no entry has that id.
     */
    public Note getTodoFromList(long todoId, SortedList<Note> recyclerView) {

        for (int i = 0; i < recyclerView.size(); i++) {
            Note listTodo = recyclerView.get(i);
            if (listTodo.noteId == todoId) {
                return listTodo;
            }
        }
        return null;
    }

    public void communicationAlert( GalmezoFragment fragment ){

        // Needs the fragment to still have an activity, so it is only called once
        // ListRefreshComplete has checked a host.
        AlertDialog.Builder builder = new AlertDialog.Builder( fragment.getActivity() );
        builder.setTitle( "Problem communicating with server" );
        builder.setMessage( "Please try refreshing again in a moment" );
        builder.setPositiveButton( "Ok", null);
        builder.show();
    }

    /**
     * Header for all the completed todos
     */
    public class CompletedNotesHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        View mRootView;
        private Context mContext = null;

        CompletedNotesHeaderViewHolder(View view, Context context) {
            super(view);

            mRootView = view;

            mContext = context;

            view.setClickable(true);
            // The whole header row is the tap target.
            view.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Flipping mShowComplete changes getItemCount and how get maps positions beyond the
            // header.
            mShowComplete = !mShowComplete;
            // rotate arrow
            if(!mShowComplete){ //Return arrow to original state
                rotateArrow(true);
            }else{
                rotateArrow(false);
            }

            // Every position is rebound, because completed rows appear or disappear below the
            // header.
            notifyDataSetChanged();
        }

        private void rotateArrow(boolean closed ){

            // The arrow points one way at 0 degrees when collapsed and is turned 180 degrees when
            // expanded. The rotation is applied at once.
            float rotation = (closed) ? 0 : 180;
            final ImageView imageView = (ImageView) mRootView.findViewById( R.id.expand_arrow_image );

            // Change alpha from fully visible to invisible
            Animation animation = new AlphaAnimation(1, 0);
            animation.setDuration(600);

            imageView.setRotation(rotation);
            imageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            },500);


        }

    }

}
