package app.sheets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.TodoReminderTypeBottomSheetBinding
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.ReminderType
import com.galmezo.petpartner.viewmodel.ToDoViewModel2
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import ui.adapters2.ReminderTypeAdapter

/**
 * Lists every reminder type with a check mark on the current one. A pick is written to the
 * activity-scoped ToDoViewModel2 and closes the sheet.
 */
class ReminderTypeSheet : BottomSheetDialogFragment(), ReminderTypeAdapter.ReminderTypeListener {

    private var binding: TodoReminderTypeBottomSheetBinding? = null

    /**
     * The factory is given the application, and activityViewModels returns the same instance to
     * every fragment of this activity.
     */
    private val viewModel: ToDoViewModel2 by activityViewModels {
        ToDoViewModel2.ToDoViewModelFactory(requireActivity().application)
    }

    companion object {
        fun newInstance(): ReminderTypeSheet = ReminderTypeSheet()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run in onCreate, before the dialog is built, for DialogStyle to take
        // effect.
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = TodoReminderTypeBottomSheetBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.reminderTypeRecyclerView?.let {
            it.layoutManager = LinearLayoutManager(requireContext())
            // The current type is read only once, here, so a change made elsewhere while the sheet
            // is open does not move the check mark.
            it.adapter = ReminderTypeAdapter(ReminderType.entries, viewModel.reminderType.value, this)
        }
        binding?.closeReminderType?.setOnClickListener { dismiss() }
    }

    override fun onTypeSelected(reminderType: ReminderType) {
        viewModel.setReminderType(reminderType)
        dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
