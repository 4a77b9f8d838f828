/*
 * Lists lab panels as cards showing each panel's description, its lab's place name and its entry
 * date, and hands the tapped panel to a LabPanelListener. onBindViewHolder hands off to a private
 * bindPanel, which fills the card through the holder and then sets a click handler that captures
 * that position's panel. The panels list is the caller's own list, and setPanels refills it in
 * place before a full refresh.
 */
package ui.adapters2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.LabCardBinding
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.db.LabPanel
import com.galmezo.petpartner.viewmodel.ReminderViewModel

class LabPanelAdapter(
    data: ArrayList<LabPanel>,
    private val listener: LabPanelListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This holds the constructor's list object itself, so the clearing and refilling done by
     * setPanels also change the list the caller passed in.
     */
    private val panels: ArrayList<LabPanel> = data

    interface LabPanelListener {
        fun onPanelSelected(labPanel: LabPanel)
    }

    fun setPanels(newPanels: ArrayList<LabPanel>) {
        panels.clear()
        panels.addAll(newPanels)
        notifyDataSetChanged()
    }

    class LabPanelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val binding: LabCardBinding = LabCardBinding.bind(itemView)

        fun bindPanel(labPanel: LabPanel) {
            binding.labName.text = labPanel.description
            val labPlaceRef = labPanel.place
            // A panel without a place gets null as its place name text, so the view shows no text.
            binding.labPlaceName.text = if (labPlaceRef != null) labPlaceRef.name else null

            var enteredDate = labPanel.enteredDateTime
            val dateValue = ReminderViewModel.formatDate(enteredDate)
            // Visibility is set in both branches because holders are recycled: a card that hid its
            // date for one panel must show it again for the next.
            if (dateValue == null || dateValue.isEmpty()) {
                binding.labResultsDate.visibility = View.GONE
            } else {
                binding.labResultsDate.visibility = View.VISIBLE
                binding.labResultsDate.text = dateValue
            }
        }
    }

    override fun getItemCount(): Int {
        return panels.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder = holder as LabPanelViewHolder
        bindPanel(itemHolder, position)
    }

    private fun bindPanel(holder: LabPanelViewHolder, position: Int) {
        val panel = panels[position]
        holder.bindPanel(panel)
        // The listener is set again on each bind, so the captured panel always matches the
        // position this recycled holder now shows.
        holder.itemView.setOnClickListener { view: View ->
            listener.onPanelSelected(
                panel
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LabPanelViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.activity_lab_results_item, parent, false)
        return LabPanelViewHolder(v)
    }
}
