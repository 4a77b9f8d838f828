/*
 * Shows the inactive pets in a RecyclerView with swipe-to-refresh. It uses a view model scoped to
 * the host activity, so a pet passed to selectPet stays readable by other screens that share that
 * scope. onCreateView inflates the binding and onViewCreated builds the adapter before it starts
 * observing. Each state other than LOADING stops the refresh spinner and switches between the
 * empty state and the list. Tapping a pet stores it and then navigates to details. Back presses
 * finish the host activity with its transition. The binding is non-null only between onCreateView
 * and onDestroyView, which every binding!! call relies on.
 */
package com.galmezo.petpartner.view.fragments.inactivePets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import com.galmezo.petpartner.R
import app.binding.InactivePetsBinding
import app.navigation.FragmentInjector
import com.galmezo.petpartner.data.models.db.Animal
import base.BaseFragment
import ui.adapters2.AnimalAdapter
import com.galmezo.petpartner.utils.Resource
import com.galmezo.petpartner.utils.ResourceStatus
import com.galmezo.petpartner.viewmodel.InactivePetsViewModel

class InactivePetsFragment : BaseFragment(), AnimalAdapter.OnAnimalClickListener {

    private var binding: InactivePetsBinding? = null

    /**
     * activityViewModels resolves through the host activity's ViewModelStore, so this shares one
     * instance with any view model of the same class created there. The factory is used only if no
     * instance exists yet.
     */
    private val viewModel: InactivePetsViewModel by activityViewModels { createViewModelFactory() }

    private var adapter: AnimalAdapter? = null

    private fun observeViewModel() {
        // The observer is tied to viewLifecycleOwner, so it is removed when the view is destroyed
        // and never runs after onDestroyView has nulled the binding.
        viewModel.inactivePets.observe(viewLifecycleOwner) { state ->
            handleUiState(state)
        }
    }

    private fun handleUiState(state: Resource<List<Animal>>) {
        when (state.status) {
            // LOADING changes nothing, and the refresh spinner stays as it was.
            ResourceStatus.LOADING -> {
            }

            else -> {
                binding!!.swipeRefreshLayout.isRefreshing = false
                // Null data counts as empty, so an ERROR state with no data shows the empty state.
                // An empty list does not call setAnimals, so the adapter keeps its old items
                // hidden behind the empty view.
                val inactivePets = state.data ?: emptyList()
                if (inactivePets.isEmpty()) {
                    binding!!.emptyState.root.visibility = View.VISIBLE
                    binding!!.inactivePetsRecyclerView.visibility = View.GONE
                } else {
                    binding!!.emptyState.root.visibility = View.GONE
                    binding!!.inactivePetsRecyclerView.visibility = View.VISIBLE
                    adapter?.setAnimals(inactivePets)
                }
            }
        }
    }

    private fun setupViews() {
        // The adapter starts with no items and is filled only by setAnimals when a state carries a
        // non-empty list.
        adapter = AnimalAdapter(emptyList(), this)
        val layoutManager = LinearLayoutManager(requireActivity())
        binding!!.inactivePetsRecyclerView.adapter = adapter
        binding!!.inactivePetsRecyclerView.setHasFixedSize(true)
        binding!!.inactivePetsRecyclerView.layoutManager = layoutManager

        binding!!.swipeRefreshLayout.setColorSchemeColors(
            ContextCompat.getColor(
                requireContext(), R.color.main_cta
            )
        )

        // A pull-to-refresh calls fetchInactivePets, and the spinner is cleared by the next state
        // that is not LOADING.
        binding!!.swipeRefreshLayout.setOnRefreshListener { refreshPets() }
    }

    private fun refreshPets() {
        viewModel.fetchInactivePets()
    }

    private fun createViewModelFactory(): InactivePetsViewModel.ViewModelFactory {
        return InactivePetsViewModel.ViewModelFactory(requireActivity().application)
    }

    override fun onAnimalClick(pet: Animal) {
        // The selection is stored before navigating, so the details destination can read it from
        // the shared view model.
        viewModel.selectPet(pet)
        // Navigation is skipped if the fragment is no longer attached to an activity.
        activity?.let {
            Navigation.findNavController(it, R.id.inactive_pets_nav)
                .navigate(R.id.navigateToDetails)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is always enabled, and addCallback(this, ...) removes it when the
        // fragment's lifecycle is destroyed.
        val onBackPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                requireActivity().finishAfterTransition()
            }
        }
        activity?.onBackPressedDispatcher?.addCallback(this, onBackPressedCallback)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = InactivePetsBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupViews must run before observing, because the latest value is delivered as soon as
        // observing starts, and a null adapter would make setAnimals a no-op.
        setupViews()
        observeViewModel()
        with(FragmentInjector) {
            applyFragmentTransition()
        }
    }

}
