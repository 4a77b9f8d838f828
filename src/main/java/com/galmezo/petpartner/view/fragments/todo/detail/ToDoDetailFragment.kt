/*
 * Shows a read-only detail screen for one to-do item, filling each section from LiveData on a view
 * model shared with the hosting activity. onCreateView inflates the binding, and onViewCreated
 * hides every section before registering observers whose companion helpers reveal a section only
 * when its value is present. The time section depends on three observed values at once, so the
 * date, frequency and follow-up helpers each recompute its visibility after updating their own
 * line. The binding exists only between onCreateView and onDestroyView, and every helper reaches
 * it through getBinding, which throws if called outside that window. The edit button logs a tap
 * and navigates to the edit destination.
 */
package com.galmezo.petpartner.view.fragments.todo.detail

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.navigation.Navigation
import app.binding.TodoDetailBinding
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.ReminderType
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.ColorTag
import com.galmezo.petpartner.data.models.requests.RecurringFrequency
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import com.galmezo.petpartner.view.activities.ToDoDetailActivity
import com.galmezo.petpartner.viewmodel.ToDoViewModel2
import com.squareup.picasso.Picasso
import base.BaseFragment
import app.navigation.ActivityStarter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Fragment for To Do Details.
 */
class ToDoDetailFragment : BaseFragment() {
    // Shared with the hosting activity
    private val viewModel: ToDoViewModel2 by activityViewModels { ToDoViewModel2.ToDoViewModelFactory(requireActivity().application) }
    /**
     * Non-null only between onCreateView and onDestroyView; getBinding asserts non-null, so
     * touching views outside that window throws a NullPointerException.
     */
    private var binding: TodoDetailBinding? = null

    /**
     * Get the ViewModel instance.
     */
    @JvmName("sharedViewModel") private fun getViewModel() = viewModel

