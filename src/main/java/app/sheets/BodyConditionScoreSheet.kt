package app.sheets

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.db.nutrition.BodyConditionScoreType
import com.galmezo.petpartner.utils.KeyboardUtils
import com.galmezo.petpartner.viewmodel.PetProfileViewModel
import app.binding.BodyConditionScoreBottomSheetBinding
import app.navigation.ActivityStarter

/**
 * A Body Condition Score bottom sheet dialog for selecting body condition score.
 * Uses a NumberPicker to allow users to select from the available scores.
 */
class BodyConditionScoreSheet(listener: OnScoreSelectedListener) : BottomSheetDialogFragment() {

    private var binding: BodyConditionScoreBottomSheetBinding? = null
    private var behavior: BottomSheetBehavior<*>? = null

    private val viewModel: PetProfileViewModel by activityViewModels()

    /**
     * The listener is only the one passed to the constructor. Other code sets it nowhere, so any
     * selection goes to that single callback.
     */
    private var listener: OnScoreSelectedListener? = listener

    /**
     * No-argument constructor used when the fragment manager recreates the sheet. A recreated
     * sheet has no callback, so confirming there only closes the sheet.
     */
    constructor() : this(OnScoreSelectedListener { })

    /**
     * Interface to handle callbacks when a score has been selected.
     */
    fun interface OnScoreSelectedListener {
        /**
         * Called when the user selects a score and confirms their selection.
         *
         * @param score The selected [BodyConditionScoreType] that was chosen by the user.
         */
        fun onScoreSelected(score: BodyConditionScoreType)
    }

    /**
     * Called to do initial creation of a fragment. This is called after [.onAttach]
     * and before [.onCreateView]. Sets the dialog style.
     *
     * @param savedInstanceState If the fragment is being recreated from a previous saved state,
     * this is the state bundle.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here, before the dialog is built, or the dialog will not pick up
        // DialogStyle.
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    /**
     * Creates and returns the view hierarchy associated with the fragment.
     * Inflates the body condition score bottom sheet layout and initializes view binding.
     *
     * @param inflater The LayoutInflater object that can be used to inflate any views.
     * @param container If non-null, this is the parent view that the fragment's UI should attach to.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state.
     * @return Return the View for the fragment's UI, or null.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = BodyConditionScoreBottomSheetBinding.inflate(inflater, container, false)
        return binding?.root
    }

    /**
     * Called immediately after [.onCreateView] has returned, but before any saved state
     * has been restored into the view. Sets up the NumberPicker with the score names,
     * configures the score description text, selects the current score and sets up click listeners.
     *
     * @param view The View returned by [.onCreateView].
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        populatePicker()
        setupDescription()
        selectCurrentScore()
        setupClickListeners()

        // Configure bottom sheet to expand fully
        behavior = BottomSheetBehavior.from(view.parent as View)
        // Opens fully expanded, so the whole picker and both buttons show without the user
        // dragging the sheet up. view.parent is the sheet container that BottomSheetBehavior is
        // attached to.
        behavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Populates the NumberPicker with body condition score options
     */
    private fun populatePicker() {
        val scoreList = viewModel.bodyConditionScoreList
        if (scoreList != null) {
            // NumberPicker needs displayedValues to hold at least maxValue - minValue + 1 entries.
            // Every score therefore needs a name for the labels to line up with list positions.
            val nameArray = scoreList.mapNotNull { score -> score.name }

            binding?.scorePicker?.minValue = 0
            // Picker values are list indices. For example, five scores give values 0..4, and value
            // 2 shows the third name.
            binding?.scorePicker?.maxValue = scoreList.size - 1 // Subtract so aligns to names
            binding?.scorePicker?.wrapSelectorWheel = false /* Stops it from looping */
            // The range is set before the labels so that the range already matches the name count
            // when displayedValues is applied.
            binding?.scorePicker?.displayedValues = nameArray.toTypedArray()
        }
    }

    /**
     * Sets up the score description text with a clickable link to the Body Condition Score
     * information page.
     */
    private fun setupDescription() {
        applyLinkSpan()
    }

