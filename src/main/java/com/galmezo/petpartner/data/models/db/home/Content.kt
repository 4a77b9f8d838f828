/*
 * Models a home-feed content card that Gson fills from the server and that is cached in the SQLite
 * content table through the PrinoTecModel hooks. After deserialization, createRelatedObjects with
 * the user's referral codes writes CTAs, matching clinic links and carousel child cards through
 * the database adapter, and copies params into the dynamic display fields. getContentValues and
 * getUpdateValues flatten the object into ContentValues, joining list fields into comma-separated
 * strings. objectAtCursor reverses that: it splits those strings and refetches CTAs, clinic codes
 * and carousel children by contentId. Cursor columns are read by ColumnNames ordinal, so the
 * enum's order must match the column order of the query.
 */
package com.galmezo.petpartner.data.models.db.home

import android.content.ContentValues
import android.database.Cursor
import android.text.TextUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.annotations.SerializedName
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.models.db.Error
import com.galmezo.petpartner.data.models.db.PrinoTecModel
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONObject
import logging.Logger

class Content : PrinoTecModel {
    @SerializedName("title")
    var title: String? = null

    @SerializedName("shortContent")
    var shortContent: String? = null
        private set

    @SerializedName("headerImage")
    var headerImage: String? = null

    @SerializedName("headerIcon")
    var headerIcon: String? = null
        private set

    @SerializedName("backgroundColors")
    var backgroundColors: List<String>? = null
        private set

    @SerializedName("type")
    var type: Type? = Type.UNDEFINED

    @SerializedName("status")
    var status: Status? = Status.DELETED

    @SerializedName("displayOrder")
    var displayOrder: Int = 0

    @SerializedName("url")
    var url: String? = null

    // PetPartner Fields
    var publishedDateTime: Date? = null

    /**
     * Becomes true in createRelatedObjects whenever targetClinics is non-empty, even if none of
     * them matches the user's referral codes; stored as a boolean and read back as any non-zero
     * int.
     */
    var hasTargetClinics = false

    /**
     * This and the next three fields are filled from params in createRelatedObjects and persisted
     * only by getContentValues.
     */
    var backgroundColor: String? = null

    var textColor: String? = null

    var dynamicTitle: String? = null
        private set

    var dynamicShortContent: String? = null
        private set

    // New content fields
    @SerializedName("contentId")
    var contentId = 0
        private set

    @SerializedName("categoryId")
    var category: ContentCategory? = null
        private set

    /**
     * Joins with a trailing comma and then drops it: ["#fff","#000"] builds "#fff,#000," and
     * returns "#fff,#000". An empty or null list gives "", since substringBeforeLast returns the
     * whole string when no comma is found. Entries must hold no commas for objectAtCursor's split
     * to restore the same list.
     */
    fun getBackgroundColorsString(): String {
        val colors = buildString {
            backgroundColors.orEmpty().forEach { color ->
                append(color).append(",")
            }
        }.substringBeforeLast(",")
        return colors
    }

    @SerializedName("cta")
    var cta: ArrayList<Cta>? = null

    @SerializedName("targetClinics")
    var targetClinics: List<Int>? = ArrayList()
        private set

    @SerializedName(value = "targetTypes")
    private var targetTypes: List<Int>? = ArrayList()

    fun getTargetTypes(): List<Type> {
        return targetTypes.orEmpty().map { Type.fromKey(it) }
    }

    /**
     * Same join as getBackgroundColorsString: [1, 5] gives "1,5".
     */
    fun getTargetTypesString(): String {
        val types = buildString {
            targetTypes.orEmpty().forEach { type ->
                append(type).append(",")
            }
        }.substringBeforeLast(",")
        return types
    }

    @SerializedName("targetAnimals")
    var targetAnimals: List<String>? = ArrayList()
        private set

    @SerializedName("targetStates")
    var targetStates: List<String>? = ArrayList()
        private set

    fun getTargetAnimalsString(): String {
        val animals = buildString {
            targetAnimals.orEmpty().forEach { animal ->
                append(animal).append(",")
            }
        }.substringBeforeLast(",")
        return animals
    }

    /**
     * Used by both value builders; objectAtCursor splits the stored string back into targetStates.
     */
    private fun getTargetStatesString(): String {
        val states = buildString {
            targetStates.orEmpty().forEach { state ->
                append(state).append(",")
            }
        }.substringBeforeLast(",")
        return states
    }

