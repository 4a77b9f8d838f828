/*
 * Maps a user between its SQLite row in the users table and an in-memory object, and answers a few
 * questions about that user's names, sync state, zip code and notification opt-outs. The
 * ColumnNames enum fixes the column order: DB_CREATE_TABLE declares the columns in that order,
 * getDBColumnNames returns them in that order, and objectAtCursor reads cursor columns by enum
 * ordinal. getContentValues builds a full row for insert. getUpdateValues puts only the columns
 * where another User differs from this one. createRelatedObjects saves the linked images and
 * rebuilds the opt-out rows through PrinoTecDB, and objectAtCursor reads them back through
 * PrinoTecDB.
 */
package com.galmezo.petpartner.data.models.db

import android.content.ContentValues
import android.database.Cursor
import android.text.TextUtils
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern
import logging.Logger

class User : PrinoTecModel() {
    companion object {
        var DB_TABLE_NAME = "users"
        /**
         * Columns are declared in the same order as the ColumnNames entries, so each entry's
         * ordinal is also its column index; adding or moving a column here needs the same change
         * in the enum.
         */
        val DB_CREATE_TABLE =
            ("create table "
                    + DB_TABLE_NAME
                    + " ("
                    + ColumnNames._id
                    + " integer primary key autoincrement, "
                    + ColumnNames.userId
                    + " int, "
                    + ColumnNames.firstName
                    + " text, "
                    + ColumnNames.lastName
                    + " text, "
                    + ColumnNames.gender
                    + " text, "
                    + ColumnNames.createDateTime
                    + " text, "
                    + ColumnNames.modifiedDateTime
                    + " text, "
                    + ColumnNames.emailAddress
                    + " text, "
                    + ColumnNames.mobilePhoneNumber
                    + " text, "
                    + ColumnNames.password
                    + " text, "
                    + ColumnNames.referralCode
                    + " int, "
                    + ColumnNames.notifyCount
                    + " int, "
                    + ColumnNames.imageId
                    + " int, "
                    + ColumnNames.emailNotify
                    + " int, "
                    + ColumnNames.pushNotify
                    + " int, "
                    + ColumnNames.smsNotify
                    + " int, "
                    + ColumnNames.sourcePlaceName
                    + " text, "
                    + ColumnNames.allowCalendarSync
                    + " int, "
                    + ColumnNames.userType
                    + " int, "
                    + ColumnNames.matchType
                    + " int, "
                    + ColumnNames.lastActivityDateTime
                    + " text, "
                    + ColumnNames.createdWithGeneratedPassword
                    + " int, "
                    + ColumnNames.twoWayEnabled
                    + " int, "
                    + ColumnNames.passwordUpdatedDateTime
                    + " text, "
                    + ColumnNames.zipCode
                    + " text, "
                    + ColumnNames.headerImageId
                    + " int, "
                    + ColumnNames.syncCode
                    + " text, "
                    + ColumnNames.state
                    + " text, "
                    + ColumnNames.isSynced
                    + " int );")
    }

    /**
     * Local autoincrement key, returned by getLocalPrimaryKey; it stays -1 unless objectAtCursor
     * fills it from the _id column.
     */
    var rowId = -1L
    /**
     * Remote key, returned by getRemotePrimaryKey and stored in the userId column at ordinal 1.
     */
    var userId: Long = -1L

    var firstName = ""

    var lastName = ""

    var gender = ""

    var emailAddress = ""

    var mobilePhoneNumber = ""

    var password = ""

    var referralCode = 0

    var notifyCount = 0

    var sourcePlaceName = ""

    override fun getDBTableName(): String {
        return DB_TABLE_NAME
    }

    /**
     * Builds the names from ColumnNames in ordinal order, so a query using this projection yields
     * columns at the indexes objectAtCursor reads.
     */
    override fun getDBColumnNames(): Array<String> {
        val length = ColumnNames.entries.size
        val list = ColumnNames.valuesList
        val names =
            Array<String>(length) { list[it].toString() }
        return names
    }

