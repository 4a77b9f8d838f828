/*
 * Supplies view-model creation extras from the given producer when one exists, otherwise from the
 * fragment's host activity defaults.
 */
package com.galmezo.petpartner.view.fragments.appointment

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class AppointmentRequestCreationExtrasProducer(
    val producer: (() -> CreationExtras)?,
    val fragment: Fragment
) :
    () -> CreationExtras {
    override fun invoke(): CreationExtras = producer?.invoke()
        ?: fragment.requireActivity().defaultViewModelCreationExtras
}
