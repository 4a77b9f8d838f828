/*
 * Binds one to-do note to a list row and handles its taps: a tap opens the note editor, a long
 * press offers deletion, and the checkbox marks the note done or not done. bindTo must run first;
 * it stores the note in mNote and picks fillNotCompleted or fillCompleted, and those methods reset
 * every view and click listener on each bind because rows are reused. Both note lists are shared
 * with the parent fragment and only read here, to find positions, decide whether to draw the
 * separator line, and find the original of a completed copy. Changes go back through the parent
 * fragment's removeNote, updateNote and updateNoteMarkCompleted. The "do not ask again" choice for
 * recurring tasks is kept in shared preferences.
 */
package com.galmezo.petpartner.viewholders;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import com.galmezo.petpartner.DateTimeUtils;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.activities.EditNoteActivity;
import com.galmezo.petpartner.fragments.GalmezoFragment;
import com.galmezo.petpartner.fragments.ToDoFragmentActivity;
import com.galmezo.petpartner.models.Note;
import com.galmezo.petpartner.utilities.PrinoTecAnalyticsTracker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NoteViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnLongClickListener
{
    /**
     * Context used for analytics strings, dialogs, inflating the checkbox view and building editor
     * intents.
     */
    private Context mContext;
    /**
     * Receives every removal or completion change and supplies colors, resources and the hosting
     * activity.
     */
    private ToDoFragmentActivity.ToDoListFragment mParentFragment;
    /**
     * Starts the editor for result with request code 2, so the result goes to this fragment rather
     * than the parent list fragment.
     */
    private GalmezoFragment mFragment = null;
    TextView mTxtSubject;
    TextView mTxtNextDue;
    TextView mTxtRepeatFreq;
    TextView mTxtPetName;
    TextView mTxtLastUpdated;
    CheckBox mCheckBoxIsCompleted;
    ImageView mImageViewRepeats;
    View mNoteSeparatorLine;
    /**
     * The note shown in this row: null until the first bindTo, and replaced on every bind. The
     * click handlers read this field rather than a captured value, so they always act on the
     * current note.
     */
    Note mNote;
    /**
     * Uses a fixed US locale, so day and month names stay English on any device. The month
     * abbreviation is followed by a literal period, which reformatMay later removes for May.
     */
    private SimpleDateFormat mDateFormatter;
    /**
     * Open notes in display order; indexOf gives the position sent to the editor and tells whether
     * this row is the last one.
     */
    private SortedList<Note> mDataList;
    /**
     * Completed notes, read only to decide whether a separator line is drawn under this row.
     */
    private SortedList<Note> mCompletedList;

    // the container fragment starts the edit activity for result
    public NoteViewHolder(View itemView,
                          Context context,
                          ToDoFragmentActivity.ToDoListFragment parentFragment,
                          GalmezoFragment containerFragment,
                          SortedList<Note> noteDataList,
                          SortedList<Note> completedNotes)

    {
        // View lookups happen once per holder and are reused across binds; only their contents
        // change in the fill methods.
        super(itemView);
        mContext = context;
        mParentFragment = parentFragment;
        mFragment = containerFragment;
        mDataList = noteDataList;
        mCompletedList = completedNotes;
        mDateFormatter = new SimpleDateFormat("E, MMM. dd, yyyy @ h:mm a", Locale.US);

        itemView.setClickable(true);
        itemView.setOnClickListener(this);

        itemView.setLongClickable(true);
        itemView.setOnLongClickListener(this);

        mTxtSubject = (TextView) itemView.findViewById(R.id.txt_subject);
        mTxtNextDue = (TextView) itemView.findViewById(R.id.txt_nextdue);
        mTxtRepeatFreq = (TextView) itemView.findViewById(R.id.txt_repeat);
        mTxtPetName = (TextView) itemView.findViewById(R.id.txt_petname);
        mTxtLastUpdated = (TextView) itemView.findViewById(R.id.txt_modified);
        mCheckBoxIsCompleted = (CheckBox) itemView.findViewById(R.id.chk_completed);
        mImageViewRepeats = (ImageView) itemView.findViewById(R.id.img_repeating);
        mNoteSeparatorLine = itemView.findViewById(R.id.note_underline);
    }


    /**
     * Returns false only when no note is bound, so the long press is left unconsumed; every other
     * path consumes it, even when no dialog is shown.
     */
    @Override
    public boolean onLongClick(View view) {
        if (mNote == null)
            return false;

        // Uses the checkbox's current state, not the note's isCompleted flag. A checked recurring
        // note with a due date only logs an analytics event and gets no dialog.
        if (this.mCheckBoxIsCompleted.isChecked() &&
                this.mNote.repeatFrequency != Note.RepeatFrequency.None &&
                this.mNote.eventDateTimeOffset != null) {
            // Do not delete a completed, repeating note
            PrinoTecAnalyticsTracker.send(mContext, mContext.getString(R.string.analyt_category_taskmngr),
                    mContext.getString(R.string.analyt_action_recurring_completion_delete_fail), String.valueOf(mNote.noteId));
        }
        else {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(mContext);
            // The subject is placed as is, so a null subject shows as "Delete null?".
            builder.setMessage("Delete " + mNote.subject + "?");
            builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PrinoTecAnalyticsTracker.send(mContext, mContext.getString(R.string.analyt_category_taskmngr),
                            mContext.getString(R.string.analyt_action_delete), String.valueOf(mNote.noteId));
                    // The parent fragment owns removal from the lists and storage; this holder
                    // only asks for it.
                    mParentFragment.removeNote(mNote);
                    dialog.dismiss();
                }
            });

            // Cancel changes nothing except recording an analytics event.
            builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PrinoTecAnalyticsTracker.send(mContext, mContext.getString(R.string.analyt_category_taskmngr),
                            mContext.getString(R.string.analyt_action_cancel_delete), String.valueOf(mNote.noteId));
                    dialog.dismiss();

                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();

        }
        return true;
    }

    /**
     * The editor is given the animal id and the note id, plus the list position when the note is
     * found in mDataList; indexOf returns -1 otherwise, and the extra is left out.
     */
    @Override
    public void onClick(View v) {
        // open the clicked note in the editor
        Intent intent;
        if (mNote != null) {
            // Only a note that is both completed and recurring takes the else branch; every other
            // note opens with its real id.
            if (!(mNote.isCompleted && mNote.repeatFrequency != Note.RepeatFrequency.None)) {
                PrinoTecAnalyticsTracker.send(mContext, mContext.getString(R.string.analyt_category_taskmngr), mContext.getString(R.string.analyt_action_launch_edit), String.valueOf(mNote.noteId));
                intent = new Intent(mContext, EditNoteActivity.class);
                intent.putExtra("animalId", mNote.animal.animalId);
                intent.putExtra("noteId", mNote.noteId);
                int pos = mDataList.indexOf(mNote);
                if (pos > -1)
                    intent.putExtra("editedPosition", pos);
                mFragment.startActivityForResult(intent, 2);
            }
            else {
                PrinoTecAnalyticsTracker.send(mContext, mContext.getString(R.string.analyt_category_taskmngr), mContext.getString(R.string.analyt_action_launch_new), String.valueOf(mNote.noteId));
                intent = new Intent(mContext, EditNoteActivity.class);
                intent.putExtra("animalId", mNote.animal.animalId);
                // The id is negated, so note 42 is sent as -42. The checkbox handler in
                // fillCompleted reads a negative id the same way, as a completed copy whose
                // positive id points at the open original.
                intent.putExtra("noteId", mNote.noteId * -1);
                int pos = mDataList.indexOf(mNote);
                if (pos > -1)
                    intent.putExtra("editedPosition", pos);
                mFragment.startActivityForResult(intent, 2);
            }
        }
    }

    /**
     * Every later click depends on this call, since a null note makes each handler do nothing.
     * When the note is null the views keep whatever the previous note left in them.
     */
    public void bindTo(Note note ) {
        // Add data to the views, below
        mNote = note;

        if (mNote == null)
            return;

        // A note without an animal shows an empty pet name instead of the last bound one.
        if (mNote.animal != null)
            mTxtPetName.setText(mNote.animal.firstName);
        else
            mTxtPetName.setText("");


        if (!mNote.isCompleted) {
            fillNotCompleted(note, mDateFormatter);
        } else {
            fillCompleted(note, mDateFormatter);
        }

    }

    /**
     * Public and also sets mNote itself, so it can be called without bindTo. It hides the
     * "Updated" line that completed rows show.
     */
    public void fillNotCompleted(Note note, DateFormat formatter) {
        mTxtLastUpdated.setVisibility(View.GONE);
        mNote = note;

        if (note.eventDateTimeOffset != null) {
            mTxtSubject.setText(note.subject);
            mTxtNextDue.setVisibility(View.VISIBLE);
            mTxtNextDue.setTypeface(null, Typeface.NORMAL);

            // check for today and late
            if (note.eventDateTimeOffset.before(new Date()) && !note.isCompleted) {
                int color = mParentFragment.getResources().getColor(R.color.location_text_red);
                mTxtNextDue.setTextColor(color);
                mTxtNextDue.setTextColor(color);
                mTxtNextDue.setTypeface(null, Typeface.BOLD);
            } else if (note.eventDateTimeOffset.after(new Date()) && DateTimeUtils.isToday(note.eventDateTimeOffset) && !note.isCompleted) {
                // due today
                int color = mParentFragment.getResources().getColor(R.color.main_blue_text);
                mTxtNextDue.setTextColor(color);
                mTxtNextDue.setTypeface(null, Typeface.BOLD);
            } else {
                int color = mParentFragment.getResources().getColor(R.color.secondary_text);
                mTxtNextDue.setTextColor(color);
                mTxtNextDue.setTextColor(color);
                mTxtNextDue.setTypeface(null, Typeface.NORMAL);
            }

            // The text reads "Due: " plus the formatted time, and reformatMay turns "May." into
            // "May".
            mTxtNextDue.setText(reformatMay("Due: " + formatter.format(note.eventDateTimeOffset)));
            // Open rows use the active repeat icon; completed rows set the inactive one, so it
            // must be set again on each bind.
            mImageViewRepeats.setImageResource(R.drawable.repeats_circle);
            if (note.repeatFrequency != Note.RepeatFrequency.None) {
                mTxtRepeatFreq.setText("Repeats: " + Note.StringForRepeatFrequency(note.repeatFrequency));

                // reevaluate on each bind since views are recycled
                mTxtRepeatFreq.setVisibility(View.VISIBLE);
                mImageViewRepeats.setVisibility(View.VISIBLE);
            } else {
                mTxtRepeatFreq.setText("");
                mTxtRepeatFreq.setVisibility(View.GONE);
                mImageViewRepeats.setVisibility(View.GONE);
            }
        } else {// no due date
            mTxtSubject.setText(mNote.subject);
            mTxtNextDue.setVisibility(View.GONE);
            mTxtRepeatFreq.setText("");
            mTxtRepeatFreq.setVisibility(View.GONE);
            mImageViewRepeats.setVisibility(View.GONE);
        }

        int color = mParentFragment.getResources().getColor(R.color.main_blue_text);
        mTxtSubject.setTextColor(color);
        mTxtSubject.setTypeface(null, Typeface.NORMAL);

        // reset the listener in case the view is recycled
        itemView.findViewById(R.id.note_checkbox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheckBoxIsCompleted.performClick();
            }
        });

        // write line if not last note
        if (mCompletedList.size() == 0 && mDataList.indexOf(mNote) == mDataList.size() - 1)
            mNoteSeparatorLine.setAlpha(0.0f);
        else
            mNoteSeparatorLine.setAlpha(1.0f);

        mCheckBoxIsCompleted.setBackgroundResource(R.drawable.checkbox_image);
        // setChecked does not fire the click listener, so restoring the state during a bind sends
        // no update.
        mCheckBoxIsCompleted.setChecked(mNote.isCompleted);
        // A CheckBox toggles before its click listener runs, so isChecked() here is the state the
        // user just chose.
        mCheckBoxIsCompleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // if item is checked, then repeating, then prompt, else just update
                if (mCheckBoxIsCompleted.isChecked() &&
                        mNote.repeatFrequency != Note.RepeatFrequency.None &&
                        mNote.eventDateTimeOffset != null) {
                    // hide the keyboard, then check whether "Do not ask me again" was selected
                    InputMethodManager imm = (InputMethodManager) mParentFragment.getActivity().
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden before a dialog may appear over the list.
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                    // A false result means the user has not chosen "do not ask again", so the
                    // confirmation dialog is shown.
                    if (!showNoteAlertDialog()) {
                        View checkBoxView = View.inflate(mContext, R.layout.task_alert_checkbox, null);
                        CheckBox checkBox = (CheckBox) checkBoxView.findViewById(androidx.appcompat.R.id.checkbox);
                        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                // Each toggle is saved at once, so the choice stays saved even if
                                // the user then answers "Not yet".
                                saveNoteAlertDialogShowSelection(isChecked);
                            }
                        });
                        checkBox.setText("Do not ask me again");


                        AlertDialog.Builder builder = new AlertDialog.Builder(mParentFragment.getActivity());
                        builder.setTitle("Completed?");
                        // Reads the animal's first name directly, unlike bindTo, which checks that
                        // the animal is not null.
                        builder.setMessage(String.format("Did you finish %s for %s? (This recurring task will show the next due date when completed.)", mNote.subject, mNote.animal.firstName));
                        builder.setView(checkBoxView);
                        // Not cancelable, so the user must answer. This keeps the box from staying
                        // checked without the note being updated.
                        builder.setCancelable(false);
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The box is still checked here, so the note is sent as completed.
                                mParentFragment.updateNoteMarkCompleted(mNote, mCheckBoxIsCompleted.isChecked());
                                dialog.dismiss();

                            }
                        });

                        builder.setNeutralButton("Not yet", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Unchecks the box without telling the parent fragment, so the
                                // note stays open.
                                mCheckBoxIsCompleted.setChecked(false);
                                dialog.dismiss();
                            }
                        });
                        AlertDialog dialogView = builder.create();
                        dialogView.show();
                    } else
                        mParentFragment.updateNoteMarkCompleted(mNote, mCheckBoxIsCompleted.isChecked());// user chose not to be asked again

                }
                else{ // not a checked repeating event
                    mParentFragment.updateNoteMarkCompleted(mNote, mCheckBoxIsCompleted.isChecked());

                }
            }
        });

    } // end fill not completed

    /**
     * Public and sets mNote. It shows the "Updated" time from modifiedDateTime, which must not be
     * null or the formatter throws.
     */
    public void fillCompleted(Note note, DateFormat formatter) {
        mNote = note;
        mTxtLastUpdated.setVisibility(View.VISIBLE);
        mTxtLastUpdated.setText(reformatMay("Updated: " + formatter.format(note.modifiedDateTime)));

        if (note.eventDateTimeOffset != null) {
            mTxtSubject.setText(note.subject);
            mTxtNextDue.setVisibility(View.VISIBLE);

            // check for late
            if (note.eventDateTimeOffset.before(new Date()) && !note.isCompleted) {
                int color = mParentFragment.getResources().getColor(R.color.location_text_red);
                mTxtNextDue.setTextColor(color);

            } else {
                int color = mParentFragment.getResources().getColor(R.color.secondary_text);
                mTxtNextDue.setTextColor(color);
            }

            mTxtNextDue.setText(reformatMay("Due: " + mDateFormatter.format(note.eventDateTimeOffset)));
            mImageViewRepeats.setImageResource(R.drawable.inactive_repeats_circle);
            if (note.repeatFrequency != Note.RepeatFrequency.None) {
                mTxtRepeatFreq.setText("Repeats: " + Note.StringForRepeatFrequency(note.repeatFrequency));
                // reevaluate on each bind since views are recycled
                mTxtRepeatFreq.setVisibility(View.VISIBLE);
                mImageViewRepeats.setVisibility(View.VISIBLE);
            } else {
                mTxtRepeatFreq.setText("");
                mTxtRepeatFreq.setVisibility(View.GONE);
                mImageViewRepeats.setVisibility(View.GONE);
            }
        } else {// no due date
            mTxtSubject.setText(note.subject);
            mTxtNextDue.setVisibility(View.GONE);
            mTxtRepeatFreq.setText("");
            mTxtRepeatFreq.setVisibility(View.GONE);
            mImageViewRepeats.setVisibility(View.GONE);
        }

        // The subject and due line are reset to normal weight because the recycled view may have
        // been bold from an open note.
        int color = mParentFragment.getResources().getColor(R.color.secondary_text);
        mTxtSubject.setTextColor(color);
        mTxtSubject.setTypeface(null, Typeface.NORMAL);
        mTxtNextDue.setTypeface(null, Typeface.NORMAL);

        // write line if not last note
        if (mCompletedList.indexOf(mNote) == mCompletedList.size() - 1)
            mNoteSeparatorLine.setAlpha(0.0f);
        else
            mNoteSeparatorLine.setAlpha(1.0f);

        // reset the listener in case the view is recycled
        itemView.findViewById(R.id.note_checkbox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheckBoxIsCompleted.performClick();
            }
        });
        // Completed rows use the checked-style background; open rows set the plain one, so each
        // bind replaces it.
        mCheckBoxIsCompleted.setBackgroundResource(R.drawable.checked_checkbox_image);
        mCheckBoxIsCompleted.setChecked(mNote.isCompleted);

        mCheckBoxIsCompleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping a completed row normally unchecks it, so this branch runs only when the
                // box ends up checked, for example after setChecked was called outside a bind.
                if (mCheckBoxIsCompleted.isChecked() &&
                        mNote.repeatFrequency != Note.RepeatFrequency.None &&
                        mNote.eventDateTimeOffset != null) {
                    // hide the keyboard, then check whether "Do not ask me again" was selected
                    InputMethodManager imm = (InputMethodManager) mParentFragment.getActivity().
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                    if (!showNoteAlertDialog()) {
                        View checkBoxView = View.inflate(mContext, R.layout.task_alert_checkbox, null);
                        CheckBox checkBox = (CheckBox) checkBoxView.findViewById(androidx.appcompat.R.id.checkbox);
                        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                saveNoteAlertDialogShowSelection(isChecked);
                            }
                        });
                        checkBox.setText("Do not ask me again");


                        AlertDialog.Builder builder = new AlertDialog.Builder(mParentFragment.getActivity());
                        builder.setTitle("Completed?");
                        builder.setMessage(String.format("Did you finish %s for %s? (This recurring task will show the next due date when completed.)", mNote.subject, mNote.animal.firstName));
                        builder.setView(checkBoxView);
                        builder.setCancelable(false);
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Here the dialog is dismissed before the update, the reverse of
                                // fillNotCompleted's order.
                                dialog.dismiss();
                                mParentFragment.updateNoteMarkCompleted(mNote, mCheckBoxIsCompleted.isChecked());

                            }
                        });

                        builder.setNeutralButton("Not yet", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                mCheckBoxIsCompleted.setChecked(false);
                            }
                        });
                        AlertDialog dialogView = builder.create();
                        dialogView.show();
                    } else
                        mParentFragment.updateNoteMarkCompleted(mNote, mCheckBoxIsCompleted.isChecked());// user chose not to be asked again
                }
                else {
                    // Unchecking a normal completed note reopens it through
                    // updateNoteMarkCompleted. A negative id takes a separate path through the
                    // open list.
                    if (mNote.noteId < 0) {
                        Note tempNote = new Note();
                        long nNoteId = mNote.noteId * -1;

                        // a negative id marks a completed copy: look up the original to-do
                        // in the data list by its positive id and update it
                        tempNote = getTodoFromList(nNoteId, mDataList);
                        if (tempNote == null) {
                            // The original is not in the open list, so the box keeps its state.
                            mCheckBoxIsCompleted.setChecked(mNote.isCompleted);
                            return;
                        }
                        // The open original takes the copy's due date before the update is sent,
                        // so the change carries the copy's schedule.
                        tempNote.eventDateTimeOffset = mNote.eventDateTimeOffset;
                        mParentFragment.updateNote(tempNote, mCheckBoxIsCompleted.isChecked());

                    } else {
                        mParentFragment.updateNoteMarkCompleted(mNote, mCheckBoxIsCompleted.isChecked()); //normal update
                    }
                }
            }
        });// end listener
    }

    /**
     * Linear scan that returns the first note with the given id, or null when none matches or the
     * list is empty. The raw list's items are cast to Note.
     */
    public Note getTodoFromList(long noteID, SortedList sortedNoteList) {
        // original note ID

        for (int i = 0; i < sortedNoteList.size(); i++) {
            Note thisnote = (Note) sortedNoteList.get(i);

            if (thisnote.noteId == noteID)
                return thisnote;

        }

        return null;
    }

    /**
     * Returns the saved "do not ask again" choice, or false when none has been saved. So true
     * means the recurring-task confirmation is skipped.
     */
    public boolean showNoteAlertDialog()
    {
        SharedPreferences sharedPref = mParentFragment.getActivity().getSharedPreferences("GALMEZO_PREFERENCES", 0);
        return sharedPref.getBoolean("NOTE_DIALOG", false);

    }

    /**
     * Writes to the same private preferences file and key that showNoteAlertDialog reads. commit
     * writes at once instead of in the background.
     */
    public void saveNoteAlertDialogShowSelection(boolean selection)
    {
        SharedPreferences sharedPref = mParentFragment.getActivity().getSharedPreferences("GALMEZO_PREFERENCES", 0);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("NOTE_DIALOG", selection);
        editor.commit();
    }

    /**
     * Example: "Due: Thu, May. 05" becomes "Due: Thu, May 05". Other month abbreviations keep
     * their period.
     */
    public String reformatMay(String dateString)
    {
        dateString = dateString.replaceAll("May.","May");

        return dateString;
    }


}