    /**
     * Dates default to the moment the object is built; objectAtCursor replaces them only when the
     * stored text is non-empty and parses.
     */
    var createDateTime: Date? = Date()
    var modifiedDateTime: Date? = Date()

    var emailNotify: Boolean = false

    var pushNotify = true

    var smsNotify = false

    var allowCalendarSync: Boolean = true

    var userType: Int = -1

    var matchType: Int = -1

    var lastActivityDateTime: Date? = Date()

    var zipCode: String? = ""

    var createdWithGeneratedPassword = false

    var twoWayEnabled: Boolean = false

    var passwordUpdatedDateTime: Date? = Date()

    var additionalData: UserAdditionalData? = null
    /**
     * Local sync flag, stored in the isSynced column; isSynced() also treats
     * additionalData.isSynced as a source.
     */
    private var synced: Boolean = false

    var image: ImageLinks? = ImageLinks()

    var animals: MutableList<Animal> = ArrayList()

    var appointments: ArrayList<Appointment> = ArrayList()

    var notifications: ArrayList<InAppNotification> = ArrayList()

    var places: ArrayList<Place> = ArrayList()

    var notes: ArrayList<Note> = ArrayList()

    override fun getLocalPrimaryKey(): Long {
        return this.rowId
    }

    override fun getRemotePrimaryKey(): Long {
        return this.userId
    }

    /**
     * Returns the ordinal of userId, which is 1, and matches its column index in the table.
     */
    override fun getRemotePrimaryColumnIndex(): Int {
        return ColumnNames.userId.ordinal
    }

    /**
     * Each image is saved only when db is non-null and the image has a positive id, so an unsaved
     * image with id 0 or -1 never creates a row.
     */
    override fun createRelatedObjects(db: PrinoTecDB?) {
        val imageId = this.image?.imageId ?: -1L
        if (image != null && imageId > 0 && db != null) {
            db.createDBObject(image)
        }

        val headerImage = userExperiencePreferences?.headerImage
        val headerImageId = headerImage?.imageId
        if (headerImageId != null && headerImageId > 0 && db != null) {
            db.createDBObject(headerImage)
        }

        // Copies the server-side sync flag into the field that getContentValues writes to the
        // isSynced column.
        additionalData?.isSynced?.let {
            this.synced = it
        }

        // Clears the opt-outs first and then inserts the current ones, so the table ends up
        // holding exactly this user's list, or nothing when additionalData or its opt-outs are
        // null.
        db?.clearUserOptOuts()
        val optOuts = additionalData?.optOuts.orEmpty()
        for (item: OptOut in optOuts) {
            db?.createOptOutObject(item)
        }
    }

