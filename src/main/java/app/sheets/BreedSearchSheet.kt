/*
 * Shows a bottom sheet that lists the given breeds, narrows the list as the user types, and passes
 * the tapped breed to the caller's listener. Before the adapter is built, the breeds are marked so
 * that only the one whose name equals selectedBreedName is selected. Each text change filters the
 * original list again and pushes the matches into the same adapter. A tap calls the listener at
 * once and closes the sheet 300 ms later. The close button hides the keyboard before dismissing.
 */
package app.sheets

import ui.adapters2.BreedAdapter
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.response.Breed
import com.galmezo.petpartner.utils.KeyboardUtils
import app.binding.InsuranceBreedPickerBottomSheetBinding
import java.util.Locale

class BreedSearchSheet(
    private val breeds: List<Breed>,
    private val listener: OnBreedSelectedListener,
    private val selectedBreedName: String?
) : BottomSheetDialogFragment(), BreedAdapter.OnBreedSelectedListener {

    /**
     * No-argument constructor used when the fragment manager recreates the sheet. The breeds and
     * the callback are not kept, so a recreated sheet lists no breeds.
     */
    constructor() : this(emptyList(), object : OnBreedSelectedListener {
        override fun onBreedSelected(breed: Breed) {}
    }, null)

    /**
     * Set in onCreateView and cleared in onDestroy, so every access goes through a null-safe call.
     */
    private var binding: InsuranceBreedPickerBottomSheetBinding? = null
    private var behavior: BottomSheetBehavior<View>? = null

    /**
     * Assigned in setupViews. Text changes that reach onQueryChanged can only come from the field
     * wired up after that assignment.
     */
    private lateinit var adapter: BreedAdapter

    companion object {
        fun newInstance(
            data: List<Breed>,
            listener: OnBreedSelectedListener,
            selectedBreedName: String?
        ): BreedSearchSheet {
            return BreedSearchSheet(data, listener, selectedBreedName)
        }
    }

    interface OnBreedSelectedListener {
        fun onBreedSelected(breed: Breed)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = InsuranceBreedPickerBottomSheetBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        behavior = BottomSheetBehavior.from(requireView().parent as View)
        // open the sheet fully expanded
        behavior?.setState(BottomSheetBehavior.STATE_EXPANDED)
    }

    private fun setupViews() {
        // With a null name, the isSelected flags on the caller's Breed objects are left as they
        // were.
        if (selectedBreedName != null) {
            // Returns -1 when no name matches. In that case all flags are cleared below and no row
            // is scrolled to.
            val selectedIndex = breeds.indexOfFirst { it.name == selectedBreedName }
            // These writes change the Breed objects the caller passed in, not copies.
            for (breed in breeds) {
                breed.isSelected = false
            }
            if (selectedIndex >= 0) {
                breeds[selectedIndex].isSelected = true
                // scroll the list to the preselected breed
                binding?.breedPickerRecyclerView?.scrollToPosition(selectedIndex)
            }
        }

        // The adapter starts with the full list, including the flag set above.
        adapter = BreedAdapter(breeds, this).also {
            binding?.breedPickerRecyclerView?.adapter = it
        }

        binding?.closeColorPicker?.setOnClickListener {
            onDoneClicked(it)
        }

        binding?.breedTextInputEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                onQueryChanged(s.toString())
            }
        })
    }

    /**
     * Matching is a case-insensitive substring test, so "lab" matches "Labrador". An empty query
     * matches every breed with a non-null name, and a breed with a null name never matches.
     */
    private fun onQueryChanged(query: String) {
        try {
            val filteredBreeds = breeds.filter { breed ->
                breed.name?.lowercase(Locale.getDefault())
                    ?.contains(query.lowercase(Locale.getDefault())) == true
            }

            // When nothing matches, the error is shown and the adapter keeps the list it last
            // received.
            if (filteredBreeds.isNotEmpty()) {
                binding?.breedTextInputEditTextLayout?.error = null
                adapter.setBreeds(filteredBreeds)
            } else {
                binding?.breedTextInputEditTextLayout?.error = "Breed not found"
            }
        } catch (e: Exception) {
            // Any exception is recorded and not rethrown, so typing never crashes the sheet.
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private fun onDoneClicked(view: View) {
        KeyboardUtils.hideKeyboardFromActivity(activity)
        dismiss()
    }

    /**
     * The listener runs before the delay, so the caller gets the breed even though the sheet stays
     * visible for 300 ms more.
     */
    override fun onBreedSelected(breed: Breed) {
        listener.onBreedSelected(breed)
        Handler(Looper.getMainLooper()).postDelayed({
            dismissDelayed()
        }, 300)
    }

    private fun dismissDelayed() {
        // Allows state loss, so a dismiss that runs after the host has saved its state does not
        // throw.
        dismissAllowingStateLoss()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (view?.parent as View).setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Drops the view binding so the destroyed views are not held.
     */
    override fun onDestroy() {
        binding = null
        super.onDestroy()
    }
}
