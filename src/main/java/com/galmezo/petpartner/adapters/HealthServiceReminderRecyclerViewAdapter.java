/*
 * Shows health-service reminders, each with its description, due date, place and a compliance
 * status based on how many whole days lie between now and the reminder's eventDateTime.
 * onBindViewHolder computes that day count and first resets the icon and date colour the holder
 * may carry from an earlier row. It then picks one of five bands that set the status text, colour
 * strip, icon and, in two of them, the date colour. Tapping a row hands the reminder currently
 * bound to the holder to the fragment's interaction listener.
 */
package com.galmezo.petpartner.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.fragments.HealthServiceReminderFragment;
import com.galmezo.petpartner.models.Reminder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class HealthServiceReminderRecyclerViewAdapter extends RecyclerView.Adapter<HealthServiceReminderRecyclerViewAdapter.ViewHolder> {

    private Context mContext;
    private final ArrayList<Reminder> mValues;
    private final HealthServiceReminderFragment.OnHealthServiceReminderListInteractionListener mListener;
    /**
     * Built once with the device's default locale when the adapter is constructed.
     */
    private SimpleDateFormat dateFormat;

    public HealthServiceReminderRecyclerViewAdapter(Context context, ArrayList<Reminder> items, HealthServiceReminderFragment.OnHealthServiceReminderListInteractionListener listener) {
        mContext = context;
        mValues = items;
        mListener = listener;
        dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_health_service_reminder, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final Reminder reminder = mValues.get(position);
        // A null entry returns before any view is set, so the holder keeps whatever it last
        // showed.
        if (reminder == null) return;

        holder.mItem = reminder;
        holder.mReminderName.setText(reminder.description);
        holder.mReminderDate.setText(dateFormat.format(reminder.eventDateTime));
        holder.mReminderPlaceText.setText((reminder.place != null) ? reminder.place.name : "No place found");

        Drawable warningDrawable = mContext.getResources().getDrawable(R.drawable.ic_warning_24dp);
        Drawable expiredDrawable = mContext.getResources().getDrawable(R.drawable.ic_event_busy_24dp);

        // A positive msDiff means the event is in the past. TimeUnit conversion truncates toward
        // zero, so an event 36 hours ahead gives -1.5 days, reported as -1 and shown as Imminent,
        // and anything less than a full day ahead gives 0.
        long msDiff = new Date().getTime() - reminder.eventDateTime.getTime();
        long daysDiff = TimeUnit.DAYS.convert(msDiff, TimeUnit.MILLISECONDS);
        // This reset comes before the bands because only some branches set an icon or date colour;
        // In Compliance sets neither, so a recycled holder would otherwise keep the previous row's
        // warning icon or red date.
        holder.mReminderStatusImage.setImageDrawable(null);
        holder.mReminderDate.setTextColor(holder.mDefaultDateColors);
        // Worked bands: 20 days ahead gives -20 and is In Compliance. Since -15 is taken here,
        // Upcoming covers -14 to -8 (for example 10 days ahead), Imminent covers -7 to -1, Past
        // Due covers 0 to 28, and 29 or more days late falls through to Expired.
        if (daysDiff <= -15) { // >2 weeks before due date: in compliance
            holder.mReminderStatusText.setText("In Compliance");
            holder.mReminderStatusColor.setBackgroundColor(mContext.getResources().getColor(R.color.Emerald));
        }
        else if ( daysDiff >= -15 && daysDiff < -7 ) { // 1-2 weeks before due date:
            holder.mReminderStatusText.setText("Upcoming");
            holder.mReminderStatusColor.setBackgroundColor(mContext.getResources().getColor(R.color.MistyRose));
            holder.mReminderStatusImage.setImageDrawable(warningDrawable);
        }
        else if ( daysDiff >= -7 && daysDiff < 0 ) { // 1-7 days before due date:
            holder.mReminderStatusText.setText("Imminent");
            holder.mReminderStatusColor.setBackgroundColor(mContext.getResources().getColor(R.color.Goldenrod));
            holder.mReminderStatusImage.setImageDrawable(warningDrawable);
        }
        else if ( daysDiff >= 0 && daysDiff < 29 ) { // up to 28 days late:
            holder.mReminderStatusText.setText("Past Due");
            holder.mReminderStatusColor.setBackgroundColor(mContext.getResources().getColor(R.color.OrangeRed));
            holder.mReminderDate.setTextColor(mContext.getResources().getColor(R.color.OrangeRed));
            holder.mReminderStatusImage.setImageDrawable(warningDrawable);
        }
        else  { // more than 28 days late:
            holder.mReminderStatusText.setText("Expired");
            holder.mReminderStatusColor.setBackgroundColor(mContext.getResources().getColor(R.color.Sienna));
            holder.mReminderDate.setTextColor(mContext.getResources().getColor(R.color.Sienna));
            holder.mReminderStatusImage.setImageDrawable(expiredDrawable);
        }


        // A fresh listener is attached on each bind and reads holder.mItem at click time, so it
        // reports the reminder the holder shows now; when no listener was given, a tap does
        // nothing.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onHealthServiceReminderListInteraction(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final View mReminderStatusColor;
        public final TextView mReminderName;
        public final TextView mReminderDate;
        public final TextView mReminderPlaceText;
        public final TextView mReminderStatusText;
        public final ImageView mReminderStatusImage;
        public Reminder mItem;
        private final ColorStateList mDefaultDateColors;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mReminderStatusColor = (View) view.findViewById(R.id.view_reminder_status_color);
            mReminderName = (TextView) view.findViewById(R.id.txt_reminder_name);
            mReminderDate = (TextView) view.findViewById(R.id.txt_reminder_date);
            // Captured before any bind changes the date colour, so onBindViewHolder can restore
            // the layout's own colours on recycled rows.
            mDefaultDateColors = mReminderDate.getTextColors();
            mReminderPlaceText = (TextView) view.findViewById(R.id.txt_reminder_place_name);
            mReminderStatusText = (TextView) view.findViewById(R.id.txt_reminder_status_text);
            mReminderStatusImage = (ImageView) view.findViewById(R.id.iv_reminder_status_image);
        }

        @Override
        public String toString() {
            // Returns the base description followed by the displayed date text in single quotes.
            return super.toString() + " '" + mReminderDate.getText() + "'";
        }
    }
}