    /**
     * Always returns a new User. With a null cursor that User keeps all defaults. Otherwise it is
     * filled from the cursor's current row, so the caller must position the cursor first.
     */
    override fun objectAtCursor(db: PrinoTecDB?, cursor: Cursor?): User {
        var user = User()

        cursor?.let {
            // Every read uses the enum ordinal as the column index, which requires the cursor's
            // columns to be in ColumnNames order.
            user.rowId = cursor.getLong(ColumnNames._id.ordinal)
            user.userId = cursor.getLong(ColumnNames.userId.ordinal)
            user.firstName = cursor.getString(ColumnNames.firstName.ordinal)
            user.lastName = cursor.getString(ColumnNames.lastName.ordinal)
            user.gender = cursor.getString(ColumnNames.gender.ordinal)

            user.emailAddress = cursor.getString(ColumnNames.emailAddress.ordinal)
            user.mobilePhoneNumber = cursor.getString(ColumnNames.mobilePhoneNumber.ordinal)
            user.password = cursor.getString(ColumnNames.password.ordinal)
            user.referralCode = cursor.getInt(ColumnNames.referralCode.ordinal)

            user.notifyCount = cursor.getInt(ColumnNames.notifyCount.ordinal)
            user.sourcePlaceName = cursor.getString(ColumnNames.sourcePlaceName.ordinal)
            user.zipCode = cursor.getString(ColumnNames.zipCode.ordinal)

            user.syncCode = cursor.getString(ColumnNames.syncCode.ordinal)
            user.state = cursor.getString(ColumnNames.state.ordinal)

            // Flags are stored as integers; any non-zero value reads back as true.
            user.emailNotify = cursor.getInt(ColumnNames.emailNotify.ordinal) != 0
            user.pushNotify = cursor.getInt(ColumnNames.pushNotify.ordinal) != 0
            user.smsNotify = cursor.getInt(ColumnNames.smsNotify.ordinal) != 0
            user.allowCalendarSync = cursor.getInt(ColumnNames.allowCalendarSync.ordinal) != 0
            user.userType = cursor.getInt(ColumnNames.userType.ordinal)
            user.matchType = cursor.getInt(ColumnNames.matchType.ordinal)
            user.createdWithGeneratedPassword =
                cursor.getInt(ColumnNames.createdWithGeneratedPassword.ordinal) != 0
            user.twoWayEnabled = cursor.getInt(ColumnNames.twoWayEnabled.ordinal) != 0
            user.synced = cursor.getInt(ColumnNames.isSynced.ordinal) != 0

            // UTC, fixed US locale and no zone suffix; getContentValues writes the create and
            // modified dates in this same pattern, so those two round-trip.
            val format =
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply {
                    this.timeZone = TimeZone.getTimeZone("UTC")
                }

            // The three parses share one try block: if the create date fails to parse, the
            // modified and last-activity dates are skipped and keep their construction-time
            // defaults, and the error is only logged.
            try {
                run {
                    val dateText = cursor.getString(ColumnNames.createDateTime.ordinal)
                    if (!TextUtils.isEmpty(dateText)) {
                        user.createDateTime = format.parse(dateText)
                    }
                }

                run {
                    val dateText = cursor.getString(ColumnNames.modifiedDateTime.ordinal)
                    if (!TextUtils.isEmpty(dateText)) {
                        user.modifiedDateTime = format.parse(dateText)
                    }
                }

                run {
                    val dateText = cursor.getString(ColumnNames.lastActivityDateTime.ordinal)
                    if (!TextUtils.isEmpty(dateText)) {
                        user.lastActivityDateTime = format.parse(dateText)
                    }
                }
            } catch (e: ParseException) {
                Logger.logger.log(e)
            }

            // The stored image id is looked up through db; with a null db, or a result that is not
            // an ImageLinks, image becomes null.
            val image = db?.fetchObjectById(ImageLinks(), cursor.getInt(ColumnNames.imageId.ordinal)) as? ImageLinks
            user.image = image

            // A new preferences object is always attached, even when the header image lookup
            // returns null.
            val headerImage = db?.fetchObjectById(ImageLinks(), cursor.getInt(ColumnNames.headerImageId.ordinal)) as? ImageLinks
            val preferences = UserExperiencePreferences()
            preferences.headerImage = headerImage
            user.userExperiencePreferences = preferences

            // additionalData is built only when db is non-null and the lookup returns a list; it
            // carries the sync flag just read from the row.
            val optOuts = db?.findUserPlaceOptOuts()
            val list = optOuts?.toList()
            if (list != null) {
                user.additionalData =
                    UserAdditionalData(
                        isSynced = user.synced,
                        optOuts = list
                    )
            }
        }

        return user
    }

    var errors: Error? = null

    var userExperiencePreferences: UserExperiencePreferences? = null
    var address1: String? = null
    var address2: String? = null
    var syncCode: String? = ""
    var state: String = ""

    /**
     * Joins the names with one space only when a last name exists, e.g. "Ann" and "Lee" give "Ann
     * Lee", while "Ann" and "" give "Ann".
     */
    fun fullName(): String {
        var userName = this.firstName
        if (!TextUtils.isEmpty(this.lastName)) {
            userName += " ${this.lastName}"
        }

        return userName
    }

