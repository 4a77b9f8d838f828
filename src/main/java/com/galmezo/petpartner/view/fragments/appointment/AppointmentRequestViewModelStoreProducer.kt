/*
 * Hands out the host activity's ViewModelStore, so view models resolved through it are
 * activity-scoped.
 */
package com.galmezo.petpartner.view.fragments.appointment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class AppointmentRequestViewModelStoreProducer(private val fragment: Fragment) :
    () -> ViewModelStore {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
