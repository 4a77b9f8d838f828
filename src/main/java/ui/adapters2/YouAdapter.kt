/*
 * Builds the rows of a home "You" feed (appointments, to-dos, an empty to-do state, an insurance
 * banner and several carousels), one row per YouItem. The view type is the ordinal of
 * YouItem.rowItem, and onCreateViewHolder turns it back into the enum through rowTypes. Each
 * RowItemType gets its own holder, and every holder forwards clicks to the shared HomeItemListener
 * with the bound YouItem. The optional HomeViewModel supplies an insurance-estimate flag to
 * several holders, read when each holder is created. updateData replaces the rows and headerPair,
 * then redraws everything.
 */
package ui.adapters2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import analytics.AnalyticsScreen
import app.binding.AppointmentCardBinding
import app.binding.HomeTodoCardBinding
import app.binding.HomeTodoCardBinding2
import app.binding.ItemYouContentCarouselBinding
import app.binding.ItemYouSingleContentCarouselBinding
import app.carousel.HeaderCardViewHolder
import app.carousel.PetInsuranceBannerViewHolder
import app.carousel.YouItemViewHolder
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.Appointment
import com.galmezo.petpartner.data.models.db.home.Content
import com.galmezo.petpartner.data.models.db.home.Cta
import com.galmezo.petpartner.data.models.response.YouItem
import com.galmezo.petpartner.data.models.response.YouItem.RowItemType
import com.galmezo.petpartner.view.viewholders.ArticleCarouselViewHolder
import com.galmezo.petpartner.view.viewholders.MultiCardViewHolder
import com.galmezo.petpartner.viewmodel.HomeViewModel
import com.squareup.picasso.Picasso
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * items is the adapter's own backing list, changed in place by updateData. headerPair reaches only
 * AppointmentViewHolder, at construction time. viewModel may be null, in which case the
 * insurance-estimate flag is false.
 */