    /**
     * True when either the stored flag or additionalData.isSynced is true; a false or null
     * additionalData flag never overrides a true stored flag.
     */
    fun isSynced(): Boolean {
        var isSynced = synced
        if (additionalData?.isSynced == true) {
            isSynced = true
        }

        return isSynced
    }

    /**
     * Builds a full row for insert. The boolean columns are written as Kotlin Booleans, which
     * objectAtCursor reads back as integers.
     */
    override fun getContentValues(): ContentValues {
        val values = ContentValues()

        // Name, e-mail, phone number and password are stored blank
        values.put(ColumnNames.userId.toString(), userId)
        values.put(ColumnNames.firstName.toString(), "")

        values.put(ColumnNames.lastName.toString(), "")

        values.put(ColumnNames.gender.toString(), gender)

        values.put(ColumnNames.emailAddress.toString(), "")

        if (this.mobilePhoneNumber.isNotEmpty()) {
            val firstDigit = mobilePhoneNumber[0]
            if (firstDigit == '0' || firstDigit == '1') {
                this.mobilePhoneNumber = this.mobilePhoneNumber.drop(1)
            }
        }

        values.put(ColumnNames.mobilePhoneNumber.toString(), "")

        values.put(ColumnNames.password.toString(), "")

        values.put(ColumnNames.referralCode.toString(), referralCode)

        values.put(ColumnNames.notifyCount.toString(), notifyCount)

        values.put(ColumnNames.emailNotify.toString(), emailNotify)

        values.put(ColumnNames.pushNotify.toString(), pushNotify)

        values.put(ColumnNames.smsNotify.toString(), smsNotify)

        values.put(ColumnNames.sourcePlaceName.toString(), sourcePlaceName)

        values.put(ColumnNames.allowCalendarSync.toString(), allowCalendarSync)

        values.put(ColumnNames.userType.toString(), userType)

        values.put(ColumnNames.matchType.toString(), matchType)

        values.put(ColumnNames.syncCode.toString(), syncCode)

        values.put(ColumnNames.state.toString(), state)

        values.put(ColumnNames.isSynced.toString(), synced)

        // Each date is written only when non-null, so a null date leaves that column out of the
        // values.
        lastActivityDateTime?.let {
            values.put(ColumnNames.lastActivityDateTime.toString(),
                lastActivityDateTime?.let { dateFormatter.format(it) })
        }

        passwordUpdatedDateTime?.let {
            values.put(ColumnNames.passwordUpdatedDateTime.toString(),
                passwordUpdatedDateTime?.let { dateFormatter.format(it) })
        }

        values.put(ColumnNames.createdWithGeneratedPassword.toString(), createdWithGeneratedPassword)

        values.put(ColumnNames.twoWayEnabled.toString(), twoWayEnabled)

        // A missing image, or an id of 0 or below, leaves imageId out of the values instead of
        // writing -1.
        val imageId = this.image?.imageId ?: -1L
        val headerImageId = this.userExperiencePreferences?.headerImage?.imageId ?: -1L
        if (this.image != null && imageId > 0) {
            values.put(ColumnNames.imageId.toString(), imageId)
        }

        if (this.userExperiencePreferences?.headerImage != null && headerImageId > 0) {
            values.put(ColumnNames.headerImageId.toString(), headerImageId)
        }

        // This is the same UTC pattern objectAtCursor parses with, used here for the create and
        // modified dates.
        val format =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply {
                this.timeZone = TimeZone.getTimeZone("UTC")
            }

        createDateTime?.let {
            values.put(ColumnNames.createDateTime.toString(),
                createDateTime?.let { format.format(it) })
        }

        modifiedDateTime?.let {
            values.put(ColumnNames.modifiedDateTime.toString(),
                modifiedDateTime?.let { format.format(it) })
        }

        return values
    }

