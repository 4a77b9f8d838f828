/*
 * Maps each screen to the string used both as its analytics name and as its navigation extra, and
 * back again. The value serves as screenName, destinationName and route(), while category reports
 * the constant's own Kotlin name. fromValue turns a value read back from an extra or route into a
 * constant, falling back to UNDEFINED.
 */
package analytics

/**
 * Screens and places in the app that analytics events and screen views are attributed to. The
 * value is the name sent to Firebase Analytics (the last part of a tracked event name, the
 * screen_name of a screen view) and the "origin"/"destination" extra passed between screens.
 */
enum class AnalyticsScreen(val value: String) : ScreenView {
    /**
     * Constants are listed alphabetically. fromValue scans them in this order and stops at the
     * first match, so a value added twice would only ever resolve to the earlier constant.
     */
    ACTION_CAROUSEL("actionCarousel"),
    ADD_PET("addPet"),
    ALMOST_THERE("almostThere"),
    ALTERNATE_TIMES_MODAL("alternateTimesModal"),
    APPOINTMENTS_TAB("appointmentsTab"),
    APPOINTMENT_DETAILS("appointmentDetails"),
    APPOINTMENT_HISTORY("appointmentHistory"),
    APPOINTMENT_HISTORY_DETAILS("appointmentHistoryDetails"),
    APPOINTMENT_REASONS("appointmentReasons"),
    CARE_CREDIT("careCredit"),
    CARE_CREDIT_MODAL("careCreditModal"),
    CHANGE_PASSWORD("changePassword"),
    CHECK_EMAIL("checkEmail"),
    CREATE_ACCOUNT("createAccount"),
    CREATE_TO_DO_STEP1("createToDoStep1"),
    CREATE_TO_DO_STEP2("createToDoStep2"),
    DEEPLINK("deeplink"),
    EDIT_TO_DO("editToDo"),
    EMAIL_VERIFICATION_PENDING("emailVerificationPending"),
    FOOD_ARTICLE("foodArticle"),
    FOOD_ARTICLE_1("foodArticle1"),
    FOOD_ARTICLE_2("foodArticle2"),
    FOOD_ARTICLE_3("foodArticle3"),
    FOOD_ARTICLE_4("foodArticle4"),
    FOOD_GUIDE("foodGuide"),
    FOOD_LEARN("foodLearn"),
    FOOD_ORDER_AND_SAVE("foodOrderAndSave"),
    FOOD_ORDER_SAVE("foodOrderSave"),
    FOOD_SURVEY("foodSurvey"),
    FORGOT_PASSWORD("forgotPassword"),
    INACTIVE_PETS("inactivePets"),
    INACTIVE_PET_PROFILE("inactivePetProfile"),
    INSURANCE_ALMOST_THERE("insuranceAlmostThere"),
    INSURANCE_CUSTOMIZE_YOUR_PLAN("insuranceCustomizeYourPlan"),
    INSURANCE_EDIT_DETAILS("insuranceEditDetails"),
    INSURANCE_HELP("insuranceHelp"),
    INSURANCE_INTRO_STEP_1("insuranceIntroStep1"),
    INSURANCE_INTRO_STEP_2("insuranceIntroStep2"),
    INSURANCE_INTRO_STEP_3("insuranceIntroStep3"),
    INSURANCE_JOURNEY_EXIT_MODAL("insuranceJourneyExitModal"),
    INSURANCE_POLICY_DETAILS("insurancePolicyDetails"),
    INSURANCE_PRICING_OPTIONS("insurancePricingOptions"),
    INSURANCE_PRICING_OPTIONS_EXIT_MODAL("insurancePricingOptionsExitModal"),
    INSURANCE_SECTION_1("insuranceSection1"),
    INSURANCE_SECTION_1A("insuranceSection1a"),
    INSURANCE_SECTION_1B("insuranceSection1b"),
    INSURANCE_SECTION_1C("insuranceSection1c"),
    INSURANCE_SECTION_1D("insuranceSection1d"),
    INSURANCE_SECTION_2("insuranceSection2"),
    INSURANCE_SECTION_2A("insuranceSection2a"),
    INSURANCE_SECTION_2B("insuranceSection2b"),
    INSURANCE_SECTION_2C("insuranceSection2c"),
    INSURANCE_SECTION_2D("insuranceSection2d"),
    INSURANCE_SECTION_3("insuranceSection3"),
    INSURANCE_SECTION_3A("insuranceSection3a"),
    INSURANCE_SECTION_3B("insuranceSection3b"),
    INSURANCE_SECTION_3C("insuranceSection3c"),
    INSURANCE_SECTION_3D("insuranceSection3d"),
    INSURANCE_SECTION_3E("insuranceSection3e"),
    LAB_RESULTS("labResults"),
    LAB_RESULT_DETAILS("labResultDetails"),
    LOGIN("login"),
    LOYALTY("loyalty"),
    LOYALTY_REWARD_DETAILS("loyaltyRewardDetails"),
    LOYALTY_SPECIAL("loyaltySpecial"),
    LOYALTY_SPECIAL_MODAL("loyaltySpecialModal"),
    MESSAGES("messages"),
    NON_SYNC("nonSync"),
    NOTIFICATION_SETTINGS("notificationSettings"),
    ONBOARDING_INTRO("onboardingIntro"),
    PAST_APPOINTMENTS_TAB("pastAppointmentsTab"),
    PETS_BANNER("petsBanner"),
    PETS_TAB("petsTab"),
    PETS_TAB_FAB("petsTabFab"),
    PET_PROFILE("petProfile"),
    PET_PROFILE_ADDITIONAL_NOTES("petProfileAdditionalNotes"),
    PET_PROFILE_BASIC_INFO("petProfileBasicInfo"),
    PET_PROFILE_CHIPS_AND_TAGS("petProfileChipsAndTags"),
    PET_PROFILE_FAB("petProfileFab"),
    PET_PROFILE_INSURANCE("petProfileInsurance"),
    PET_PROFILE_NUTRITION("petProfileNutrition"),
    PRESCRIPTIONS("prescriptions"),
    PRICING_OPTIONS("pricingOptions"),
    PROVIDERS_TAB("providersTab"),
    PROVIDER_SEARCH("providerSearch"),
    PUSH_NOTIFICATION("pushNotification"),
    PUSH_PERMISSIONS("pushPermissions"),
    REGISTRATION_WELCOME("registrationWelcome"),
    REMINDER_RECORDS("reminderRecords"),
    REQUEST_APPOINTMENT("requestAppointment"),
    REQUEST_APPOINTMENT_MODAL("requestAppointmentModal"),
    REQUEST_APPOINTMENT_OPTIONS("requestAppointmentOptions"),
    SETTINGS("settings"),
    SPLASH_SCREEN("splashScreen"),
    SUPPORT("support"),
    SYNC("sync"),
    TO_DOS_TAB("toDosTab"),
    TO_DO_DETAILS("toDoDetails"),
    /**
     * This is the fallback of fromValue for null and unknown strings. fromValue("undefined") also
     * lands here, so a caller cannot tell an explicit undefined from a lookup that failed.
     */
    UNDEFINED("undefined"),
    UPCOMING_APPOINTMENTS_TAB("upcomingAppointmentsTab"),
    USER_PROFILE("userProfile"),
    VERIFYING_EMAIL("verifyingEmail"),
    YOU_TAB("youTab"),
    YOU_TAB_APPOINTMENT_CARD("youTabAppointmentCard"),
    YOU_TAB_CAROUSEL("youTabCarousel");

    /**
     * Reported as the screen name of a screen view. Changing a value renames the screen in
     * analytics and also changes what fromValue accepts for it.
     */
    override val screenName: String
        get() = value

    /**
     * Returns the constant's Kotlin name rather than its value, so YOU_TAB reports category
     * "YOU_TAB" and screen name "youTab". Renaming a constant changes the category even when the
     * value stays the same.
     */
    override val category: String
        get() = name

    /** Name passed as the "destination" extra; read back with [fromValue]. */
    val destinationName: String
        get() = value

    /** Navigation route of the screen; read back with [fromValue]. */
    fun route(): String = value

    /**
     * fromValue inverts route() and destinationName: fromValue("petsTab") returns PETS_TAB, and
     * fromValue(null) or fromValue("nope") returns UNDEFINED because no value equals them. The
     * round trip fromValue(x.route()) == x holds only while the values stay distinct. The lookup
     * is a linear scan over entries on each call.
     */
    companion object {
        /** The screen whose value matches, or UNDEFINED. */
        fun fromValue(value: String?): AnalyticsScreen =
            entries.firstOrNull { it.value == value } ?: UNDEFINED
    }
}
