package com.galmezo.petpartner.view.viewholders

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galmezo.petpartner.view.activities.PrinoTecActivity

class MultiCardLayoutManager(context: Context) : LinearLayoutManager(context, HORIZONTAL, false) {
    /**
     * Every child gets 40% of width with network and 75% without, so 1000 gives 400 or 750. Params
     * are always accepted.
     */
    override fun checkLayoutParams(layoutParams: RecyclerView.LayoutParams): Boolean {
        if (PrinoTecActivity.networkAvailable) {
            layoutParams.width = (width * 0.4).toInt()
        } else {
            layoutParams.width = (width * 0.75).toInt()
        }
        return true
    }
}
