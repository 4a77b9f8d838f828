/*
 * Common RecyclerView holder base that to-do holders extend.
 */
package app.todo

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder(view: View): RecyclerView.ViewHolder(view)