    /**
     * Treats model as the newer copy and this as the stored one, and puts only the columns whose
     * values differ. A model that is null or not a User yields empty values.
     */
    override fun getUpdateValues(model: PrinoTecModel?): ContentValues {
        val values = ContentValues()

        val user = model as? User

        val format =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                .apply {
                    this.timeZone = TimeZone.getTimeZone("UTC")
                }

        user?.let {
            if (it.gender != this.gender) {
                values.put(ColumnNames.gender.toString(), it.gender)
            }

            if (it.mobilePhoneNumber.isNotEmpty()) {
                val firstDigit = it.mobilePhoneNumber[0]
                if (firstDigit == '0' || firstDigit == '1') {
                    it.mobilePhoneNumber = it.mobilePhoneNumber.drop(1)
                }
            }

            if (it.referralCode != this.referralCode) {
                values.put(ColumnNames.referralCode.toString(), it.referralCode)
            }

            if (it.notifyCount != this.notifyCount) {
                values.put(ColumnNames.notifyCount.toString(), it.notifyCount)
            }

            if (it.emailNotify != this.emailNotify) {
                values.put(ColumnNames.emailNotify.toString(), it.emailNotify)
            }

            if (it.pushNotify != this.pushNotify) {
                values.put(ColumnNames.pushNotify.toString(), it.pushNotify)
            }

            if (it.smsNotify != this.smsNotify) {
                values.put(ColumnNames.smsNotify.toString(), it.smsNotify)
            }

            if (it.allowCalendarSync != this.allowCalendarSync) {
                values.put(ColumnNames.allowCalendarSync.toString(), it.allowCalendarSync)
            }

            if (it.sourcePlaceName != this.sourcePlaceName) {
                values.put(ColumnNames.sourcePlaceName.toString(), it.sourcePlaceName)
            }

            if (it.userType != this.userType) {
                values.put(ColumnNames.userType.toString(), it.userType)
            }

            if (it.matchType != this.matchType) {
                values.put(ColumnNames.matchType.toString(), it.matchType)
            }

            if (it.createdWithGeneratedPassword != this.createdWithGeneratedPassword) {
                values.put(
                    ColumnNames.createdWithGeneratedPassword.toString(),
                    it.createdWithGeneratedPassword)
            }

            if (it.twoWayEnabled != this.twoWayEnabled) {
                values.put(ColumnNames.twoWayEnabled.toString(), it.twoWayEnabled)
            }

            if (it.syncCode != this.syncCode) {
                values.put(ColumnNames.syncCode.toString(), it.syncCode)
            }

            if (it.state != this.state) {
                values.put(ColumnNames.state.toString(), it.state)
            }

            // Dates are compared by reference, not by value, so a different Date object with the
            // same time is still written.
            it.passwordUpdatedDateTime?.let { updateDateTime ->
                val updateDateTime =
                    it.passwordUpdatedDateTime?.let { updateDateTime -> format.format(updateDateTime) }

                if (it.passwordUpdatedDateTime !== this.passwordUpdatedDateTime) {
                    values.put(ColumnNames.passwordUpdatedDateTime.toString(), updateDateTime)
                }
            }

            it.lastActivityDateTime?.let { lastDateTime ->
                val lastDateTime =
                    it.lastActivityDateTime?.let { lastDateTime -> format.format(lastDateTime) }

                if (it.lastActivityDateTime !== this.lastActivityDateTime) {
                    values.put(ColumnNames.lastActivityDateTime.toString(), lastDateTime)
                }
            }

            // If this has no image, or its id is 0, the model's image id is written when positive.
            // Otherwise it is written only when it is positive and different. E.g. stored 5 and
            // model 9 writes 9; stored 5 and model 0 writes nothing.
            val imageId = this.image?.imageId ?: -1L
            val otherImageId = it.image?.imageId ?: -1L
            if (this.image == null || imageId == 0L) {
                if (it.image != null && otherImageId > 0) {
                    values.put(ColumnNames.imageId.toString(), otherImageId)
                }
            } else if (it.image != null && otherImageId > 0 && otherImageId != imageId) {
                values.put(ColumnNames.imageId.toString(), otherImageId)
            }

            val preferences = this.userExperiencePreferences
            val headerImage = preferences?.headerImage
            val additionalData = it.additionalData
            val otherSynced = additionalData?.isSynced

            // The header image column is always written here, taken from this object's
            // preferences: its id when positive, otherwise an empty string.
            val headerImageId = headerImage?.imageId ?: 0

            if (headerImage != null && headerImageId > 0) {
                values.put(ColumnNames.headerImageId.toString(), headerImageId)
            } else {
                values.put(ColumnNames.headerImageId.toString(), "")
            }

            // Written only when the model carries additionalData and its flag differs from the
            // stored flag; a null model flag therefore also counts as a change.
            if (it.additionalData != null && this.synced != otherSynced) {
                values.put(ColumnNames.isSynced.toString(), otherSynced)
            }
        }

        return values
    }

