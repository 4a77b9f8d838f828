/*
 * Models one row of a list, tagged by a RowItemType that decides which of its nullable payload
 * fields get filled. Each secondary constructor first delegates to the primary one to set the
 * type, then fills only the fields that type uses. The carousel constructors throw when given a
 * type they don't accept. Fields stay mutable and default to null or zero, so readers should check
 * rowItem before reading a payload. Equality and hashing look at the row type alone.
 */
package com.galmezo.petpartner.data.models.response

import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.Appointment
import com.galmezo.petpartner.data.models.db.Note
import com.galmezo.petpartner.data.models.db.home.Content
import com.galmezo.petpartner.data.models.db.home.Cta
import java.util.ArrayList

data class YouItem(
    var rowItem: RowItemType = RowItemType.ARTICLE_CAROUSEL
) {

    //used if rowItem == RowItemType.APPOINTMENT
    var appointment: Appointment? = null
    var todo: Note? = null
    private var shouldShowInsuranceCard = false
    var featuredPet: Animal? = null

    var content: Content? = null
    var multiCardItems: List<Content>? = null
    var headerTitle: String? = null
    var backgroundColor: String? = null
    var itemCount = 0

    var ctas: List<Cta>? = null
    var articleFilters: List<Content.ContentCategory>? = null

    enum class RowItemType {
        APPOINTMENT,
        TODO,
        TODO_EMPTY_STATE,
        INSURANCE,
        CONTENT_CAROUSEL,
        SINGLE_CONTENT_CAROUSEL,
        ACTION_CAROUSEL,
        ARTICLE_CAROUSEL
    }

    constructor(appointment: Appointment, itemCount: Int) : this(RowItemType.APPOINTMENT) {
        this.itemCount = itemCount
        this.appointment = appointment
    }

    constructor(todo: Note, itemCount: Int) : this(RowItemType.TODO) {
        this.itemCount = itemCount
        this.todo = todo
    }

    constructor(content: Content, featuredPet: Animal?) : this(RowItemType.INSURANCE) {
        this.featuredPet = featuredPet
        this.itemCount = 0
        this.content = content
    }

    constructor(
        multiCardItems: List<Content>,
        headerTitle: String?,
        rowItemType: RowItemType,
        shouldShowInsuranceCard: Boolean,
        featuredPet: Animal?,
    ) : this(rowItemType) {
        // Only the two content carousel types pass; any other type, such as ACTION_CAROUSEL,
        // throws after the primary constructor has already run.
        if (rowItemType == RowItemType.CONTENT_CAROUSEL || rowItemType == RowItemType.SINGLE_CONTENT_CAROUSEL) {
            this.multiCardItems = multiCardItems
            this.headerTitle = headerTitle
            this.featuredPet = featuredPet
            this.shouldShowInsuranceCard = shouldShowInsuranceCard
        } else {
            throw Exception("Must implement type RowItemType.MULTI_CARD or RowItemType.SINGLE_CARD only")
        }
    }

    constructor(
        ctas: ArrayList<Cta>,
        headerTitle: String?,
        rowItemType: RowItemType,
        shouldShowInsuranceCard: Boolean,
        featuredPet: Animal?,
        content: Content
    ) : this(RowItemType.ACTION_CAROUSEL) {
        // The row type is fixed to ACTION_CAROUSEL by delegation, so the rowItemType argument only
        // decides whether construction succeeds or throws.
        if (rowItemType == RowItemType.ACTION_CAROUSEL) {
            this.content = content
            this.ctas = ctas
            this.headerTitle = headerTitle
            this.featuredPet = featuredPet
            this.shouldShowInsuranceCard = shouldShowInsuranceCard
        } else {
            throw Exception("Must implement type RowItemType.ACTION_CAROUSEL only")
        }
    }

    constructor(
        rowItemType: RowItemType,
        title: String,
        articles: List<Content>,
        articleFilters: List<Content.ContentCategory>,
    ) : this(RowItemType.ARTICLE_CAROUSEL) {
        if (rowItemType == RowItemType.ARTICLE_CAROUSEL) {
            // Articles reuse multiCardItems, the same list the content carousels use.
            this.multiCardItems = articles
            this.headerTitle = title
            this.articleFilters = articleFilters
        } else {
            throw Exception("Must implement type RowItemType.ARTICLE_CAROUSEL only")
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is YouItem) return false

        // Payload is ignored: two APPOINTMENT rows holding different appointments compare equal,
        // consistent with hashCode below.
        return rowItem == other.rowItem
    }

    override fun hashCode(): Int {
        return rowItem.hashCode()
    }
}
