/*
 * An activity that shows the generic fragment container layout on creation, and holds an
 * insertion-ordered view cache and a three-value pet list state enum.
 */
package com.galmezo.petpartner.view.tabs

import android.os.Bundle
import android.view.View

import com.galmezo.petpartner.R
import com.galmezo.petpartner.view.activities.PetPartnerActivity

import java.util.LinkedHashMap

class OnboardingPetListFragment : PetPartnerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.generic_fragment_container)
    }
    /**
     * JvmField makes this a plain public field for Java callers, and LinkedHashMap keeps views in
     * the order they were cached.
     */
    @JvmField
    var viewCache: MutableMap<Int, View> = LinkedHashMap()


    enum class PetListState {
        NO_PETS,
        USER_HAS_PETS,
        DEFAULT
    }



}