    /**
     * Get the Binding instance.
     */
    private fun getBinding() = binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        binding = TodoDetailBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment does not hold the destroyed view hierarchy; observers bound to
        // viewLifecycleOwner are removed with the view, so no helper runs after this.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sections are hidden before observers attach. The owner is not yet started here, so
        // stored LiveData values arrive later and their helpers can still reveal sections.
        setupViews()
        observeViewModel()
        setupActionBar()
        ActivityStarter.start(this)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from the edit screen logs the screen view again.
        FirebaseAnalyticsHelper.logScreenView(AnalyticsScreen.TO_DO_DETAILS)
    }

    /**
     * Set the action bar
     */
    private fun setupActionBar() {
        val toDoDetailActivity = requireActivity() as ToDoDetailActivity
        toDoDetailActivity.supportActionBar?.setTitle(getString(R.string.to_do_details))
        toDoDetailActivity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toDoDetailActivity.supportActionBar?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(toDoDetailActivity, R.color.main_cta)))
    }
    
    /**
     * Observe the ViewModel LiveData.
     */
    private fun observeViewModel() {
        // The helpers live in the companion object and cannot reach instance members, so each
        // observer passes the fragment explicitly as the first argument.
        getViewModel()?.selectedPet?.observe(viewLifecycleOwner) { updateAnimalName(this, it) }
        // The safe call keeps a null subject as null, which updateNotes treats like an empty note
        // and hides.
        getViewModel()?.subject?.observe(viewLifecycleOwner) { updateNotes(this, it?.toString()) }
        getViewModel()?.message?.observe(viewLifecycleOwner) { updateTitle(this, it) }
        getViewModel()?.reminderType?.observe(viewLifecycleOwner) { updateReminderType(this, it) }
        getViewModel()?.colorName?.observe(viewLifecycleOwner) { updateColorTag(this, it) }
        getViewModel()?.startDate?.observe(viewLifecycleOwner) { updateDueDate(this, it) }
        getViewModel()?.recurringFrequency?.observe(viewLifecycleOwner) { updateFrequencyText(this, it) }
        // The follow-up value is delivered as a RecurringFrequency, and only its followUpString is
        // read.
        getViewModel()?.followUpReminder?.observe(viewLifecycleOwner) { updateFollowUp(this, it) }
        getViewModel()?.imageUrl?.observe(viewLifecycleOwner) { updateImage(this, it) }
    }

    /**
     * Setup the view.
     */
    private fun setupViews() {
        getBinding().editButton.isActivated = true
        getBinding().editButton.setOnClickListener { onEditClicked(it) }

        // Every section starts hidden; only an observer callback with a usable value makes one
        // visible.
        getBinding().petNameLayout.visibility = View.GONE
        getBinding().reminderNotesLayout.visibility = View.GONE
        getBinding().reminderTitleLayout.visibility = View.GONE
        getBinding().reminderTypeLayout.visibility = View.GONE
        getBinding().colorLayout.visibility = View.GONE
        getBinding().timeDetailsLayout.visibility = View.GONE
        getBinding().photoLayout.visibility = View.GONE
    }

    /**
     * Hides the time details section when no date, follow-up or frequency is set.
     */
    private fun updateRecurringVisibility() {
        // The section hides only when all three values are null. For example, a null start date
        // with a frequency set leaves the section visible, showing the frequency line while the
        // due line stays gone.
        if (getViewModel()?.startDate?.value == null && getViewModel()?.followUpReminder?.value == null && getViewModel()?.recurringFrequency?.value == null) {
            getBinding().timeDetailsLayout.visibility = View.GONE
        } else {
            getBinding().timeDetailsLayout.visibility = View.VISIBLE
        }
    }

    /**
     * The helpers take the fragment as a parameter and act on its binding, so they must run while
     * its view exists.
     */
    companion object {
        /**
         * Update Due.
         */
        private fun updateDueDate(fragment: ToDoDetailFragment, startDate: Date?) {
            // A null date blanks the text, and the line is hidden until formatting succeeds below.
            if (startDate == null) {
                fragment.getBinding().timeDetails.setText("")
            }
            fragment.getBinding().timeDetails.visibility = View.GONE

            startDate?.let {
                try {
                    // Locale.US gives English weekday and month abbreviations on any device
                    // locale, with a 12-hour clock and an AM/PM marker.
                    val sdf = SimpleDateFormat("EEE MMM d, yyyy, h:mm a", Locale.US)
                    val formattedDate = sdf.format(startDate)
                    if (formattedDate.isNotEmpty()) {
                        val dateString: String = fragment.getString(R.string.due, formattedDate)
                        fragment.getBinding().timeDetails.visibility = View.VISIBLE
                        fragment.getBinding().timeDetails.text = dateString
                    }
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
            fragment.updateRecurringVisibility()
        }

        /**
         * Update Frequency.
         */
        private fun updateFrequencyText(fragment: ToDoDetailFragment, recurringFrequency: RecurringFrequency?) {
            // A frequency without a display string is treated the same as no frequency and hides
            // the line.
            if (recurringFrequency?.frequencyDisplayString != null) {
                fragment.getBinding().frequency.visibility = View.VISIBLE
                // The display string is lowercased before being placed into the repeats string
                // resource.
                fragment.getBinding().frequency.text = fragment.getString(R.string.repeats, recurringFrequency.frequencyDisplayString.lowercase())
            } else {
                fragment.getBinding().frequency.visibility = View.GONE
            }
            fragment.updateRecurringVisibility()
        }

        /**
         * Update Follow Up.
         */
        private fun updateFollowUp(fragment: ToDoDetailFragment, recurringFrequency: RecurringFrequency?) {
            // The text is set whenever a follow-up string exists, but visibility is decided
            // separately below.
            if (recurringFrequency?.followUpString != null) {
                fragment.getBinding().followUp.text = fragment.getString(R.string.follow_up_reminder_value, recurringFrequency.followUpString)
            }
            
            val user = PrinoTecActivity.getCurrentUser()
            // The follow-up line shows only when a current user exists with pushNotify true; a
            // null user or disabled notifications hide it even when a value is set.
            if (user?.pushNotify == true && recurringFrequency?.followUpString != null) {
                fragment.getBinding().followUp.visibility = View.VISIBLE
                fragment.getBinding().followUp.text = fragment.getString(R.string.follow_up_reminder_value, recurringFrequency.followUpString)
            } else {
                fragment.getBinding().followUp.visibility = View.GONE
            }
            // Recomputed after the follow-up line changes, since that value is one of the three
            // the time section checks.
            fragment.updateRecurringVisibility()
        }

        /**
         * Update Image.
         */
        private fun updateImage(fragment: ToDoDetailFragment, imageUrl: String?) {
            // Null and empty URLs both hide the photo layout and the image view together.
            if (imageUrl?.isNotEmpty() == true) {
                fragment.getBinding().photoLayout.visibility = View.VISIBLE
                fragment.getBinding().image.visibility = View.VISIBLE
                fragment.getBinding().image.scaleType = ImageView.ScaleType.CENTER_CROP
                // Picasso loads asynchronously into the ImageView, so the photo can appear after
                // the layout is already visible.
                Picasso.get().load(imageUrl).into(fragment.getBinding().image)
            } else {
                fragment.getBinding().photoLayout.visibility = View.GONE
                fragment.getBinding().image.visibility = View.GONE
            }
        }

        /**
         * Update Animal Name.
         */
        private fun updateAnimalName(fragment: ToDoDetailFragment, animal: Animal?) {
            // A null animal, a null name and an empty name all hide the pet name section.
            if (animal?.fullName()?.isNotEmpty() == true) {
                fragment.getBinding().petNameLayout.visibility = View.VISIBLE
                fragment.getBinding().petName.text = animal.fullName()
            } else {
                fragment.getBinding().petNameLayout.visibility = View.GONE
            }
        }

        /**
         * Update Notes.
         */
        private fun updateNotes(fragment: ToDoDetailFragment, notes: String?) {
            if (notes?.isNotEmpty() == true) {
                fragment.getBinding().reminderNotesLayout.visibility = View.VISIBLE
                fragment.getBinding().reminderNotes.text = notes
            } else {
                fragment.getBinding().reminderNotesLayout.visibility = View.GONE
            }
        }

        /**
         * Update Title.
         */
        private fun updateTitle(fragment: ToDoDetailFragment, title: String?) {
            if (title?.isNotEmpty() == true) {
                fragment.getBinding().reminderTitleLayout.visibility = View.VISIBLE
                fragment.getBinding().reminderTitle.text = title
            } else {
                fragment.getBinding().reminderTitleLayout.visibility = View.GONE
            }
        }

        /**
         * Update Reminder Type.
         */
        private fun updateReminderType(fragment: ToDoDetailFragment, reminderType: ReminderType?) {
            // Any non-null type is shown, even when its reminderType text is empty.
            if (reminderType != null) {
                fragment.getBinding().reminderTypeLayout.visibility = View.VISIBLE
                fragment.getBinding().reminderType.text = reminderType.reminderType
            } else {
                fragment.getBinding().reminderTypeLayout.visibility = View.GONE
            }
        }

        /**
         * Sets color square.
         */
        private fun updateColorTag(fragment: ToDoDetailFragment, colorTag: String?) {
            // Hidden first so that an unknown display name, a null tag or a detached fragment all
            // leave the section hidden. The old background color is kept but not visible.
            fragment.getBinding().colorLayout.visibility = View.GONE
            if (colorTag != null) {
                // The name is mapped back to a ColorTag, whose baseColor resource is resolved
                // against the activity.
                val tagColor = ColorTag.fromDisplayName(colorTag)
                tagColor?.let {
                    fragment.activity?.let { activity ->
                        fragment.getBinding().colorTag.setBackgroundColor(
                            ContextCompat.getColor(
                                activity,
                                it.baseColor
                            )
                        )
                        fragment.getBinding().colorLayout.visibility = View.VISIBLE
                        // The display name becomes the content description, so accessibility
                        // services read the color name instead of an unlabeled square.
                        fragment.getBinding().colorTag.contentDescription = it.displayName
                    }
                }
            }
        }

        private fun onEditClicked(v: View?) {
            FirebaseAnalyticsHelper.logTrackedEvent(
                AnalyticsAction.TAP,
                "edit",
                AnalyticsScreen.TO_DO_DETAILS
            )
            // The tap is logged even when the view is null. Navigation happens only with a view,
            // whose NavController follows the navigateToEditToDo action.
            v?.let { Navigation.findNavController(it).navigate(R.id.navigateToEditToDo) }
        }
    }
}
