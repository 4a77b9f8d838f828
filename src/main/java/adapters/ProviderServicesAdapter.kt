package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import app.binding.ProviderServiceListItemBinding
import com.galmezo.petpartner.data.models.db.place.ProviderService

/**
 * Checkable rows of a place's provider services for a multiple-choice ListView: the service name
 * and, when it has one, its description. A tap on a row is reported to [listener] with the
 * position and whether the row was checked before the tap (so it is being unchecked).
 */
class ProviderServicesAdapter(
    context: Context,
    resource: Int,
    services: List<ProviderService>,
    private val listener: OnItemCheckedListener
) : ArrayAdapter<ProviderService>(context, resource, services) {

    interface OnItemCheckedListener {
        fun onToggle(position: Int, unchecked: Boolean)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val binding = if (convertView == null) {
            ProviderServiceListItemBinding.inflate(LayoutInflater.from(context), parent, false)
        } else {
            ProviderServiceListItemBinding.bind(convertView)
        }
        val service = getItem(position)
        binding.providerServiceName.text = service?.name ?: ""
        val description = service?.description
        if (description.isNullOrEmpty()) {
            binding.providerServiceDescription.visibility = View.GONE
        } else {
            binding.providerServiceDescription.text = description
            binding.providerServiceDescription.visibility = View.VISIBLE
        }
        val row = binding.root
        row.setOnClickListener { listener.onToggle(position, row.isChecked) }
        return row
    }
}
