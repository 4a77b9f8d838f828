/*
 * Shows in-app notifications in a RecyclerView, newest first, and turns taps on them into
 * navigation. The constructor installs a SortedList whose callback orders items by creation time
 * and passes every list change on to this adapter. onCreateViewHolder and onBindViewHolder then
 * build either a footer row or a notification row, and bindTo fills a notification row from its
 * data. Each row holder keeps the notification it last bound. Its click handler uses that
 * notification to choose a destination by notification type, and its long-click handler uses it to
 * ask the parent fragment to delete the notification.
 */
package com.galmezo.petpartner.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import com.galmezo.petpartner.DateTimeUtils;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.activities.EditPetsActivity;
import com.galmezo.petpartner.activities.PetPartnerActivity;
import com.galmezo.petpartner.activities.WebViewActivity;
import com.galmezo.petpartner.fragments.AppointmentsFragmentActivity;
import com.galmezo.petpartner.fragments.MessagesFragmentActivity;
import com.galmezo.petpartner.fragments.ProvidersFragmentActivity;
import com.galmezo.petpartner.models.Animal;
import com.galmezo.petpartner.models.InAppNotification;
import com.galmezo.petpartner.utilities.DeviceUtility;
import com.galmezo.petpartner.utilities.PrinoTecAnalyticsTracker;
import com.squareup.picasso.Picasso;

import java.util.Locale;

/**
 * {@link PetPartnerRecyclerViewAdapter} for InAppNotifications.
 *
 */
public class InAppNotificationRVAdapter extends PetPartnerRecyclerViewAdapter<InAppNotification>
{
    // ===========================================================
    // Fields
    // ===========================================================

    private MessagesFragmentActivity.NotificationsFragment mParentFragment = null;

    // ===========================================================
    // Constructors
    // ===========================================================
    public InAppNotificationRVAdapter(Context context,
                                      MessagesFragmentActivity.NotificationsFragment fragment)
    {
        super(context, fragment, true, false);

        // Kept with its concrete fragment type so the long-press dialog can call
        // removeNotification on it.
        mParentFragment = fragment;

        // SortedListAdapterCallback forwards each insert, remove, move and change in the list to
        // this adapter's notify methods. Callers therefore only edit mDataList, and the rows
        // update to match.
        mDataList = new SortedList<InAppNotification>(InAppNotification.class,
                                                            new SortedListAdapterCallback<InAppNotification>(this)
        {
            @Override
            public int compare(InAppNotification lhs, InAppNotification rhs)
            {
                // Orders newest first. When lhs was created after rhs the result is -1, so lhs
                // sorts earlier. For example, a notification created at 10:05 against one created
                // at 09:30 gives -1, and the 10:05 one is shown above. Null items, or items with a
                // null creation time, compare as equal to whatever they meet.
                if (lhs != null && rhs != null)
                {
                    if (lhs.createDateTime != null && rhs.createDateTime != null)
                    {
                        if (lhs.createDateTime.after(rhs.createDateTime))
                        {
                            return -1;
                        }
                        else if (lhs.createDateTime.before(rhs.createDateTime))
                        {
                            return 1;
                        }

                        return 0;
                    }

                    return 0;
                }

                return 0;
            }

            @Override
            public boolean areContentsTheSame(InAppNotification oldItem, InAppNotification newItem)
            {
                // SortedList asks this only after areItemsTheSame is true. A row is rebound only
                // when the creation time differs, because no other field is compared.
                return ( oldItem.createDateTime.equals(newItem.createDateTime) );
            }

            @Override
            public boolean areItemsTheSame(InAppNotification oldItem, InAppNotification newItem)
            {
                // Identity is the notificationId. Adding a notification that compares equal and
                // has the same id replaces the existing row instead of inserting a second one.
                return (oldItem.notificationId == newItem.notificationId);
            }
        });
    }