    /**
     * Sets up the clicking span for the learn more hyperlink.
     */
    private fun applyLinkSpan() {
        binding?.scoreUrlText?.let { scoreDescText ->
            val linkColor = ContextCompat.getColor(scoreDescText.context, R.color.main_cta)
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(view: View) {
                    ActivityStarter.openUrl(
                        "https://app.petcare.example/content/362/what-is-the-body-condition-score-for-pets",
                        activity
                    )
                }
                // super.updateDrawState applies the default link styling, such as the underline.
                // Only the colour is then replaced with main_cta.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = linkColor
                }
            }

            val fullText = resources.getString(R.string.body_condition_score_message)
            val linkText = resources.getString(R.string.body_condition_score_url)

            // The message string must contain the link string. Otherwise indexOf returns -1 and
            // setSpan rejects the negative start.
            val spannableStringBuilder = SpannableStringBuilder(fullText)

            // Find index of the linkText and set the span to mark only the link
            spannableStringBuilder.setSpan(
                clickableSpan,
                fullText.indexOf(linkText),
                fullText.indexOf(linkText) + linkText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // The SPANNABLE buffer type keeps the clickable span on the text.
            scoreDescText.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE)
            // Without LinkMovementMethod the TextView never delivers taps to the ClickableSpan.
            scoreDescText.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    /**
     * Sets the NumberPicker to display the current body condition score if one is already selected.
     * Converts the current score's row ID to 0-based index before setting the picker value.
     */
    private fun selectCurrentScore() {
        // rowId is treated as 1-based and in the same order as the picker list. For example, rowId
        // 3 selects picker value 2. A missing score or a rowId of 0 leaves the picker on its first
        // entry.
        val score = viewModel.bodyConditionScore.value
        val rowId = score?.rowId ?: 0L
        if (rowId > 0L) {
            binding?.scorePicker?.value = rowId.toInt() - 1
        }
    }

    /**
     * Sets up click listeners for the confirm and close buttons.
     * The confirm button retrieves the selected score from [PetProfileViewModel] using the picker value.
     * The close button hides the keyboard and dismisses the dialog without making a selection.
     */
    private fun setupClickListeners() {
        binding?.doneButton?.setOnClickListener {
            // The picker value is a list index, which getBodyConditionScoreAt looks up directly.
            val value = binding?.scorePicker?.value

            // Only notify if the picker and the score at its value exist
            if (value != null) {
                val newScore = viewModel.getBodyConditionScoreAt(value)
                if (newScore != null) {
                    listener?.onScoreSelected(newScore)
                }
            }

            // The sheet closes even when no score could be found. In that case the listener is not
            // called.
            dismiss()
        }

        binding?.closeImage?.setOnClickListener {
            // Close notifies no one; it only hides any open keyboard and dismisses.
            KeyboardUtils.hideKeyboardFromActivity(activity)
            dismiss()
        }
    }

    /**
     * Called when the activity's onCreate() method has returned. Sets the background of the
     * bottom sheet's parent view to transparent so the custom bottom sheet design shows.
     *
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // This runs after onViewCreated, so the view and its parent exist. A transparent container
        // lets the layout's own background and shape show through.
        super.onActivityCreated(savedInstanceState)
        (view?.parent as View).setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Called when the fragment is no longer in use. Clears the binding reference.
     */
    override fun onDestroy() {
        // Dropping the binding here stops the sheet from holding on to the view hierarchy after it
        // is gone.
        binding = null
        super.onDestroy()
    }

    /**
     * Factory object for creating instances of [BodyConditionScoreSheet].
     * Provides a clean way to instantiate the bottom sheet with required parameters.
     */
    companion object BodyConditionScoreSheetFactory {

        /**
         * Create a new instance of [BodyConditionScoreSheet].
         * @param bottomSheetListener The listener that will receive score selection events.
         * Must implement [OnScoreSelectedListener] to handle user selection.
         * @return A new instance of [BodyConditionScoreSheet] ready to be shown as a dialog.
         */
        fun create(bottomSheetListener: OnScoreSelectedListener): BodyConditionScoreSheet {
            return BodyConditionScoreSheet(bottomSheetListener)
        }
    }
}
