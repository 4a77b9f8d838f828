/*
 * Shows in-app notifications as message rows and turns taps into calls on a NotificationListener
 * supplied by the host. The adapter keeps one list, items. replaceItems swaps it for a copy sorted
 * newest first, and removeNotification edits it in place; the data getter exposes it to the inner
 * view holders. Each NotificationViewHolder fills its row in bind: it chooses an image, resets
 * visibility, styles the row by notification type, then fills the messenger, subject, message and
 * time text. On a tap, onClick looks the notification up by position and routes it by type, often
 * through openNotification, which picks an image, link or place action.
 */
package ui.adapters2

import analytics.AnalyticsScreen
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.InAppNotification
import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.utils.TimestampFormatter
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import com.galmezo.petpartner.viewmodel.CustomDefinitions
import com.squareup.picasso.Picasso
import app.binding.MessageListItemBinding
import java.util.Locale
import app.navigation.InsuranceNavigator

/***
 * Adapter for listing in app user notifications
 */
class InAppNotificationAdapter(
    data: List<InAppNotification>,
    private val listener: NotificationListener,
    private val compact: Boolean
) : RecyclerView.Adapter<InAppNotificationAdapter.NotificationViewHolder>() {
    /**
     * Holds the constructor list as given. Only replaceItems sorts, so rows keep the caller's
     * order until the first replace.
     */
    private var items: List<InAppNotification> = data

    /**
     * Reads items on each access, so after replaceItems or removeNotification the holders see the
     * current list, not the one passed to the constructor.
     */
    val data: List<InAppNotification>
        /**
         * Get list of current @[InAppNotification]
         */
        get() = items

    /***
     * Bind the [InAppNotification] to view holder
     * @param holder the [NotificationViewHolder] to bind content to
     * @param position position of [InAppNotification] to bind
     */
    fun bindNotification(holder: NotificationViewHolder, position: Int) {
        holder.bind(items.get(position))
    }

    /**
     * Every row uses the same MessageListItemBinding layout and viewType is ignored, so the look
     * of each type comes only from bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        return NotificationViewHolder(
            MessageListItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )

    }

    /**
     * Remove a notification item from the list
     *
     * @param notification the notification to remove.
     */
    fun removeNotification(notification: InAppNotification) {
        // The index is read before removal so notifyItemRemoved reports where the row was.
        // RecyclerView then animates that row out and shifts the later rows up without rebinding
        // the whole list.
        val position = items.indexOf(notification)
        (items as MutableList<InAppNotification>).remove(notification)
        notifyItemRemoved(position)
    }

    /***
     * Replace the current list of AppNotifications
     * @param newData the list of [InAppNotification] to add to adapter
     */
    fun replaceItems(newData: List<InAppNotification>) {
        // Sorts newest first with NotificationDateComparator into a new mutable list, so later
        // removals change this copy and not newData. notifyDataSetChanged rebinds every row, since
        // any position may have moved.
        items =
            newData.sortedWith(NotificationDateComparator()).toMutableList()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        bindNotification(holder, position)
    }

    /**
     * Declared inner so it can call the adapter's listener and read data and compact directly. It
     * is its own click and long-click handler.
     */
    inner class NotificationViewHolder(private val binding: MessageListItemBinding) :
        RecyclerView.ViewHolder(binding.getRoot()), View.OnClickListener, View.OnLongClickListener {
        init {
            // Clicks and long clicks are caught on the row's root view, so a tap anywhere on the
            // row reaches onClick or onLongClick.
            binding.getRoot().setClickable(true)
            binding.getRoot().setOnClickListener(this)
            binding.getRoot().setLongClickable(true)
            binding.getRoot().setOnLongClickListener(this)
        }

        /***
         * Open a @[InAppNotification] Image or Link
         * @param notification the @[InAppNotification] to open in view
         */
        private fun openNotification(notification: InAppNotification) {
            // Uses the full high-resolution URL for opening, while bind shows the cropped one. A
            // missing place gives placeId -1, which the place branch rejects with its > 0 check.
            val imageUrl = if (notification.image != null) notification.image!!.highResURL else null
            val placeId = if (notification.place != null) notification.place!!.placeId else -1L
            // Branches are checked in order and the first match wins. An image URL together with a
            // linked URL goes to onImageClick. An image URL alone opens the image. A linked URL
            // alone opens as an image if it ends in .jpg, .jpeg or .png, and as a link otherwise.
            // A place with a positive id opens the place. With none of these, the tap does
            // nothing.
            if (notification.image != null && !TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(
                    notification.linkedURL
                )
            ) {
                listener.onImageClick(notification, imageUrl)
            } else if (notification.image != null && !TextUtils.isEmpty(imageUrl)) {
                listener.onImageUrlClick(imageUrl)
            } else if (!TextUtils.isEmpty(notification.linkedURL)) {
                val linkedUrl = notification.linkedURL
                // The suffix test lowercases with Locale.ROOT, so the result does not depend on
                // device language. For example, a URL ending in .PNG goes to onImageUrlClick,
                // while one ending in .gif goes to onLinkClick.
                if (linkedUrl.lowercase(Locale.ROOT).endsWith(".jpg")
                    || linkedUrl.lowercase(Locale.ROOT).endsWith(".jpeg")
                    || linkedUrl.lowercase(Locale.ROOT).endsWith(".png")
                ) {
                    listener.onImageUrlClick(linkedUrl)
                } else {
                    listener.onLinkClick(linkedUrl)
                }
            } else if (notification.place != null && placeId > 0) {
                listener.onPlaceClick(placeId)
            }
        }

        /***
         * Bind the @[InAppNotification] to the viewholder
         * @param message the data to bind to the [NotificationViewHolder]
         */
        fun bind(message: InAppNotification) {
            // The thumbnail comes from the cropped URL. If that is missing or empty, a linked URL
            // with an image suffix is loaded instead; otherwise the image view is hidden. Every
            // branch sets visibility, so a recycled row does not keep the previous row's image
            // state.
            val imageUrl = if (message.image != null) message.image!!.croppedHighResURL else null
            // <editor-fold desc="Image Load">
            if (imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
                binding.messageImage.setVisibility(View.VISIBLE)
                Picasso.get().load(imageUrl).into(binding.messageImage)
            } else if (!TextUtils.isEmpty(message.linkedURL)) {
                val linkedUrl = message.linkedURL
                if (linkedUrl.lowercase(Locale.ROOT).endsWith(".jpg") || linkedUrl.lowercase(
                        Locale.ROOT
                    ).endsWith(".jpeg") || linkedUrl.lowercase(Locale.ROOT).endsWith(
                        ".png"
                    )
                ) {
                    binding.messageImage.setVisibility(View.VISIBLE)
                    Picasso.get().load(linkedUrl).into(binding.messageImage)
                } else {
                    binding.messageImage.setVisibility(View.GONE)
                }
            } else {
                binding.messageImage.setVisibility(View.GONE)
            }
            // </editor-fold>

            //reset UI
            binding.topicMessage.setVisibility(View.VISIBLE)
            // Rows are recycled, so the text views go back to the default layout before the type
            // switch: the message text is shown, and the messenger and read-more views are hidden.
            // Only MassMessageRichText with HTML content changes this.
            binding.messengerText.setVisibility(View.GONE)
            binding.readMoreText.setVisibility(View.GONE)

            // <editor-fold desc="Set State">
            run {
                val context = binding.getRoot().getContext()
                // run is inline, so this return leaves bind itself. With no context, the
                // messenger, subject, message and time text below are not updated either.
                if (context == null) return
                // Every branch sets both the state icon and the subject color, so a recycled row
                // never keeps the styling of another type. Types not listed here, such as
                // DaysBefore, get the info icon and purple through else.
                when (message.notificationType) {
                    InAppNotification.NotificationType.LabPanel -> {
                        binding.messageState.setImageDrawable(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.ic_messages_labpanels
                            )
                        )
                        binding.topicUsername.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.purple
                            )
                        )
                    }

                    // Ready-for-pickup, confirmed and virtual-care notices share the confirmed
                    // icon and the positive color.
                    InAppNotification.NotificationType.ReadyForPickup, InAppNotification.NotificationType.AppointmentConfirmed, InAppNotification.NotificationType.VirtualCare -> {
                        binding.topicUsername.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.positive
                            )
                        )
                        binding.messageState.setImageResource(R.drawable.ic_messages_appt_confirmed)
                    }

                    InAppNotification.NotificationType.AppointmentReminder1, InAppNotification.NotificationType.AppointmentReminder2 -> {
                        binding.topicUsername.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.purple
                            )
                        )
                        binding.messageState.setImageResource(R.drawable.ic_messages_appointment)
                    }

                    InAppNotification.NotificationType.BusinessSuggestedAlternateDates -> {
                        binding.topicUsername.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.loyalty_red
                            )
                        )
                        binding.messageState.setImageResource(R.drawable.ic_messages_question_mark)
                    }

                    InAppNotification.NotificationType.Grooming -> {
                        binding.messageState.setImageDrawable(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.icon_grooming
                            )
                        )
                        binding.topicUsername.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.main_cta
                            )
                        )
                    }

                    InAppNotification.NotificationType.AppointmentRequestSent -> {
                        binding.topicUsername.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.purple
                            )
                        )
                        binding.messageState.setImageResource(R.drawable.ic_messages_appointment)
                    }

                    // The seven drip, unclaimed-points, promo, monthly-special and quarterly
                    // loyalty types share one icon and purple. LoyaltyRedemption is styled on its
                    // own, with the gift icon.
                    InAppNotification.NotificationType.LoyaltyDrip1FollowUp, InAppNotification.NotificationType.LoyaltyDrip2FollowUp, InAppNotification.NotificationType.LoyaltyDrip3FollowUp, InAppNotification.NotificationType.LoyaltyUnclaimedPoints, InAppNotification.NotificationType.LoyaltyPromo, InAppNotification.NotificationType.LoyaltyMonthlySpecial,

                    InAppNotification.NotificationType.LoyaltyQuarterly -> {
                        binding.messageState.setImageDrawable(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.ic_messages_loyalty_promotion
                            )
                        )
                        binding.topicUsername.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.purple
                            )
                        )
                    }

                    // General and the sign-up campaign get the info icon and purple, the same look
                    // as the else branch.
                    InAppNotification.NotificationType.MaverickUserSignUpCampaign, InAppNotification.NotificationType.General -> {
                        binding.messageState.setImageResource(R.drawable.ic_messages_info)
                        binding.topicUsername.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.purple
                            )
                        )
                    }

                    InAppNotification.NotificationType.LoyaltyRedemption -> {
                        binding.messageState.setImageDrawable(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.ic_messages_gift
                            )
                        )
                        binding.topicUsername.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.main_cta
                            )
                        )
                    }

                    InAppNotification.NotificationType.CareCredit -> {
                        binding.messageState.setImageDrawable(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.ic_care_credit_mini
                            )
                        )
                        binding.topicUsername.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.main_cta
                            )
                        )
                    }

                    InAppNotification.NotificationType.InsuranceEducation -> {
                        binding.messageState.setImageDrawable(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.ic_insurance_education
                            )
                        )
                        binding.topicUsername.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.main_cta
                            )
                        )
                    }

                    InAppNotification.NotificationType.MassMessageRichText -> {
                        //set default ic
                        binding.messageState.setImageResource(R.drawable.ic_messages_info)
                        binding.topicUsername.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.purple
                            )
                        )
                        // Non-empty HTML swaps the plain message for the messenger line and a
                        // read-more label. An empty string keeps the plain layout. This matches
                        // onClick, which opens the rich view only when htmlMessage is non-empty.
                        if (message.htmlMessage.length > 0) {
                            binding.messengerText.setVisibility(View.VISIBLE)
                            binding.readMoreText.setVisibility(View.VISIBLE)
                            binding.topicMessage.setVisibility(View.GONE)
                        } else {
                            binding.messengerText.setVisibility(View.GONE)
                            binding.readMoreText.setVisibility(View.GONE)
                            binding.topicMessage.setVisibility(View.VISIBLE)
                        }
                    }

                    else -> {
                        binding.messageState.setImageResource(R.drawable.ic_messages_info)
                        binding.topicUsername.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.purple
                            )
                        )
                    }
                }
            }
            // </editor-fold>

            // <editor-fold desc="Set Place Avatar">
            val placeName = if (message.place != null) message.place!!.name else null
            // Read once here and reused for the time label below.
            val timestamp = message.createDateTime
            // The messenger line is filled only when the place has a non-empty name and a creation
            // time exists. Otherwise it is cleared, so a recycled row shows no stale sender text.
            // Whether it is visible was already decided by the type switch.
            if (message.place != null && placeName != null && !placeName.isEmpty() && timestamp != null) {
                val formatted = message.getFormattedMessenger()
                binding.messengerText.setText(formatted)
            } else {
                binding.messengerText.setText(null)
            }
            // </editor-fold>
            binding.topicUsername.setText(message.subject)
            binding.topicMessage.setText(message.message)
            // This view shows the formatted creation time, not a count.
            binding.topicReplyCount.setVisibility(View.VISIBLE)
            var timeString: String? = null
            // Read again here because the earlier context is scoped to the run block.
            val context = binding.getRoot().getContext()
            val formatter = TimestampFormatter.getTimestampFormatter(context)
            // With no timestamp or no formatter, timeString stays null and setText(null) clears
            // the label, so a recycled row never shows the previous time.
            if (timestamp != null && formatter != null) {
                timeString = formatter.formatTimestamp(timestamp.time)
            }
            binding.topicReplyCount.setText(timeString)
        }

        /***
         * Handle click for tapped item
         * @param v the [InAppNotification] view associated to notification object
         */
        override fun onClick(v: View) {
            // Reads through the data getter at the absolute adapter position. A tap on a row that
            // has no position, such as one being removed, is ignored.
            val position = getAbsoluteAdapterPosition()
            if (position == RecyclerView.NO_POSITION) return
            val notification: InAppNotification = data.get(position)
            val context = binding.getRoot().getContext()
            // Analytics dimensions are sent for every tap that has a position. This happens before
            // routing, even when the chosen branch then does nothing.
            CustomDefinitions.sendInAppMessageDimensions(notification)
            val animal = notification.animal
            val place = notification.place
            // A missing place gives -1, which the CareCredit check rejects with > 0.
            val placeId = if (notification.place != null) notification.place!!.placeId else -1L
            // Routes by notification type. Several branches do nothing when the animal, place or
            // id they need is absent.
            when (notification.notificationType) {
                InAppNotification.NotificationType.DaysBefore, InAppNotification.NotificationType.ReadyForPickup, InAppNotification.NotificationType.AppointmentConfirmed,

                InAppNotification.NotificationType.AppointmentReminder1, InAppNotification.NotificationType.AppointmentReminder2, InAppNotification.NotificationType.BusinessSuggestedAlternateDates, InAppNotification.NotificationType.AppointmentRequestSent, InAppNotification.NotificationType.VirtualCare ->                         // collapsed case for appointments
                    listener.onAppointmentClick(notification)

                // Without an animal, a lab panel tap has no effect.
                InAppNotification.NotificationType.LabPanel -> if (animal != null) {
                    listener.onAnimalClick(animal)
                }

                // Both loyalty types need a place. The id passed is that place's placeId.
                InAppNotification.NotificationType.LoyaltyExpirationReminder, InAppNotification.NotificationType.LoyaltyRedemption -> if (place != null) {
                    listener.onLoyaltyPlaceClick(placeId, place)
                }

                InAppNotification.NotificationType.CustomCommunications -> {
                    // A positive notificationId opens the notification by id. Zero or a negative
                    // id falls back to openNotification.
                    if (notification.notificationId > 0) {
                        listener.onNotificationClick(notification.notificationId, notification)
                    } else {
                        openNotification(notification)
                    }
                }

                // Needs a place with a positive id; otherwise the tap is ignored.
                InAppNotification.NotificationType.CareCredit -> if(place != null && placeId > 0) {
                    listener.onCareCreditClick(placeId)
                }

                // Checked in order: a positive conversation id opens the conversation; otherwise
                // non-empty HTML opens the rich message view; otherwise openNotification picks an
                // image, link or place.
                InAppNotification.NotificationType.MassMessageRichText -> if (notification.getPlaceConversationId() > 0) {
                    listener.onConversationClick(notification.getPlaceConversationId(), notification)
                } else if (notification.htmlMessage.length > 0) {
                    listener.onRichMessageClick(notification)
                } else {
                    openNotification(notification)
                }

                InAppNotification.NotificationType.InsuranceEducation -> {
                    // Requires both an appointment and a place. An appointment with no place
                    // inherits the notification's place, which changes that appointment object.
                    // The activity is passed only when the context is a PrinoTecActivity, otherwise
                    // null.
                    if (notification.appointment != null && place != null) {
                        if (notification.appointment?.place == null) {
                            notification.appointment?.place = place
                        }
                        // The compact flag from the adapter's constructor is passed straight
                        // through, with MESSAGES as the analytics screen.
                        InsuranceNavigator.openWithActivePets(
                            (if (context is PrinoTecActivity) context else null),
                            notification.appointment?.animal?.animalId,
                            notification.appointment?.place?.placeId,
                            AnalyticsScreen.MESSAGES,
                            compact
                        )
                    }
                }

                // These types behave like unlisted types: both this branch and else call
                // openNotification, so taking a type out of this list changes nothing.
                InAppNotification.NotificationType.AppointmentThankYou, InAppNotification.NotificationType.AnnualExam, InAppNotification.NotificationType.ReturnReminder, InAppNotification.NotificationType.Vaccination, InAppNotification.NotificationType.General, InAppNotification.NotificationType.MaverickUserSignUpCampaign -> openNotification(
                    notification
                )

                else -> openNotification(notification)
            }
        }

        /***
         * Handle long click on a notification
         * @param view the [InAppNotification] object view
         */
        override fun onLongClick(view: View): Boolean {
            // A long press on a row that has no position, such as one being removed, is consumed
            // and ignored.
            val position = getAbsoluteAdapterPosition()
            if (position == RecyclerView.NO_POSITION) return true
            val notification: InAppNotification = data.get(position)
            listener.onNotificationLongClick(notification)
            // Returning true consumes the long press, so Android does not also deliver a click to
            // onClick afterwards.
            return true
        }
    }

    /**
     * Orders newest first by passing o2 before o1 to compareValues. For example, with items
     * created at 9:00 and 10:00, compare(9:00 item, 10:00 item) is positive, so the 10:00 item
     * sorts first.
     */
    internal class NotificationDateComparator : Comparator<InAppNotification?> {
        override fun compare(o1: InAppNotification?, o2: InAppNotification?): Int {
            // compareValues ranks null below any value, so notifications without a createDateTime
            // sort last. Both arguments must be non-null, or the !! calls throw.
            return compareValues(o2!!.createDateTime, o1!!.createDateTime)
        }
    }

    /**
     * Implemented by the host screen. Every tap ends in one of these callbacks or does nothing,
     * except InsuranceEducation, which opens InsuranceNavigator directly. Ids passed here are read
     * from the notification, its place or its conversation.
     */
    interface NotificationListener {
        /**
         * An Appointment was clicked
         */
        fun onAppointmentClick(notification: InAppNotification?)

        /**
         * A Place was clicked
         */
        fun onPlaceClick(placeId: Long)

        /**
         * A place was clicked to edit its statuses.
         *
         * @param placeId the place id to load.
         * @param place the place object
         */
        fun onLoyaltyPlaceClick(placeId: Long, place: Place)

        /**
         * Image click
         *
         * @param notification - message associated with image
         * @param imageUrl     url associated to click event
         */
        fun onImageClick(notification: InAppNotification?, imageUrl: String?)

        /**
         * Click listener for In App Notifications
         */
        fun onNotificationClick(notificationId: Long, notification: InAppNotification?)

        /**
         * Handle care credit click
         */
        fun onCareCreditClick(placeId: Long)

        /**
         * Long Click listener for In App Notifications
         */
        fun onNotificationLongClick(notification: InAppNotification?)

        /**
         * Rich Mass Message Click
         */
        fun onRichMessageClick(message: InAppNotification?)

        /**
         * Pet Click listener
         *
         * @param animal the associated pet
         */
        fun onAnimalClick(animal: Animal?)

        /**
         * Image Click
         */
        fun onImageUrlClick(imageUrl: String?)

        /***
         * Open messages tied to a conversation
         * @param conversationId the id for the content
         */
        fun onConversationClick(conversationId: Long, notification: InAppNotification?)

        /**
         * Link click
         */
        fun onLinkClick(url: String?)
    }
}
