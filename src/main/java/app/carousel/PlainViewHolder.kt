/*
 * Wraps a row view that needs no binding; it is displayed as inflated.
 */
package app.carousel

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class PlainViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
