package com.galmezo.petpartner.view.viewholders

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galmezo.petpartner.view.activities.PrinoTecActivity

class ArticleCarouselLayoutManager(context: Context?) : LinearLayoutManager(context, HORIZONTAL, false) {
    /**
     * Resizes every child and always accepts it: 30% of width with network, 42% without. A width of
     * 1000 gives 300 or 420.
     */
    override fun checkLayoutParams(layoutParams: RecyclerView.LayoutParams): Boolean {
        if (PrinoTecActivity.networkAvailable) {
            layoutParams.width = (width * 0.3).toInt()
        } else {
            layoutParams.width = (width * 0.42).toInt()
        }
        return true
    }
}
