/*
 * Lists the test results of a lab panel. Each row shows the test name, the result with its unit,
 * and the low and high reference bounds with the same unit. setResults refills the held list in
 * place and triggers a full rebind. onBindViewHolder passes the result at each position through
 * bindResult to the holder, which formats the texts.
 */
package ui.adapters2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.LabResultBinding
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.db.LabTestResult

class LabResultAdapter(data: ArrayList<LabTestResult>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is the list given to the constructor, not a copy, and setResults clears and refills
     * this same object.
     */
    private val results: ArrayList<LabTestResult> = data

    /**
     * A null list empties the adapter rather than keeping the old results.
     */
    fun setResults(list: List<LabTestResult>?) {
        results.clear()
        if (list != null) {
            results.addAll(list)
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return results.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder: LabResultViewHolder = holder as LabResultViewHolder
        bindResult(itemHolder, position)
    }

    private fun bindResult(holder: LabResultViewHolder, position: Int) {
        holder.bindResult(results[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LabResultViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.lab_results_detail_item, parent, false)
        return LabResultViewHolder(v)
    }


    class LabResultViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val binding: LabResultBinding = LabResultBinding.bind(itemView)

        fun bindResult(labTestResult: LabTestResult) {
            val unit = labTestResult.unitOfMeasure
            binding.labResultTestNameText.text = labTestResult.testName
            // Result and unit are joined by one space, so a result of "5.2" with unit "mg/dL"
            // gives "5.2 mg/dL". A null value is printed by %s as the text "null".
            binding.labResultValueText.text =
                String.format("%s %s", labTestResult.result, unit)
            // A bound is written only when it is non-null and non-empty; otherwise the view is
            // cleared.
            if (!labTestResult.referenceLow.isNullOrEmpty()) {
                binding.referenceLowText.text =
                    String.format("%s %s", labTestResult.referenceLow, unit)
            } else {
                // Clearing matters because a recycled row may still show the bound from an earlier
                // result.
                binding.referenceLowText.text = ""
            }
            if (!labTestResult.referenceHigh.isNullOrEmpty()) {
                binding.labReferenceHighText.text =
                    String.format("%s %s", labTestResult.referenceHigh, unit)
            } else {
                binding.labReferenceHighText.text = ""
            }
        }
    }
}
