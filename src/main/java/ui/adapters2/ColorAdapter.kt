/*
 * Shows PetColor choices as rows of a swatch image and a display name, and passes the tapped color
 * to an optional OnColorSelectedListener. The list is fixed at construction. Each bind sets the
 * image resource, the text and a click handler tied to that row's color.
 */
package ui.adapters2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ColorPickerItemBinding
import com.galmezo.petpartner.data.models.PetColor

class ColorAdapter(
    private var colors: List<PetColor>,
    private var listener: OnColorSelectedListener?
) : RecyclerView.Adapter<ColorAdapter.ColorViewHolder>() {

    inner class ColorViewHolder(val binding: ColorPickerItemBinding) :
        RecyclerView.ViewHolder(binding.root)

    fun bindColor(holder: ColorViewHolder, position: Int) {
        val color = colors[position]
        holder.binding.colorImage.setImageResource(color.colorResource)
        holder.binding.colorText.text = color.displayName
        /**
         * With a null listener taps are ignored; the handler is replaced on every bind so a
         * recycled row never reports a color from an earlier position.
         */
        holder.itemView.setOnClickListener { listener?.onColorSelected(color) }
    }

    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
        bindColor(holder, position)
    }

    override fun getItemCount(): Int {
        return colors.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
        return ColorViewHolder(ColorPickerItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    interface OnColorSelectedListener {
        fun onColorSelected(color: PetColor)
    }
}
