package app.todo2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.ToDosCompletedBinding
import app.todo.ToDoAdapter
import com.galmezo.petpartner.data.models.db.Note
import com.galmezo.petpartner.utils.ResourceStatus

class ToDoListFragment : BaseNoteFragment() {

    private var _binding: ToDosCompletedBinding? = null
    /**
     * Throws if used before onCreateView or after onDestroyView, since _binding is null then.
     */
    private val binding get() = _binding!!
    private lateinit var adapter : ToDoAdapter

    companion object {
        fun create(): ToDoListFragment {
            return ToDoListFragment()
        }
    }

    private fun observeItems() {
        // The observer is bound to the view lifecycle, so it never touches a cleared binding.
        // Loading and error results are skipped, and the previous list stays visible.
        viewModel.getCompletedToDos().observe(viewLifecycleOwner) { result ->
            if (result.status == ResourceStatus.SUCCESS) {
                val list = result.data
                updateList(list)
            }
        }
    }

    private fun setupRecyclerView() {
        binding.upcomingToDoRecyclerView.setHasFixedSize(true)
        binding.upcomingToDoRecyclerView?.let {
            it.layoutManager = LinearLayoutManager(activity)
            adapter = ToDoAdapter(this)
            it.adapter = adapter
        }
    }

    private fun updateList(list: List<Note>?) {
        // On a null list, neither the adapter nor the empty-state view is touched.
        list?.let { items ->
            adapter.updateNotes(items)
            if(items.isEmpty()) {
                binding.upcomingEmptyState.visibility = View.VISIBLE
            } else {
                binding.upcomingEmptyState.visibility = View.GONE
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ToDosCompletedBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // LiveData dispatches only after the view lifecycle starts, so the adapter assigned in
        // setupRecyclerView exists before updateList first runs.
        observeItems()
        setupRecyclerView()
    }

    override fun onToDoChecked(toDoCheckBox: CheckBox, note: Note, position: Int) {
        completeTask(toDoCheckBox, note, position, adapter)
    }
}