class YouAdapter(
    private var items: MutableList<YouItem>,
    private var headerPair: Pair<Boolean, String?>?,
    private val homeItemListener: HomeItemListener,
    private val viewModel: HomeViewModel?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * entries lists the enum in declaration order, so index i holds the constant whose ordinal is
     * i. This makes rowTypes[viewType] undo getItemViewType.
     */
    private val rowTypes = RowItemType.entries.toTypedArray()

    /**
     * Every holder in this adapter reports user actions through this one interface, passing the
     * YouItem, animal or content involved.
     */
    interface HomeItemListener {
        fun onInsuranceBannerClick()
        fun onContactProviderClick()
        fun onDetailsClick(youItem: YouItem)
        fun onItemClick(youItem: YouItem)
        fun onFoodPurchaseClick(animal: Animal?, screenSource: AnalyticsScreen)
        fun onInsuranceClick(animal: Animal?, screenSource: AnalyticsScreen)
        fun onFoodGuideClick(animal: Animal?, screenSource: AnalyticsScreen)
        fun onActionSelected(youItem: YouItem, screenSource: AnalyticsScreen)
        fun onCategoryClick(category: Content.ContentCategory)
        fun onCtaClick(card: Content, cta: Cta)
        fun onLinkClick(link: String?)
        fun onSendRecordsClick()
        fun onViewMoreToDosClick(youItem: YouItem)
        fun onCreateToDoFromCardClick(youItem: YouItem)
        fun onToDoCardClick(youItem: YouItem)
        fun onPetsTabClick()
        fun onCreateToDoClick()
        fun onLoyaltySignUpClick()
        fun onRedeemRewardClick()
    }

    /**
     * Empty to-do card: both buttons send the bound YouItem, one to open the list and one to
     * create a to-do.
     */
    class TodoEmptyViewHolder(containerView: View, private val homeItemListener: HomeItemListener) :
        RecyclerView.ViewHolder(containerView) {
        /**
         * Binds to the already inflated item_you_todo_empty view rather than inflating a new one.
         */
        private val binding = HomeTodoCardBinding2.bind(itemView)

        fun bindTodoEmpty(youItem: YouItem) {
            // Listeners are set again on each bind, so a recycled holder always reports the item
            // it currently shows.
            binding.homeTodoViewAllButton.setOnClickListener { v: View? -> this.homeItemListener.onItemClick(youItem) }
            binding.homeTodoCreateCta.setOnClickListener { v: View? -> this.homeItemListener.onCreateToDoFromCardClick(youItem) }
        }
    }

    /**
     * Shows one to-do, with an overdue style, a due date, a pet thumbnail and a "view more" count.
     */
    class TodoViewHolder(
        private val containerView: View,
        private val homeItemListener: HomeItemListener
    ) : RecyclerView.ViewHolder(containerView) {
        /**
         * Formats as abbreviated month, day and year, the literal " @ ", then 12-hour time with
         * AM/PM. Locale.US keeps month names and AM/PM in English.
         */
        private val dateFormat = SimpleDateFormat("MMM d, yyyy' @ 'h:mm a", Locale.US)
        private val binding = HomeTodoCardBinding.bind(itemView)

        fun bindTodo(youItem: YouItem) {
            val todo = youItem.todo
            if (todo != null) {
                // Both branches set stroke colour, stroke width, status visibility and elevation,
                // so a recycled card never keeps the other state's look.
                if (todo.isOverDue()) {
                    binding.todoCard.setStrokeColor(ContextCompat.getColor(containerView.context, R.color.negative))
                    binding.todoCard.setStrokeWidth(4)
                    binding.statusContainer.setVisibility(View.VISIBLE)
                    binding.todoCard.setElevation(2f)
                } else {
                    binding.todoCard.setStrokeColor(ContextCompat.getColor(containerView.context, R.color.card_border_gray))
                    binding.todoCard.setStrokeWidth(2)
                    binding.statusContainer.setVisibility(View.GONE)
                    binding.todoCard.setElevation(2f)
                }

                binding.title.setText(todo.subject)

                // The date row is shown only when an offset exists and formats to non-empty text.
                // Otherwise it is hidden.
                if (todo.eventDateTimeOffset != null && !todo.getHomePageFormattedEventDate(
                        this.dateFormat
                    ).isEmpty()
                ) {
                    binding.dueDate.setVisibility(View.VISIBLE)
                    binding.dueDate.setText(todo.getHomePageFormattedEventDate(this.dateFormat))
                } else {
                    binding.dueDate.setVisibility(View.GONE)
                }

                val pet = todo.animal
                if (pet != null) {
                    // The first name becomes the content description only if it is non-null and
                    // fullName() is non-empty. Otherwise the description is cleared.
                    if (pet.firstName != null && pet.fullName().length > 0) {
                        binding.petImage.setContentDescription(pet.firstName)
                    } else {
                        binding.petImage.setContentDescription(null)
                    }
                    val image = pet.image
                    val imageUrl: String? = image?.thumbnailURL
                    // True when the URL is null or empty. Cancelling the Picasso request stops an
                    // earlier load for this recycled ImageView from replacing the paw icon later.
                    if (imageUrl?.isEmpty() != false) {
                        Picasso.get().cancelRequest(binding.petImage)
                        binding.petImage.setImageResource(R.drawable.ic_paw)
                    } else {
                        Picasso.get().load(imageUrl).placeholder(R.drawable.ic_paw).into(binding.petImage)
                    }
                }
            }

            // itemCount includes the to-do shown on this card, so the button offers the rest. For
            // example, 4 gives "VIEW 3 MORE...". At 1 or less the button is cleared and hidden.
            val itemCount: Int = youItem.itemCount
            if (itemCount > 1) {
                binding.viewMoreButton.setVisibility(View.VISIBLE)
                binding.viewMoreButton.setText("VIEW " + (itemCount - 1) + " MORE...")
            } else {
                binding.viewMoreButton.setText("")
                binding.viewMoreButton.setVisibility(View.GONE)
            }

            // viewAll, create, the card and viewMore each call a different listener method with
            // the same YouItem.
            binding.viewAllButton.setOnClickListener { view: View? ->
                this.homeItemListener.onItemClick(youItem)
            }
            binding.createCta.setOnClickListener { view: View? ->
                this.homeItemListener.onCreateToDoFromCardClick(youItem)
            }
            binding.todoCard.setOnClickListener { view: View? ->
                this.homeItemListener.onToDoCardClick(youItem)
            }
            binding.viewMoreButton.setOnClickListener { v: View? -> this.homeItemListener.onViewMoreToDosClick(youItem) }
        }
    }

    /**
     * Appointment card with its fields assigned in a secondary constructor. headerPair is fixed at
     * creation, so a later updateData does not change it for holders that already exist.
     */
    class AppointmentViewHolder : RecyclerView.ViewHolder {
        private val headerPair: Pair<Boolean, String?>?
        private val homeItemListener: HomeItemListener
        private val binding: AppointmentCardBinding

        constructor(
            containerView: View,
            headerPair: Pair<Boolean, String?>?,
            homeItemListener: HomeItemListener
        ) : super(containerView) {
            this.headerPair = headerPair
            this.binding = AppointmentCardBinding.bind(itemView)
            this.homeItemListener = homeItemListener
        }


        /**
         * When appointment is null the text fields are left as they were and only the click
         * listeners are set.
         */
        fun bindAppointment(youItem: YouItem) {
            val appointment = youItem.appointment
            if (appointment != null) {
                binding.apptReason.setText(appointment.appointmentType)
                binding.apptDate.setText(appointment.getFormattedConfirmedDateTimeOffset())
                val pet = appointment.animal
                if (pet != null) {
                    val imageWrapper = pet.image
                    val imageUrl: String? = imageWrapper?.thumbnailURL
                    if (imageUrl?.isEmpty() != false) {
                        Picasso.get().cancelRequest(binding.petImage)
                        binding.petImage.setImageResource(R.drawable.ic_paw)
                    } else {
                        Picasso.get().load(imageUrl)
                            .placeholder(R.drawable.ic_paw).into((binding.petImage))
                    }
                    binding.petName.setText(pet.fullName())
                }
                // The place name is set to empty rather than left alone, so a recycled card does
                // not show an earlier place.
                val place = appointment.place
                if (place != null) {
                    binding.placeName.setText(place.name)
                } else {
                    binding.placeName.setText("")
                }
                // Only ClientReConfirmed shows "confirmed". Every other state shows "scheduled".
                if (appointment.appointmentState == Appointment.AppointmentState.ClientReConfirmed) {
                    binding.apptStatus.setText(R.string.confirmed)
                } else {
                    binding.apptStatus.setText(R.string.scheduled)
                }
            }
            // The view-all button and the whole card both open details for the same item.
            binding.viewAllButton.setOnClickListener { v: View? -> this.homeItemListener.onDetailsClick(youItem) }
            binding.card.setOnClickListener { v: View? -> this.homeItemListener.onDetailsClick(youItem) }
        }
    }

    /**
     * Copies the given rows into the adapter's list instead of keeping the caller's reference.
     * notifyDataSetChanged then rebinds every visible row.
     */
    fun updateData(items: MutableList<YouItem>, headerPair: Pair<Boolean, String?>?) {
        this.items.clear()
        this.items.addAll(items)
        this.headerPair = headerPair
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // The ordinal is the view type. onCreateViewHolder reverses it through rowTypes, so the
        // enum order must not change while this mapping is used.
        return this.items.get(position).rowItem.ordinal
    }

    /**
     * Each case casts to the holder class that onCreateViewHolder creates for the same
     * RowItemType. A new row type needs matching entries in both methods.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val youItem = items.get(position)
        val type: RowItemType = youItem.rowItem
        when (type) {
            RowItemType.APPOINTMENT -> (holder as AppointmentViewHolder).bindAppointment(youItem)
            RowItemType.TODO -> (holder as TodoViewHolder).bindTodo(youItem)
            RowItemType.TODO_EMPTY_STATE -> (holder as TodoEmptyViewHolder).bindTodoEmpty(youItem)
            // The insurance banner is bound from the item's featuredPet, not the whole YouItem.
            RowItemType.INSURANCE -> (holder as PetInsuranceBannerViewHolder).bindAnimal(youItem.featuredPet)
            RowItemType.SINGLE_CONTENT_CAROUSEL -> (holder as HeaderCardViewHolder).bind(youItem)
            RowItemType.CONTENT_CAROUSEL -> (holder as MultiCardViewHolder).bindData(youItem)
            RowItemType.ACTION_CAROUSEL -> (holder as YouItemViewHolder).bind(youItem)
            RowItemType.ARTICLE_CAROUSEL -> (holder as ArticleCarouselViewHolder).bindData(youItem)
        }
    }

    /**
     * Reads the enum constant back from the view type, then inflates that type's layout with
     * attachToParent false. The carousel rows use generated bindings; the other rows inflate a
     * layout by resource id.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (rowTypes[viewType]) {
            RowItemType.APPOINTMENT -> {
                val appointmentView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_you_appointment, parent, false)
                AppointmentViewHolder(appointmentView, this.headerPair, this.homeItemListener)
            }

            RowItemType.TODO -> {
                val todoView = LayoutInflater.from(parent.context).inflate(R.layout.item_you_todo, parent, false)
                TodoViewHolder(todoView, this.homeItemListener)
            }

            RowItemType.TODO_EMPTY_STATE -> {
                val todoEmptyView =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_you_todo_empty, parent, false)
                TodoEmptyViewHolder(todoEmptyView, this.homeItemListener)
            }

            RowItemType.ARTICLE_CAROUSEL -> {
                val articleView =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_you_article_carousel, parent, false)
                // The article carousel receives the viewModel itself, which may be null.
                ArticleCarouselViewHolder(articleView, this.homeItemListener, this.viewModel)
            }

            RowItemType.INSURANCE -> {
                val insuranceView =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_you_content_insurance, parent, false)
                // The insurance-estimate flag is read once here, so a flag change reaches only
                // holders created afterward.
                PetInsuranceBannerViewHolder(
                    insuranceView,
                    this.homeItemListener,
                    this.viewModel?.isInsuranceEstimateEnabled() ?: false
                )
            }

            RowItemType.CONTENT_CAROUSEL -> {
                val multiCardBinding =
                    ItemYouContentCarouselBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false)
                MultiCardViewHolder(
                    multiCardBinding,
                    this.homeItemListener,
                    this.viewModel?.isInsuranceEstimateEnabled() ?: false
                )
            }

            RowItemType.SINGLE_CONTENT_CAROUSEL -> {
                val singleCardBinding = ItemYouSingleContentCarouselBinding.inflate(
                    LayoutInflater.from(parent.getContext()), parent, false
                )
                HeaderCardViewHolder(
                    singleCardBinding,
                    this.homeItemListener,
                    this.viewModel?.isInsuranceEstimateEnabled() ?: false
                )
            }

            RowItemType.ACTION_CAROUSEL -> {
                val actionView =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_you_action_carousel, parent, false)
                YouItemViewHolder(actionView, this.homeItemListener, this.viewModel?.isInsuranceEstimateEnabled() ?: false)
            }
        }
    }
}
