/*
 * Supplies view-model creation extras, using the optional provider's result when it returns one
 * and otherwise the hosting activity's default extras, so view models get activity-scoped extras.
 */
package com.galmezo.petpartner.view.fragments.insurance.market

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasProvider(private val extrasProvider: (() -> CreationExtras?)?, private val fragment: Fragment) :
    Function0<CreationExtras?> {
    override fun invoke(): CreationExtras {
        val extras: CreationExtras? = if (this.extrasProvider != null) this.extrasProvider.invoke() else null
        if (extras != null) {
            return extras
        }
        return fragment.requireActivity().defaultViewModelCreationExtras
    }
}