    // ===========================================================
    // Methods from SuperClass
    // ===========================================================

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // View type 2 is the list footer
        if (viewType != 2)
        {
            // Every view type other than 2 gets a notification row. The view is inflated with
            // attachToRoot false because RecyclerView attaches it itself.
            View layoutView = mLayoutInflater.inflate(2131492999, parent, false);
            InAppNotificationViewHolder vh = new InAppNotificationViewHolder(layoutView);
            return vh;
        }
        else
        {
            // The footer holds no data, and onBindViewHolder returns early for it.
            View headerView = mLayoutInflater.inflate(2131492998, parent, false);
            FooterViewHolder vh = new FooterViewHolder(headerView);
            return vh;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Footer rows carry no notification. They are skipped before get() and before the cast
        // below, which would throw on a FooterViewHolder.
        int viewType = getItemViewType(position);
        if (viewType == 2)
        {
            return;
        }

        InAppNotification currentNotification = get(position);

        InAppNotificationViewHolder inAppNotificationViewHolder = (InAppNotificationViewHolder) holder;
        inAppNotificationViewHolder.bindTo(currentNotification);
    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================

    public class InAppNotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
    {
        /**
         * The row's views are looked up once in the constructor, so binding does not search the
         * view hierarchy each time a row scrolls into view.
         */
        TextView txtSubject;
        TextView txtMessage;
        TextView txtTimestamp;
        ImageView backgroundImage;
        ImageView attachedImage;
        /**
         * The notification last bound to this holder. It is null until bindTo runs and is replaced
         * each time the holder is reused for another row.
         */
        InAppNotification mNotification;

        InAppNotificationViewHolder(View itemView)
        {
            super(itemView);

            // The whole row responds to both taps and long presses, with this holder as the
            // listener for both.
            itemView.setClickable(true);
            itemView.setOnClickListener(this);

            itemView.setLongClickable(true);
            itemView.setOnLongClickListener(this);

            txtSubject = (TextView)itemView.findViewById(R.id.inAppNotificationSubject);
            txtMessage = (TextView)itemView.findViewById(R.id.inAppNotificationMessage);
            txtTimestamp = (TextView)itemView.findViewById(R.id.inAppNotificationTimestamp);

            backgroundImage = (ImageView)itemView.findViewById(R.id.notificationIconImage);
            attachedImage = (ImageView)itemView.findViewById(R.id.inAppNotificationImage);
        }

        @Override
        public boolean onLongClick(View v)
        {
            // Before bindTo has run there is nothing to delete, so returning false leaves the long
            // press unhandled.
            if (mNotification == null)
            {
                return false;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("Remove '" + mNotification.subject + "' message?");
            builder.setPositiveButton("Delete", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Removal is delegated to the parent fragment; this handler does not touch
                    // mDataList directly.
                    mParentFragment.removeNotification(mNotification);

                    dialog.dismiss();
                }
            });
            builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });

            AlertDialog opt = builder.create();
            opt.show();

