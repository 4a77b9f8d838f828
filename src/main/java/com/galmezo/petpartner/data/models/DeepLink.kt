/*
 * Maps each deep-link key received as a string to a fixed enum entry that also carries the name
 * used when reporting it to analytics. Lookup goes through byBranchKey, which never returns null
 * and routes any unrecognized key to OTHER.
 */
package com.galmezo.petpartner.data.models

enum class DeepLink(
    val branchKey: String,
    val analyticsType: String
) {
    AUTOLOGIN(
        branchKey = "autologin",
        analyticsType = "autologin"
    ),
    CARE_CREDIT(
        branchKey = "care_credit",
        analyticsType = "careCredit"
    ),
    INSURANCE(
        branchKey = "insurance",
        analyticsType = "insurance"
    ),
    TODOS(
        branchKey = "to_dos",
        analyticsType = "toDos"
    ),
    NEW_TODO(
        branchKey = "new_to_do",
        analyticsType = "createToDo"
    ),
    NEW_APPOINTMENT(
        branchKey = "new_appointment",
        analyticsType = "requestAppt"
    ),
    APPOINTMENTS(
        branchKey = "appointments",
        analyticsType = "confirmAppt"
    ),
    ARTICLE(
        branchKey = "article",
        analyticsType = "article"
    ),
    FOOD(
        branchKey = "food",
        analyticsType = "food"
    ),
    PETS(
        branchKey = "pets",
        analyticsType = "pets"
    ),
    PROVIDERS(
        branchKey = "providers",
        analyticsType = "providers"
    ),
    MARKETING_ICE_CREAM(
        branchKey = "mktgevent250903",
        analyticsType = "marketing"
    ),

    OTHER(
        branchKey = "",
        analyticsType = "other"
    );

    companion object {
        /**
         * Compares keys case-sensitively, so "Food" does not match FOOD and yields OTHER. Entries
         * are scanned in declaration order, and the first match wins.
         */
        fun byBranchKey(key: String) = DeepLink.entries.
            firstOrNull({ it.branchKey.equals(key, false) }) ?: OTHER
    }
}
