package app.todo2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.UpcomingToDosBinding
import app.todo.ToDoListAdapter
import com.galmezo.petpartner.data.models.db.Note
import com.galmezo.petpartner.data.models.dto.todo.ToDoSection
import com.galmezo.petpartner.utils.ResourceStatus

class ToDoHistoryFragment : BaseNoteFragment() {

    private var _binding: UpcomingToDosBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!
    private lateinit var adapter : ToDoListAdapter

    companion object {
        fun create(): ToDoHistoryFragment {
            return ToDoHistoryFragment()
        }
    }

    private fun observeItems() {
        // Tied to viewLifecycleOwner, so the observer stops once the view is destroyed and binding
        // is null. Results that are not SUCCESS are ignored, which keeps the last list on screen.
        viewModel.getTodoSections().observe(viewLifecycleOwner) { result ->
            if (result.status == ResourceStatus.SUCCESS) {
                val list = result.data
                updateList(list)
            }
        }
    }

    private fun setupRecyclerView() {
        binding.toDoRecyclerView.setHasFixedSize(true)
        binding.toDoRecyclerView?.let {
            it.layoutManager = LinearLayoutManager(activity)
            adapter = ToDoListAdapter(this)
            it.adapter = adapter
        }
    }

    private fun updateList(list: List<ToDoSection>?) {
        // A null list leaves both the adapter and the empty-state view unchanged.
        list?.let { items ->
            adapter.submitItems(items)
            if(items.isEmpty()) {
                binding.emptyState.visibility = View.VISIBLE
            } else {
                binding.emptyState.visibility = View.GONE
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = UpcomingToDosBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing first is fine: LiveData delivers only once the view lifecycle is started,
        // which is after setupRecyclerView has set the lateinit adapter.
        observeItems()
        setupRecyclerView()
    }

    override fun onToDoChecked(toDoCheckBox: CheckBox, note: Note, position: Int) {
        completeTask(toDoCheckBox, note, position, adapter)
    }
}