            // Returning true consumes the long press, so the row's click handler does not also
            // fire.
            return true;
        }

        @Override
        public void onClick(View v)
        {
            if (mNotification == null)
            {
                return;
            }

            // Each tap on a bound row is reported to analytics before any navigation happens. The
            // string form of the notification type is sent as the last argument.
            PrinoTecAnalyticsTracker.send(mContext,
                    mContext.getString(2131689727),
                    mContext.getString(2131689726),
                    String.valueOf(mNotification.notificationType));

            // The first group of types opens the appointments screen, and LabPanel opens the pet's
            // lab results. Every other type falls through to the image, link or place handling in
            // the default case.
            switch (mNotification.notificationType)
            {
                case ReadyForPickup:
                case AppointmentConfirmed:
                case DaysBefore:
                case AppointmentReminder1:
                case AppointmentReminder2:
                case AppointmentRequestSent:
                case BusinessSuggestedAlternateDates:
                {
                    Intent nextActivity = new Intent(mContext, AppointmentsFragmentActivity.class);
                    // The appointmentId extra is added only when the notification carries an
                    // appointment; otherwise the activity is started with no extra. Request code 1
                    // routes the result back to the fragment.
                    if (mNotification.appointment != null)
                    {
                        nextActivity.putExtra("appointmentId", mNotification.appointment.appointmentId);
                    }
                    mFragment.startActivityForResult(nextActivity, 1);
                    break;
                }
                case LabPanel:
                {
                    // A LabPanel notification without an animal does nothing on tap.
                    if (mNotification.animal != null)
                    {
                        // The static database helper can be null. If the context is a
                        // PetPartnerActivity, that activity is asked to rebuild the helper before
                        // the lookup below.
                        if (PetPartnerActivity.mDatabaseHelper == null && mContext instanceof PetPartnerActivity)
                        {
                            PetPartnerActivity mPrinoTecActivity = (PetPartnerActivity) mContext;
                            mPrinoTecActivity.refreshDatabaseHelper();
                        }

                        // If the helper is still null, the cache step is skipped, but the lab
                        // results screen is opened anyway.
                        if (PetPartnerActivity.mDatabaseHelper != null)
                        {
                            Animal animal = (Animal) PetPartnerActivity.mDatabaseHelper.fetchObjectById(new Animal(),
                                    mNotification.animal.animalId);
                            if (animal != null)
                            {
                                // The animal is loaded from the local database by id, and its
                                // additional data is written to the cache before EditPetsActivity
                                // starts. A missing animal only skips this step.
                                animal.saveAdditionalDataToCache(PetPartnerActivity.mDatabaseHelper, true);
                            }
                        }

                        Intent nextActivity = new Intent(mContext, EditPetsActivity.class);
                        nextActivity.putExtra("animalId", mNotification.animal.animalId);
                        nextActivity.putExtra("selectedOption", "LabResults");
                        mFragment.startActivity(nextActivity);
                    }
                    break;
                }
                default:
                {
                    // The default case checks these in order: a choice dialog when both a high-res
                    // image and a link exist, then the image alone, then the linked URL alone,
                    // then a place. A notification with none of these does nothing on tap.
                    if (mNotification.image != null &&
                            !TextUtils.isEmpty(mNotification.image.highResURL) &&
                            !TextUtils.isEmpty(mNotification.linkedURL))
                    {
                        // The option order matters: index 0 is the image and index 1 is the link,
                        // matching the which values handled below.
                        CharSequence[] options = { "Open Image", "Go to " + mNotification.linkedURL };
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setTitle("What would you like to do?");
                        builder.setItems(options, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // The 'which' argument contains the index position of the selected item
                                switch (which)
                                {
                                    case 0:
                                    {
                                        viewImage(mNotification.image.highResURL);
                                        break;
                                    }
                                    case 1:
                                    {
                                        viewWebLink(mNotification.linkedURL);
                                        break;
                                    }
                                }
                            }
                        });
                        builder.show();
                    }
                    else if (mNotification.image != null &&
                            !TextUtils.isEmpty(mNotification.image.highResURL))
                    {
                        viewImage(mNotification.image.highResURL);
                    }
                    else if (!TextUtils.isEmpty(mNotification.linkedURL))
                    {
                        // Check if it is an image
                        if (mNotification.linkedURL.toLowerCase(Locale.US).endsWith(".jpg") ||
                                mNotification.linkedURL.toLowerCase(Locale.US).endsWith(".jpeg") ||
                                mNotification.linkedURL.toLowerCase(Locale.US).endsWith(".png"))
                        {
                            // The extension test lowercases the URL with Locale.US first. A link
                            // ending in photo.PNG or photo.JPeG is therefore opened as an image
                            // rather than in the browser. A link that has a query string after the
                            // extension fails the test and goes to the browser.
                            viewImage(mNotification.linkedURL);
                        }
                        else
                        {
                            viewWebLink(mNotification.linkedURL);
                        }
                    }
                    else if (mNotification.place != null &&
                            mNotification.place.placeId > 0)
                    {
                        // Only a place with a positive id opens the providers screen, and its
                        // result returns with request code 3.
                        Intent nextActivity = new Intent(mContext, ProvidersFragmentActivity.class);

                        nextActivity.putExtra("placeId", mNotification.place.placeId);
                        mFragment.startActivityForResult(nextActivity, 3);
                    }

                    break;
                }
            }
        }

        private void viewWebLink(String linkedURL)
        {
            // Hands the link to DeviceUtility to open outside the app, using the fragment's
            // context.
            DeviceUtility.startExternalBrowserForLink(mFragment.getContext(), linkedURL);
        }

        private void viewImage(String linkedURL)
        {
            // Asks the system for an app that can view an image at this URI. If none resolves, the
            // URL is shown in the app's own WebViewActivity instead, so a tap does not fail
            // silently for lack of a viewer.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(linkedURL), "image/*");

            if (intent.resolveActivity(mContext.getPackageManager()) != null)
            {
                mFragment.startActivity(intent);
            }
            else
            {
                // The fallback intent uses the application context and passes the address under
                // the URL extra.
                Intent webIntent = new Intent(mContext.getApplicationContext(), WebViewActivity.class);
                webIntent.putExtra("URL", linkedURL);
                mFragment.startActivity(webIntent);
            }
        }

        public void bindTo(InAppNotification notification)
        {
            // Stored first so the click and long-click handlers act on this row's notification.
            mNotification = notification;

            // The attached image prefers the cropped high-res URL, then a linked URL with an image
            // extension. If neither exists, the image is hidden.
            if (mNotification.image != null && !TextUtils.isEmpty(mNotification.image.croppedHighResURL))
            {
                attachedImage.setVisibility(View.VISIBLE);
                Picasso.with(mContext)
                        .load(mNotification.image.croppedHighResURL)
                        .into(attachedImage);
            }
            else if (!TextUtils.isEmpty(mNotification.linkedURL) &&
                    (mNotification.linkedURL.toLowerCase(Locale.US).endsWith(".jpg") ||
                    mNotification.linkedURL.toLowerCase(Locale.US).endsWith(".jpeg") ||
                    mNotification.linkedURL.toLowerCase(Locale.US).endsWith(".png")))
            {
                attachedImage.setVisibility(View.VISIBLE);
                Picasso.with(mContext)
                        .load(mNotification.linkedURL)
                        .into(attachedImage);
            }
            else
            {
                // Hiding the image explicitly matters because holders are reused; without it, a
                // row with no image would still show the previous row's picture.
                attachedImage.setVisibility(View.GONE);
            }

            // Icon and subject colour are chosen by the ordinal of the notification type
            int typeOrdinal = mNotification.notificationType.ordinal();
            // The cases match positions in the enum's declaration order, not constant names.
            // Inserting or reordering constants in the notification type enum changes which icon
            // and colour each type receives.
            switch (typeOrdinal)
            {
                case 7:
                case 2:
                {
                    txtSubject.setTextColor(mContext.getResources().getColor(2131099835));
                    backgroundImage.setImageResource(2131231068);
                    break;
                }
                case 3:
                case 4:
                {
                    txtSubject.setTextColor(mContext.getResources().getColor(2131099836));
                    backgroundImage.setImageResource(2131231067);
                    break;
                }
                case 5:
                {
                    txtSubject.setTextColor(mContext.getResources().getColor(2131099837));
                    backgroundImage.setImageResource(2131231073);
                    break;
                }
                // Ordinal 1 uses the same colour and icon resources as ordinals 3 and 4.
                case 1:
                {
                    txtSubject.setTextColor(mContext.getResources().getColor(2131099836));
                    backgroundImage.setImageResource(2131231067);
                    break;
                }
                case 54:
                {
                    backgroundImage.setImageDrawable(mContext.getResources().getDrawable(2131231071));
                    txtSubject.setTextColor(mContext.getResources().getColor(2131099836));
                    break;
                }
                case 50:
                case 46:
                case 47:
                case 48:
                case 43:
                case 51:
                case 52:
                {
                    txtSubject.setTextColor(mContext.getResources().getColor(2131099836));
                    backgroundImage.setImageDrawable(mContext.getResources().getDrawable(2131231072));
                    break;
                }
                case 44:
                {
                    backgroundImage.setImageDrawable(mContext.getResources().getDrawable(2131231069));
                    txtSubject.setTextColor(mContext.getResources().getColor(2131099832));
                    break;
                }
                case 56:
                {
                    backgroundImage.setImageDrawable(mContext.getResources().getDrawable(2131231169));
                    txtSubject.setTextColor(mContext.getResources().getColor(2131099832));
                    break;
                }
                // Any ordinal not listed above gets this icon and colour.
                default:
                {
                    backgroundImage.setImageResource(2131231070);
                    txtSubject.setTextColor(mContext.getResources().getColor(2131099836));
                }
            }

            txtSubject.setText(mNotification.subject);
            txtMessage.setText(mNotification.message);
            txtTimestamp.setVisibility(View.VISIBLE);

            DateTimeUtils dateTimeUtils = DateTimeUtils.getInstance(mContext);
            // Shows the creation time relative to now, passing epoch milliseconds to
            // DateTimeUtils. This needs createDateTime to be set on every bound notification.
            txtTimestamp.setText(dateTimeUtils.getTimeDiffString(mNotification.createDateTime.getTime()));
        }
    }
}
