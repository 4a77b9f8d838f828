/*
 * Lists the reminder categories, each paired with the text shown for it, and offers a lookup from
 * that text back to the constant.
 */
package com.galmezo.petpartner.data.models

enum class ReminderType(val reminderType: String) {

    GIVE_MEDICATION("Give Medication"),
    REFILL_MEDICATION("Refill Medication"),
    VACCINATIONS("Vaccinations"),
    GLAND_EXPRESSION("Gland Expression"),
    DENTAL_CLEANING("Dental Cleaning"),
    BOOK_APPOINTMENT("Book Appointment"),
    ANNUAL_EXAM("Annual Exam"),
    BATH("Bath"),
    GROOMING("Grooming"),
    NAIL_TRIM("Nail Trim"),
    TEETH_BRUSHING("Teeth Brushing"),
    TRAINING("Training"),
    BIRTHDAY("Birthday"),
    BUY_FOOD_SUPPLIES("Buy Food/Supplies"),
    OTHER("Other");


    /**
     * byKey returns null when no entry matches, so "bath" yields BATH while an unknown string
     * yields null.
     */
    companion object {
        // Case-insensitive lookup by display text
        fun byKey(reminderType: String) = entries.firstOrNull { it.reminderType.lowercase() == reminderType.lowercase() }
    }
}