    @SerializedName("meta")
    var meta: Meta? = null
        private set

    var errors: Error? = null

    /**
     * Child cards of a carousel; each gets this object's contentId as its cardID when related
     * objects are created.
     */
    var content: ArrayList<Content>? = null

    /**
     * Stays -1 for top-level content; carousel children carry their parent's contentId here and in
     * the cardId column.
     */
    var cardID: Int = -1

    var params: ArrayList<Params>? = null
        private set

    /**
     * The pattern has no zone designator, so stored strings are read and written in whatever zone
     * this formatter holds, which is UTC after the no-arg constructor.
     */
    private val contentDateFormatter = SimpleDateFormat(
        "yyyy-MM-dd'T'HH:mm:ss", Locale.US
    )

    constructor() : super() {
        contentDateFormatter.timeZone = TimeZone.getTimeZone("UTC")
    }

    // Reads nothing from the JSON object and keeps the formatter's default time zone
    constructor(json: JSONObject?) : super()

    // Related objects are created by the overload that takes the user's referral codes
    override fun createRelatedObjects(dbAdapter: PrinoTecDB?) {}

    /**
     * contentId must already be set, since every CTA, clinic link and child card is stamped with
     * it. The dynamic fields are filled at the end, so getContentValues persists them only if it
     * runs after this call.
     */
    fun createRelatedObjects(dbAdapter: PrinoTecDB, userPlaceReferralCodes: ArrayList<Int>) {
        val contentCTAs = cta ?: arrayListOf()
        if (contentCTAs.isNotEmpty()) {
            for (c in contentCTAs) {
                c.contentId = contentId.toLong()
                dbAdapter.createCTA(c)
            }
        }

        // Example: targetClinics [10, 20] and user codes [20, 30] create one ContentClinic for 20.
        // With no user codes, no clinic rows are written, but hasTargetClinics still becomes true.
        val clinics = targetClinics.orEmpty()
        if (clinics.isNotEmpty()) {
            hasTargetClinics = true
            // Only create the related object if the user has this clinic saved
            if (userPlaceReferralCodes.isNotEmpty()) {
                for (code in clinics) {
                    if (userPlaceReferralCodes.contains(code)) {
                        val clinic = ContentClinic()
                        clinic.contentId = contentId
                        clinic.referralCode = code
                        dbAdapter.createContentClinic(clinic)
                    }
                }
            }
        }

        val contentCards = content ?: arrayListOf()
        if (contentCards.isNotEmpty()) {
            for (c in contentCards) {
                // Links each child to this card; dbAdapter.createContent receives the same
                // referral codes, so the child's clinics are filtered against the same list.
                c.cardID = contentId
                dbAdapter.createContent(c, userPlaceReferralCodes)
            }
        }

        // params
        if (!params.isNullOrEmpty()) {
            // Entries are applied in order, and each non-null field overwrites the previous value,
            // so the last entry that sets a field wins; null fields leave the current value.
            params?.forEach {
                if (it.backgroundColor != null) {
                    backgroundColor = it.backgroundColor
                }
                if (it.textColor != null) {
                    textColor = it.textColor
                }
                if (it.dynamicTitle != null) {
                    dynamicTitle = it.dynamicTitle
                }
                if (it.dynamicShortContent != null) {
                    dynamicShortContent = it.dynamicShortContent
                }
            }
        }
    }

    // ////////////////////////////////////////////////
    // Database Stuff
    // ////////////////////////////////////////////////
    /**
     * For Caching and DB
     */
    override fun getRemotePrimaryColumnIndex(): Int {
        // Ordinal 1, the column holding the server id that getRemotePrimaryKey returns.
        return ColumnNames.contentId.ordinal
    }

    override fun getRemotePrimaryKey(): Long {
        return this.contentId.toLong()
    }

    /**
     * Filled from the _id column by objectAtCursor; -1 on objects that were not read from a
     * cursor.
     */
    var rowId = -1L
    override fun getLocalPrimaryKey(): Long {
        return this.rowId
    }

    /**
     * Names in ColumnNames declaration order, so a projection built from this array puts each
     * column at the index its ordinal gives, which objectAtCursor relies on.
     */
    override fun getDBColumnNames(): Array<String> {
        val names = Array(ColumnNames.valuesList.size) { "" }
        for (i in names.indices) {
            names[i] = ColumnNames.valuesList[i].toString()
        }
        return names
    }