    // region Insurance Helpers
    fun getInsuranceFormattedZipCode(): String? {
        // Returns the first five digits of a valid US zip, e.g. "12345-6789" becomes "12345"; an
        // invalid or null zip returns null.
        return if (hasValidUsZipCode()) {
            try {
                val z = zipCode
                z?.substring(0, Math.min(z.length, 5))
            } catch (ex: Exception) {
                Logger.logger.log("getInsuranceFormattedZipCode: %s", ex.message)
                null
            }
        } else null
    }

    fun isGeneralEmailEnabled(): Boolean {
        // With insurance enabled, the answer comes from opt-outs instead of emailNotify. A null or
        // empty list means enabled, and any Email opt-out with placeRefCode 0 or below disables
        // it.
        return if (PrinoTecActivity.COMPANION.insuranceEnabled) {
            val optOuts = additionalData?.optOuts
            if (optOuts != null) {
                if (optOuts.isEmpty()) {
                    true
                } else {
                    val optOutList = optOuts.filter { o -> o.communicationChannel == OptOut.Channel.Email }
                    // Email opt-outs with a positive placeRefCode do not count here, e.g. a single
                    // Email opt-out with code 7 still returns true.
                    optOutList.none { o -> o.placeRefCode <= 0 }
                }
            } else {
                true
            }
        } else {
            emailNotify
        }
    }

    fun isGeneralPushEnabled(): Boolean {
        // Same rules as isGeneralEmailEnabled but for the Push channel, falling back to pushNotify
        // when insurance is off; e.g. a Push opt-out with code 0 returns false.
        return if (PrinoTecActivity.COMPANION.insuranceEnabled) {
            val optOuts = additionalData?.optOuts
            if (optOuts != null) {
                if (optOuts.isEmpty()) {
                    true
                } else {
                    val optOutList = optOuts.filter { o -> o.communicationChannel == OptOut.Channel.Push }
                    optOutList.none { o -> o.placeRefCode <= 0 }
                }
            } else {
                true
            }
        } else {
            pushNotify
        }
    }

    fun hasValidUsZipCode(): Boolean {
        // Accepts five digits with an optional dash and four digits, e.g. "12345" or "12345-6789",
        // and rejects "1234". A null zip is matched as empty and fails.
        val m =
            Pattern.compile("^[0-9]{5}(?:-[0-9]{4})?$")
                .matcher(zipCode.orEmpty())
        return m.matches()
    }
    // endregion

    enum class ColumnNames {
        /**
         * Entry order is the column order in DB_CREATE_TABLE, and each ordinal is used as a cursor
         * index, so entries must not be reordered on their own.
         */
        _id,
        userId,
        firstName,
        lastName,
        gender,
        createDateTime,
        modifiedDateTime,
        emailAddress,
        mobilePhoneNumber,
        password,
        referralCode,
        notifyCount,
        imageId,
        emailNotify,
        pushNotify,
        smsNotify,
        sourcePlaceName,
        allowCalendarSync,
        userType,
        matchType,
        lastActivityDateTime,
        createdWithGeneratedPassword,
        twoWayEnabled,
        passwordUpdatedDateTime,
        zipCode,
        headerImageId,
        syncCode,
        state,
        isSynced;

        companion object {
            /**
             * Array of all entries in ordinal order, which getDBColumnNames indexes to build the
             * column names.
             */
            val valuesList = entries.toTypedArray()
        }
    }
}
