package ui.adapters

import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Reusable base adapter that provides single-selection functionality
 * for RecyclerView items. Manages selection state, click handling,
 * and visual selection indication.
 */
abstract class SelectableAdapter<VH : RecyclerView.ViewHolder>(
    private val eventLocation: AnalyticsScreen
) : RecyclerView.Adapter<VH>() {
    private val selectionStates = mutableMapOf<Int, SelectionState>()
    private var selectionListener: SelectionListener? = null
    private var recyclerView: RecyclerView? = null

    /**
     * Selection state for an item position
     */
    enum class SelectionState {
        ACTIVE,
        INACTIVE
    }

    /**
     * Listener for selection changes
     */
    interface SelectionListener {
        fun onSelectionChanged(position: Int, selectedCount: Int, totalCount: Int)
    }

    /**
     * Apply visual styling for selected/unselected state.
     * Subclasses implement to define their specific visual treatment.
     */
    abstract fun applySelectionStyle(view: View, isSelected: Boolean)

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView

        // Initialize all positions as inactive
        for (i in 0 until itemCount) {
            // Only positions present at attach time are seeded. Later positions become INACTIVE
            // when first bound.
            selectionStates[i] = SelectionState.INACTIVE
        }
    }

    /**
     * Set the selection listener
     */
    fun setSelectionListener(listener: SelectionListener) {
        this.selectionListener = listener
    }

    /**
     * Get the currently selected positions
     */
    val selectedPositions: List<Int>
        get() = selectionStates.filterValues { it == SelectionState.ACTIVE }
            .map { it.key }
            .toList()

    /**
     * Select an item at the given position
     * @return true if the item was selected
     */
    fun select(position: Int): Boolean {
        // Unknown positions and positions that are already ACTIVE return false and change nothing.
        if (!selectionStates.containsKey(position) || selectionStates[position] != SelectionState.INACTIVE) {
            return false
        }

        updateSelection(SelectionAction.SELECT, position)

        return true
    }

    private fun onItemClicked(position: Int) {
        if (!selectionStates.containsKey(position)) {
            return
        }

        // Clicking an already active item leaves it selected; a click never deselects.
        if (selectionStates[position] != SelectionState.ACTIVE) {
            updateSelection(SelectionAction.SELECT, position)
        }

        if (eventLocation == AnalyticsScreen.PETS_TAB) {
            FirebaseAnalyticsHelper.instance.logTrackedEvent(AnalyticsAction.TAP, "petSelected", AnalyticsScreen.PETS_TAB)
        }
    }

    private fun updateSelection(action: SelectionAction, position: Int) {
        if (action == SelectionAction.SELECT) {
            selectionStates[position] = SelectionState.ACTIVE
        } else {
            selectionStates[position] = SelectionState.INACTIVE
        }

        // The count is taken after the state change, so selecting a second item gives 2.
        val selectedCount = selectionStates.filterValues { it == SelectionState.ACTIVE }.size
        notifyIfAttached()

        // If adding this item activates a 2nd item, deactivate the 1st
        if (action == SelectionAction.SELECT) {
            // Every active position is deselected, and then this one is selected again, leaving
            // exactly one ACTIVE. The nested select reports count 1, so this call reports nothing
            // more.
            if (selectedCount > 1) {
                val selectedPositions = this.selectedPositions
                for (selectedPosition in selectedPositions) {
                    deselect(selectedPosition)
                }

                select(position)
                return
            }

            // The listener fires only on SELECT, never on DESELECT.
            selectionListener?.onSelectionChanged(position, selectedCount, selectionStates.size)
        }
    }

    /**
     * Deselect an item at the given position
     * @return true if the item was deselected
     */
    fun deselect(position: Int): Boolean {
        if (!selectionStates.containsKey(position) || selectionStates[position] != SelectionState.ACTIVE) {
            return false
        }

        updateSelection(SelectionAction.DESELECT, position)

        return true
    }

    private enum class SelectionAction {
        SELECT, DESELECT
    }

    private fun notifyIfAttached() {
        // Only notify once attached to a RecyclerView
        if (recyclerView != null) {
            // Every change rebinds the whole list so that each item restyles.
            notifyDataSetChanged()
        }
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val view = holder.itemView
        // The listener is set again on each bind and reads the holder's position when clicked, not
        // the position that was bound.
        view.setOnClickListener { v: View -> handleItemClick(holder, v) }

        applySelectionState(view, holder.absoluteAdapterPosition)
    }

    private fun handleItemClick(holder: RecyclerView.ViewHolder, v: View?) {
        onItemClicked(holder.absoluteAdapterPosition)
    }

    private fun applySelectionState(view: View, position: Int) {
        if (!selectionStates.containsKey(position)) {
            selectionStates[position] = SelectionState.INACTIVE
            // This recurses only once, because the key now exists and the second call applies the
            // style.
            applySelectionState(view, position)
            return
        }

        if (selectionStates[position] == SelectionState.ACTIVE) {
            applySelectionStyle(view, true)
        } else {
            applySelectionStyle(view, false)
        }
    }

    companion object
}