    override fun getDBTableName(): String {
        return DB_TABLE_NAME
    }

    /**
     * Builds a new Content instead of filling this one; a null cursor yields a default object.
     * With a null db, cta, targetClinics and content are set to null rather than fetched.
     */
    override fun objectAtCursor(db: PrinoTecDB?, cursor: Cursor?): Content {
        val newObject = Content()

        if (cursor == null) {
            return newObject
        }

        newObject.rowId = cursor.getLong(ColumnNames._id.ordinal)

        // Content
        newObject.contentId = cursor.getInt(ColumnNames.contentId.ordinal)

        // isNull is checked as well because a null column would otherwise be read as a number. A
        // null or negative categoryId leaves category null.
        cursor.getLong(ColumnNames.categoryId.ordinal).takeIf { it >= 0 && !cursor.isNull(ColumnNames.categoryId.ordinal) }?.let {
            newObject.category = ContentCategory.fromKey(it.toInt())
        }

        newObject.title = cursor.getString(ColumnNames.title.ordinal)
        newObject.shortContent = cursor.getString(ColumnNames.shortContent.ordinal)

        newObject.headerImage = cursor.getString(ColumnNames.headerImage.ordinal)
        newObject.headerIcon = cursor.getString(ColumnNames.headerIcon.ordinal)
        // An unknown stored type key becomes UNDEFINED, and an unknown status key becomes DELETED.
        newObject.type = Type.fromKey(cursor.getInt(ColumnNames.type.ordinal))

        newObject.status = Status.fromKey(cursor.getInt(ColumnNames.status.ordinal))

        newObject.displayOrder = cursor.getInt(ColumnNames.displayOrder.ordinal)

        newObject.url = cursor.getString(ColumnNames.url.ordinal)

        // Cta objects
        newObject.cta = db?.fetchCTAsForContent(newObject.contentId.toLong())

        // Target clinics
        if (cursor.getInt(ColumnNames.hasTargetClinics.ordinal) != 0) {
            newObject.hasTargetClinics = true
        }

        // dynamic
        newObject.backgroundColor = cursor.getString(ColumnNames.backgroundColor.ordinal)
        newObject.textColor = cursor.getString(ColumnNames.textColor.ordinal)
        newObject.dynamicTitle = cursor.getString(ColumnNames.dynamicTitle.ordinal)
        newObject.dynamicShortContent = cursor.getString(ColumnNames.dynamicShortContent.ordinal)

        newObject.targetClinics = db?.fetchTargetClinicsReferralCodes(newObject.contentId.toLong())

        newObject.content = db?.fetchAllCarouselContent(newObject.contentId)

        val typesStr = cursor.getString(ColumnNames.targetTypes.ordinal)
        // Empty items are skipped, so "" gives an empty list. A bad item ends the loop: "1,x,5"
        // records the exception and keeps [1].
        val typeStrItems = typesStr.split(",")
        val targetTypes = mutableListOf<Int>()
        try {
            for (item in typeStrItems) {
                if (item.isNotEmpty()) {
                    targetTypes.add(item.toInt())
                }
            }
        } catch (ex: NumberFormatException) {
            FirebaseCrashlytics.getInstance().recordException(ex)
        }
        newObject.targetTypes = targetTypes

        val statesStr = cursor.getString(ColumnNames.targetStates.ordinal)
        // For a null or empty string, targetStates keeps its default empty list instead of the
        // [""] that split would give.
        if (!statesStr.isNullOrEmpty()) {
            statesStr?.split(",")?.let {
                newObject.targetStates = it
            }
        }

        val animalsStr = cursor.getString(ColumnNames.targetAnimals.ordinal)
        if (!animalsStr.isNullOrEmpty()) {
            animalsStr?.split(",")?.let {
                newObject.targetAnimals = it
            }
        }

        val publishedDateStr = cursor.getString(ColumnNames.publishedDateTime.ordinal)
        // Parsed with this instance's formatter, not newObject's; a parse failure is logged and
        // leaves publishedDateTime null.
        if (!TextUtils.isEmpty(publishedDateStr)) {
            try {
                newObject.publishedDateTime = contentDateFormatter.parse(publishedDateStr)
            } catch (ex: ParseException) {
                Logger.logger["Content"].logException(ex)
            }
        }

        val colorsStr = cursor.getString(ColumnNames.backgroundColors.ordinal)
        if (!colorsStr.isNullOrEmpty()) {
            colorsStr.split(",").let {
                newObject.backgroundColors = it
            }
        }

        return newObject
    }

