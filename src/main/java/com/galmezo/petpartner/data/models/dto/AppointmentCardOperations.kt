/*
 * Names eleven operations that an appointment card can take, as enum constants that callers match
 * on.
 */
package com.galmezo.petpartner.data.models.dto

enum class AppointmentCardOperations {
    Call,
    AddToCalendar,
    MarkCompleted,
    SelectOption1,
    SelectOption2,
    RequestNewInterval,
    CancelAppointment,
    ReConfirm,
    ConfirmPickup,
    ReadPickup,
    VirtualCare
}