    /**
     * Unlike getContentValues, this writes no cardId, dynamic colour or text columns, and it takes
     * publishedDateTime only from meta, never from the publishedDateTime field.
     */
    override fun getUpdateValues(model: PrinoTecModel?): ContentValues {
        val values = ContentValues()
        if (model != null) {
            // Content table
            val content = model as Content
            values.put(ColumnNames.contentId.toString(), content.contentId)
            // A null category writes a null column, which objectAtCursor reads back as no
            // category.
            values.put(ColumnNames.categoryId.toString(), content.category?.ordinal)
            values.put(ColumnNames.title.toString(), content.title ?: "")
            values.put(ColumnNames.shortContent.toString(), content.shortContent ?: "")
            values.put(ColumnNames.headerImage.toString(), content.headerImage ?: "")
            values.put(ColumnNames.headerIcon.toString(), content.headerIcon ?: "")

            // A null type is stored as UNDEFINED's key, 0; a null status as DELETED's key, 2.
            var type = (content?.type ?: Type.UNDEFINED).key
            type = if (type < 0) Type.UNDEFINED.key else type
            values.put(ColumnNames.type.toString(), type)

            var st = (content?.status ?: Status.DELETED).key
            st = if (st < 0) Status.DELETED.key else st
            values.put(ColumnNames.status.toString(), st)

            values.put(ColumnNames.displayOrder.toString(), content?.displayOrder ?: 0)
            values.put(ColumnNames.url.toString(), content?.url ?: "")

            values.put(ColumnNames.hasTargetClinics.toString(), content.hasTargetClinics)

            values.put(ColumnNames.targetTypes.toString(), content.getTargetTypesString())

            values.put(ColumnNames.targetAnimals.toString(), content.getTargetAnimalsString())

            values.put(ColumnNames.targetStates.toString(), content.getTargetStatesString())

            values.put(ColumnNames.backgroundColors.toString(), content.getBackgroundColorsString())

            // Save PetPartner fields
            if (content.meta != null && content.meta?.publishedDateTime != null) {
                try {
                    // Parsed and reformatted with dateFormatter; a string it cannot parse leaves
                    // the column out of the values.
                    val date = content.meta?.publishedDateTime?.let { dateFormatter.parse(it) }
                    if (date != null) {
                        values.put(
                            ColumnNames.publishedDateTime.toString(), dateFormatter.format(date)
                        )
                    }
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
        }
        return values
    }

    override fun getContentValues(): ContentValues {
        val values = ContentValues()

        // Content fields
        values.put(ColumnNames.contentId.toString(), contentId)
        values.put(ColumnNames.categoryId.toString(), category?.ordinal)
        values.put(ColumnNames.title.toString(), title ?: "")
        values.put(ColumnNames.shortContent.toString(), shortContent ?: "")
        values.put(ColumnNames.headerImage.toString(), headerImage ?: "")
        values.put(ColumnNames.headerIcon.toString(), headerIcon ?: "")
        // A null type or status falls back to UNDEFINED (0) or DELETED (2).
        values.put(ColumnNames.type.toString(), type.takeIf { it != null }?.key ?: Type.UNDEFINED.key)
        values.put(ColumnNames.status.toString(), status.takeIf { it != null }?.key ?: Status.DELETED.key)
        values.put(ColumnNames.displayOrder.toString(), displayOrder)
        values.put(ColumnNames.url.toString(), url ?: "")
        values.put(ColumnNames.hasTargetClinics.toString(), hasTargetClinics)

        values.put(ColumnNames.cardId.toString(), cardID)

        values.put(ColumnNames.backgroundColor.toString(), backgroundColor)
        values.put(ColumnNames.textColor.toString(), textColor)
        values.put(ColumnNames.dynamicTitle.toString(), dynamicTitle)
        values.put(ColumnNames.dynamicShortContent.toString(), dynamicShortContent)
        values.put(ColumnNames.backgroundColors.toString(), this.getBackgroundColorsString())

        values.put(ColumnNames.targetTypes.toString(), getTargetTypesString())
        values.put(ColumnNames.targetAnimals.toString(), getTargetAnimalsString())
        values.put(ColumnNames.targetStates.toString(), getTargetStatesString())

        // Meta fields
        val pubDateTime = publishedDateTime
        // Prefers the Date field. Otherwise meta's string is parsed and reformatted with the same
        // pattern; parse ignores text after the seconds, so that text is dropped. If that parse
        // fails, the column is omitted, and having neither value writes an empty string.
        if (pubDateTime != null) {
            values.put(
                ColumnNames.publishedDateTime.toString(), contentDateFormatter.format(pubDateTime)
            )
        } else if (meta?.publishedDateTime != null) {
            try {
                val date = contentDateFormatter.parse(meta?.publishedDateTime ?: "")
                if (date != null) {
                    values.put(
                        ColumnNames.publishedDateTime.toString(), contentDateFormatter.format(date)
                    )
                }
            } catch (e: ParseException) {
                if (e.message != null) {
                    Logger.logger["Content"].log("GetContentValues: %s", e.message)
                }
            }
        } else {
            values.put(ColumnNames.publishedDateTime.toString(), "")
        }

        return values
    }

    /**
     * Eleven of the fifteen types are supported; UNDEFINED, PET_CARD, INSURANCE_CARD,
     * UPCOMING_CARD and a null type give false.
     */
    val isTypeSupported: Boolean
        get() {
            return when (type) {
                Type.ARTICLE -> true
                Type.NEWS_ARTICLE -> true
                Type.TODO_MODULE -> true
                Type.APPOINTMENT_MODULE -> true
                Type.INSURANCE_ARTICLE -> true
                Type.FOOD_ARTICLE -> true
                Type.INSURANCE_MODULE -> true
                Type.CAROUSEL -> true
                Type.ACTION_CAROUSEL -> true
                Type.CATEGORY_HEADER -> true
                Type.FOOD_CARD -> true
                else -> false
            }
        }

    /**
     * The four article types, all of which isTypeSupported also accepts.
     */
    val isTypeArticle: Boolean
        get() {
            return when (type) {
                Type.ARTICLE, Type.NEWS_ARTICLE, Type.INSURANCE_ARTICLE, Type.FOOD_ARTICLE -> true
                else -> false
            }
        }

    override fun toString(): String {
        return "Content{" + "contentId=" + contentId + ", title='" + title + '\'' + ", shortContent='" + shortContent + '\'' + ", headerImage='" + headerImage + '\'' + ", headerIcon='" + headerIcon + '\'' + ", type=" + type + ", status=" + status + ", displayOrder=" + displayOrder + ", url='" + url + '\'' + '}'
    }

    enum class Status(val key: Int) {
        @SerializedName("0")
        DRAFT(0),

        @SerializedName("1")
        PUBLISHED(1),

        @SerializedName("2")
        DELETED(2);

        companion object {
            /**
             * Linear scan over the entries; any key other than 0, 1 or 2 maps to DELETED.
             */
            fun fromKey(key: Int): Status {
                for (type in Status.entries) {
                    if (type.key == key) return type
                }
                return DELETED
            }
        }
    }

    enum class Type(val key: Int) {
        @SerializedName("0")
        UNDEFINED(0),

        @SerializedName("1")
        ARTICLE(1),

        @SerializedName("2")
        NEWS_ARTICLE(2),

        @SerializedName("3")
        TODO_MODULE(3),

        @SerializedName("4")
        APPOINTMENT_MODULE(4),

        @SerializedName("5")
        INSURANCE_ARTICLE(5),

        @SerializedName("6")
        FOOD_ARTICLE(6),

        @SerializedName("7")
        INSURANCE_MODULE(7),

        @SerializedName("8")
        CAROUSEL(8),

        @SerializedName("9")
        PET_CARD(9),

        @SerializedName("10")
        INSURANCE_CARD(10),

        @SerializedName("11")
        ACTION_CAROUSEL(11),

        @SerializedName("12")
        UPCOMING_CARD(12),

        @SerializedName("13")
        CATEGORY_HEADER(13),

        @SerializedName("14")
        FOOD_CARD(14);

        companion object {
            /**
             * Keys 0 to 14 map to their constant; any other key gives UNDEFINED.
             */
            fun fromKey(key: Int): Type {
                for (type in Type.entries) {
                    if (type.key == key) return type
                }
                return UNDEFINED
            }
        }
    }

    /**
     * Has no key field: the serialized names equal the ordinals, and both storage and fromKey use
     * the ordinal, so reordering the constants changes what stored categoryIds mean.
     */
    enum class ContentCategory(val filterName: String, val analyticsActionName: String) {
        @SerializedName("0")
        DEFAULT_ALL("All", "all"),

        @SerializedName("1")
        NUTRITION("Nutrition", "nutrition"),

        @SerializedName("2")
        COSTS_OF_CARE("Costs of Care", "costsOfCare"),

        @SerializedName("3")
        WELLNESS("Wellness", "wellness"),

        @SerializedName("4")
        DISEASE_PREVENTION("Disease Prevention", "diseasePrevention"),

        @SerializedName("5")
        FLEAS_TICKS_HEARTWORM("Fleas, Ticks, & Heartworm", "fleasTicksHeartworm");

        companion object {
            /**
             * Example: 2 gives COSTS_OF_CARE and 9 gives DEFAULT_ALL.
             */
            fun fromKey(key: Int): ContentCategory {
                for (category in ContentCategory.entries) {
                    if (category.ordinal == key) return category
                }
                return DEFAULT_ALL
            }

            // Distinct categories of the articles in filter order, always including DEFAULT_ALL
            fun getCategories(articles: List<Content>): List<ContentCategory> {
                // Example: WELLNESS, NUTRITION, WELLNESS, COSTS_OF_CARE become the distinct
                // [WELLNESS, NUTRITION, COSTS_OF_CARE], which filterOrder sorts to [COSTS_OF_CARE,
                // NUTRITION, WELLNESS], and DEFAULT_ALL is prepended. Every constant appears in
                // filterOrder, so that sort decides the final order. An empty list gives just
                // [DEFAULT_ALL].
                val categories = articles.mapNotNull { it.category }
                    .distinctBy { it.filterName }
                    .sortedBy { it.ordinal }
                val filterOrder = listOf(
                    DEFAULT_ALL,
                    COSTS_OF_CARE,
                    NUTRITION,
                    WELLNESS,
                    DISEASE_PREVENTION,
                    FLEAS_TICKS_HEARTWORM
                )
                val sorted = categories.sortedWith(compareBy { filterOrder.indexOf(it) })
                if (sorted.any { it == DEFAULT_ALL }) {
                    return sorted
                }
                return listOf(DEFAULT_ALL) + sorted
            }
        }
    }

    /**
     * Ordinals double as cursor column indices in objectAtCursor, so the entries may only be
     * reordered together with the query's column order.
     */
    enum class ColumnNames {
        _id,
        contentId,
        categoryId,
        title,
        shortContent,
        headerImage,
        headerIcon,
        type,
        status,
        displayOrder,
        url,

        // PetPartner Fields
        publishedDateTime,
        hasTargetClinics,
        targetTypes,
        targetAnimals,
        targetStates,
        cardId,

        // dynamic
        backgroundColor,
        textColor,
        dynamicTitle,
        dynamicShortContent,

        backgroundColors;

        companion object {
            /**
             * Built once when the companion initializes; getDBColumnNames copies names from it on
             * each call.
             */
            val valuesList: Array<ColumnNames> = entries.toTypedArray()
        }
    }

    /**
     * Holds the per-card values that createRelatedObjects copies onto Content; key and value are
     * not read in this class.
     */
    class Params {
        var key: String? = null
        var value: String? = null
        var backgroundColor: String? = null
        var textColor: String? = null
        var dynamicTitle: String? = null
            private set
        var dynamicShortContent: String? = null
            private set
    }

    companion object {
        /**
         * DB_CREATE_TABLE is built from this value when the companion initializes, so reassigning
         * it later changes getDBTableName but not the create statement.
         */
        var DB_TABLE_NAME = "content"
        val DB_CREATE_TABLE = ("create table " + DB_TABLE_NAME + " (_id integer primary key, "
                + "contentId int, categoryId int, title text, "
                + "shortContent text, headerImage text, headerIcon int, "
                + "type int, status int, "
                + "displayOrder int, url text, "
                + "publishedDateTime text, hasTargetClinics int, "
                + "targetTypes text, targetAnimals text, "
                + "targetStates text hasTargetClinics int, "
                + "cardId int, backgroundColor text, "
                + "textColor text, dynamicTitle text, "
                + "dynamicShortContent text, backgroundColors text "
                + ");")
    }
}
