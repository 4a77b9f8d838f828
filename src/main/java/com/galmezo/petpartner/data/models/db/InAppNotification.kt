/*
 * InAppNotification maps one notification to a row of the local "notifications" SQLite table and
 * back, keeping linked image, place, user, appointment and animal objects in their own tables and
 * storing only their ids here. getContentValues builds the row for an insert, getUpdateValues
 * builds only the columns that differ between the stored object and an incoming copy, and
 * objectAtCursor rebuilds an object from a row. objectAtCursor then loads each linked object by
 * its stored id. createRelatedObjects and updateRelatedObjects write the linked objects themselves
 * through PrinoTecDB.createDBObject. Cursor columns are read by ColumnNames ordinals, so the enum
 * order, getDBColumnNames and DB_CREATE_TABLE must stay in step.
 */
package com.galmezo.petpartner.data.models.db

import android.content.ContentValues
import android.database.Cursor

import com.google.gson.annotations.Expose
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.models.db.place.Place

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class InAppNotification() : PrinoTecModel() {
    var errors: Error? = null
    /**
     * Local autoincrement key, left at -1 until the object is read back by objectAtCursor.
     */
    var rowId: Long = -1
    /**
     * Remote key; getRemotePrimaryKey returns it and getRemotePrimaryColumnIndex points at its
     * column.
     */
    var notificationId: Long = -1
    var linkedURL: String = ""
    var message: String = ""
    var notificationType: NotificationType = NotificationType.General
    var subject: String = ""
    var hidden: Boolean = false
    var referenceId: String = ""
    var existsOnServer: Boolean = true
    /**
     * Defaults to the moment of construction; objectAtCursor sets it to null when the stored text
     * is missing or cannot be parsed.
     */
    var createDateTime: Date? = Date()
    /**
     * Each linked object is only saved or referenced by id when that id is positive, so these
     * default instances are not stored unless given an id.
     */
    var image: ImageLinks? = ImageLinks()
    var place: Place? = Place()
    var user: User? = User()
    var appointment: Appointment? = Appointment()
    var animal: Animal? = Animal()
    var htmlMessage: String = ""

    /**
     * Gson neither writes nor reads this field; objectAtCursor fills it from the row, and it
     * serves as the fallback in getPlaceConversationId.
     */
    @Expose(serialize = false, deserialize = false)
    private var placeConversationId: Long = 0
    var placeConversation: PlaceConversation? = PlaceConversation()

    /**
     * Saves each linked object whose id is positive; a place gets an extra check against its
     * stored copy before it is written.
     */
    override fun createRelatedObjects(db: PrinoTecDB?) {
        var id = -1L
        if( image != null ){
            id = image?.imageId ?: -1
            if (image != null && id > 0) {
                db?.createDBObject(image)  // Saves image object into db
            }
        }
        if (place != null) {
            id = place?.placeId ?: -1
            if (place != null && id > 0) {
                // The stored copy decides whether this place overwrites it.
                val tempPlace = db?.fetchObjectById(Place(), id)
                var savePlace: Place? = null
                if (tempPlace is Place) {
                    savePlace = tempPlace
                }
                // A place is written here when no stored row exists or the stored row is
                // incomplete; a complete stored place is left as it is.
                if (savePlace == null || savePlace.placeId <= 0 || savePlace.name == null || savePlace.name!!.isEmpty()) {
                    // The stored place is missing or incomplete, so save this place only as temporarily visible
                    // by setting deletedFromUserPlaces to be true
                    place?.deletedFromUserPlaces = true
                    db?.createDBObject(place)
                }
            }
        }
        if( user != null ){
            id = user?.userId ?: -1
            if (user != null && id > 0){
                db?.createDBObject(user)
            }
        }
        if( appointment != null ){
            id = appointment?.appointmentId ?: -1
            if (appointment != null && id > 0){
                db?.createDBObject(appointment)
            }
        }
        if( animal != null ){
            id = animal?.animalId ?: -1
            if (animal != null && id > 0){
                db?.createDBObject(animal)
            }
        }
    }

    /**
     * Builds the full insert row; a linked id column is added only when that object is non-null
     * with a positive id, so otherwise it is absent from the values.
     */
    override fun getContentValues(): ContentValues {
        var id = -1L
        val values = ContentValues()
        values.put(ColumnNames.notificationId.toString(), notificationId)
        values.put(ColumnNames.linkedURL.toString(), linkedURL)
        values.put(ColumnNames.message.toString(), message)
        try {
            values.put(ColumnNames.notificationType.toString(), notificationType.ordinal)
        }catch (e: Exception){
            notificationType = NotificationType.General
            values.put(ColumnNames.notificationType.toString(), notificationType.ordinal)
        }
        values.put(ColumnNames.hidden.toString(), hidden)
        values.put(ColumnNames.subject.toString(), subject)
        values.put(ColumnNames.referenceId.toString(), referenceId)
        values.put(ColumnNames.existsOnServer.toString(), existsOnServer)
        id = image?.imageId ?: -1
        if( image != null && id > 0 ){
            values.put(ColumnNames.imageId.toString(), id)
        }
        id = place?.placeId ?: -1
        if( place != null && id > 0 ){
            values.put(ColumnNames.placeId.toString(), id)
        }
        id = user?.userId ?: -1
        if( user != null && id > 0 ){
            values.put(ColumnNames.userId.toString(), id)
        }
        id = appointment?.appointmentId ?: -1
        if( appointment != null && id > 0 ){
            values.put(ColumnNames.appointmentId.toString(), id)
        }
        id = animal?.animalId ?: -1
        if( animal != null && id > 0 ){
            values.put(ColumnNames.animalId.toString(), id)
        }
        // UTC with no zone suffix; objectAtCursor parses with the same pattern and zone, so both
        // must change together.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        // A null createDateTime stores a null column value.
        val insertValue = createDateTime?.let {
            dateFormat.format(it)
        }
        values.put(ColumnNames.createDateTime.toString(), insertValue)
        values.put(ColumnNames.htmlMessage.toString(), htmlMessage)
        // The raw field is written first and then replaced by getPlaceConversationId when that is
        // positive; e.g. a placeConversation with id 7 stores 7, while a null placeConversation
        // falls back to the field.
        values.put(ColumnNames.placeConversationId.toString(), placeConversationId)
        if (getPlaceConversationId() > 0) {
            values.put(ColumnNames.placeConversationId.toString(), getPlaceConversationId())
        }
        return values
    }

    /**
     * Names come out in ordinal order, matching the indexes objectAtCursor reads by.
     */
    override fun getDBColumnNames(): Array<String> {
        val count: Int = ColumnNames.valuesList.size
        return Array(count) { i: Int -> ColumnNames.valuesList[i].toString() }
    }

    override fun getDBTableName(): String {
        return DB_TABLE_NAME
    }

    /**
     * Returns "From: <place name>" and "Date: <month d, yyyy>" on two lines, or an empty string
     * when the date, place or place name is null.
     */
    fun getFormattedMessenger(): String {
        val createDateTime = createDateTime
        val place: Place? = place
        if (createDateTime != null && place != null && place.name != null) {
            val timeFormat = SimpleDateFormat("MMMM d, yyyy", Locale.US)
            // No time zone is set on this formatter, so it uses the device default, unlike the UTC
            // storage format.
            val time = timeFormat.format(createDateTime)
            // trimIndent drops the leading and trailing blank lines and the shared indentation,
            // leaving just the two lines.
            return "\n                From: ${place.name}\n                Date: $time\n                ".trimIndent()
        }
        return ""
    }

    override fun getLocalPrimaryKey(): Long {
        return rowId
    }

    override fun getRemotePrimaryColumnIndex(): Int {
        return ColumnNames.notificationId.ordinal
    }

    override fun getRemotePrimaryKey(): Long {
        return notificationId
    }

    /**
     * Prefers the linked conversation's id when it is positive, otherwise returns the field loaded
     * from the database.
     */
    fun getPlaceConversationId(): Long {
        val id = placeConversation?.placeConversationId ?: -1
        return if (placeConversation != null && id > 0) {
            id
        } else {
            placeConversationId
        }
    }

    /**
     * Compares the incoming notification (model) with this stored one and returns only the columns
     * to change; a model that is not an InAppNotification yields empty values. notificationId and
     * createDateTime are never part of an update.
     */
    override fun getUpdateValues(model: PrinoTecModel?): ContentValues? {
        var id = -1L
        val notification = model as? InAppNotification
        val values = ContentValues()
        if (notification != null) {
            // This column can only be set to true here; an incoming false leaves the stored value
            // untouched.
            if(notification.existsOnServer)
                values.put(ColumnNames.existsOnServer.toString(), true)
            if (notification.linkedURL != linkedURL)
                values.put(ColumnNames.linkedURL.toString(), notification.linkedURL)
            if (notification.message != message)
                values.put(ColumnNames.message.toString(), notification.message)
            if (notification.subject != subject)
                values.put(ColumnNames.subject.toString(), notification.subject)
            val nType = notification.notificationType
            if (nType != notificationType) {
                try {
                    values.put(ColumnNames.notificationType.toString(), nType.ordinal)
                }catch (e: Exception){
                    notification.notificationType = NotificationType.General
                    values.put(ColumnNames.notificationType.toString(), notification.notificationType.ordinal)
                }
            }
            if (notification.hidden != hidden)
                values.put(ColumnNames.hidden.toString(), notification.hidden)

            // Here existingId is the stored image id and id is the incoming one, the reverse of
            // the blocks below.
            var existingId = image?.imageId ?: -1
            id = notification.image?.imageId ?: -1
            if (image != null && existingId != 0L) {
                if (notification.image != null && id > 0 && id != existingId){
                    values.put(ColumnNames.imageId.toString(), id)
                }
            } else {  // There wasn't an image before
                if (notification.image != null && id > 0){
                    values.put(ColumnNames.imageId.toString(), id)
                }
            }
            // From here existingId holds the incoming id and id the stored one; e.g. stored
            // placeId 5 with incoming 9 writes 9, while an incoming -1 writes nothing, so a link
            // is never cleared by an update.
            existingId = notification.place?.placeId ?: -1
            id = place?.placeId ?: -1
            if (place != null && id != 0L){
                if (notification.place != null && existingId > 0 && existingId != id) {
                    values.put(ColumnNames.placeId.toString(), existingId)
                }
            } else {
                if (notification.place != null && existingId > 0){
                    values.put(ColumnNames.placeId.toString(), existingId)
                }
            }

            existingId = notification.user?.userId ?: -1
            id = user?.userId ?: -1
            if (user != null && id != 0L){
                if (notification.user != null && existingId > 0 && existingId != id) {
                    values.put(ColumnNames.userId.toString(), existingId)
                }
            } else {
                if (notification.user != null && existingId > 0) {
                    values.put(ColumnNames.userId.toString(), existingId)
                }
            }
            existingId = notification.appointment?.appointmentId ?: -1
            id = appointment?.appointmentId ?: -1
            if (appointment != null && id != 0L){
                if (notification.appointment != null && existingId > 0 && existingId != id) {
                    values.put(ColumnNames.appointmentId.toString(), existingId)
                }
            } else {
                if (notification.appointment != null && existingId > 0) {
                    values.put(ColumnNames.appointmentId.toString(), existingId)
                }
            }
            existingId = notification.animal?.animalId ?: -1
            id = animal?.animalId ?: -1
            if (animal != null && id != 0L){
                if (notification.animal != null && existingId > 0 && existingId != id) {
                    values.put(ColumnNames.animalId.toString(), existingId)
                }
            } else {
                if (notification.animal != null && existingId > 0) {
                    values.put(ColumnNames.animalId.toString(), existingId)
                }
            }
            if (notification.htmlMessage != htmlMessage) {
                values.put(ColumnNames.htmlMessage.toString(), notification.htmlMessage)
            }

            // Written whenever the incoming conversation id is positive, even when it equals the
            // stored value.
            existingId = notification.placeConversation?.placeConversationId ?: -1
            if (notification.placeConversation != null && existingId > 0) {
                values.put(ColumnNames.placeConversationId.toString(), existingId)
            }
            if (notification.referenceId != referenceId) {
                values.put(ColumnNames.referenceId.toString(), notification.referenceId)
            }
        }
        return values
    }

    /**
     * Writes the linked objects of this notification, with the place written without the id check
     * used for the others.
     */
    fun updateRelatedObjects(dbAdapter: PrinoTecDB, notification: InAppNotification?) {
        var id = -1L

        id = image?.imageId ?: -1
        if (image != null && id > 0) {
           dbAdapter.createDBObject(image)  // Saves image object into db
        }

        // Carry over the deletedFromUserPlaces flag from the given notification's place
        place?.deletedFromUserPlaces = notification?.place?.deletedFromUserPlaces ?: false
        dbAdapter.createDBObject(place)

        id = user?.userId ?: -1
        if (user != null && id > 0){
            dbAdapter.createDBObject(user)
        }
        id = appointment?.appointmentId ?: -1
        if (appointment != null && id > 0){
            dbAdapter.createDBObject(appointment)
        }
        id = animal?.animalId ?: -1
        if (animal != null && id > 0){
            dbAdapter.createDBObject(animal)
        }
    }

    /**
     * A null cursor returns a fresh default object; otherwise fields are read by ColumnNames
     * ordinal.
     */
    override fun objectAtCursor(db: PrinoTecDB?, cursor: Cursor?): InAppNotification {
        val n = InAppNotification()
        if (cursor == null){
            return n
        }
        n.rowId = cursor.getLong(ColumnNames._id.ordinal)
        // Read as an int and widened to Long.
        n.notificationId = cursor.getInt(ColumnNames.notificationId.ordinal).toLong()
        n.linkedURL = cursor.getString(ColumnNames.linkedURL.ordinal)
        n.message = cursor.getString(ColumnNames.message.ordinal)
        n.referenceId = cursor.getString(ColumnNames.referenceId.ordinal)
        // An ordinal outside NotificationType, such as one stored by a build with more entries,
        // falls back to General.
        try {
            n.notificationType = NotificationType.valuesList[cursor.getInt(ColumnNames.notificationType.ordinal)]
        }catch (e: Exception){
            n.notificationType = NotificationType.General
        }
        n.subject = cursor.getString(ColumnNames.subject.ordinal)
        // Any nonzero stored value reads as hidden.
        if (cursor.getInt(ColumnNames.hidden.ordinal) == 0) {
            n.hidden = false
        } else {
            n.hidden = true
        }
        // Only a stored 1 counts as existing on the server; other values read as false.
        if(cursor.getInt(ColumnNames.existsOnServer.ordinal) == 1){
            n.existsOnServer = true
        } else {
            n.existsOnServer = false
        }
        n.placeConversationId = cursor.getInt(ColumnNames.placeConversationId.ordinal).toLong()
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        try {
            // A null column yields a null date without parsing; unparseable text is caught below
            // and also yields null.
            val date = cursor.getString(ColumnNames.createDateTime.ordinal)?.let { dateFormat.parse(it) }
            n.createDateTime = date
        }catch (pe: ParseException){
            n.createDateTime = null
        }
        n.htmlMessage = cursor.getString(ColumnNames.htmlMessage.ordinal)
        // Linked objects are fetched by their stored ids; when a row is not found or db is null,
        // the property becomes null rather than a default instance.
        val tempImage = db?.fetchObjectById(ImageLinks(), cursor.getInt(ColumnNames.imageId.ordinal))
        var saveImage: ImageLinks? = null
        if (tempImage is ImageLinks) {
            saveImage = tempImage
        }
        n.image = saveImage
        val tempPlace = db?.fetchObjectById(Place(), cursor.getInt(ColumnNames.placeId.ordinal))
        var savePlace: Place? = null
        if (tempPlace is Place) {
            savePlace = tempPlace
        }
        n.place = savePlace
        val tempUser = db?.fetchObjectById(User(), cursor.getInt(ColumnNames.userId.ordinal))
        var saveUser: User? = null
        if (tempUser is User) {
            saveUser = tempUser
        }
        n.user = saveUser
        val tempAppointment = db?.fetchObjectById(Appointment(), cursor.getInt(ColumnNames.appointmentId.ordinal))
        var saveAppointment: Appointment? = null
        if (tempAppointment is Appointment) {
            saveAppointment = tempAppointment
        }
        n.appointment = saveAppointment
        val tempAnimal = db?.fetchObjectById(Animal(), cursor.getInt(ColumnNames.animalId.ordinal))
        var saveAnimal: Animal? = null
        if (tempAnimal is Animal) {
            saveAnimal = tempAnimal
        }
        n.animal = saveAnimal
        return n
    }

    /**
     * Ordinals double as cursor column indexes, so the order here must match the column order in
     * DB_CREATE_TABLE.
     */
    enum class ColumnNames {
        _id, notificationId, createDateTime, linkedURL, message, notificationType, hidden, subject, userId, appointmentId, placeId, imageId, animalId, existsOnServer, htmlMessage, placeConversationId, referenceId;

        companion object {
            val valuesList: Array<ColumnNames> = entries.toTypedArray()
        }
    }

    /*
     * The order of these matters: the ordinal is stored in the database and
     * is used as the key in fromKey.
     */
    enum class NotificationType {
        General,
        AppointmentRequestSent,
        AppointmentConfirmed,
        AppointmentReminder1,
        AppointmentReminder2,
        BusinessSuggestedAlternateDates,
        AppointmentThankYou,
        ReadyForPickup,
        ReturnReminder,
        Vaccination,
        AnnualExam,
        DaysBefore,
        NewClientSignUpRequest,
        NewClientSignUpRequestWithPets,
        NewClientSignUpRequestFollowUp,
        NewClientSignUpRequestFollowUpWithPets,
        NewClientSignUpRequestWithDiscount,
        WebApptRequested,
        BusinessSuggestedAlternateDatesToWebReq,
        NewClientSignUp,
        AddProvidersInstruction,
        AddMoreProvidersInstruction,
        NewClientSignUpRequestBPVC,
        ApptRequestToProvider,
        ApptFeedbackToProvider,
        ProviderDirectMessage,
        NewClientSignUpRequestCampaign,
        NewClientSignUpRequestCampaignNoPets,
        ApptClientReconfirmToProvider,
        MiniPetBoxCampaign,
        UnclaimedApptRequestToProvider,
        UnclaimedApptClientReconfirmToProvider,
        BirthdayMessage,
        LostClientPromo,
        AppUserMessage,
        APHIPromo,
        PrescriptionFollowup,
        TooManyEmailsFollowup,
        DealsFollowup,
        VFCPromo,
        ReviewFollowUp,
        AppUpdateV3,
        ToDoListIntro,
        LoyaltyPromo,
        LoyaltyRedemption,
        AppUpdateV4,
        LoyaltyDrip1FollowUp,
        LoyaltyDrip2FollowUp,
        LoyaltyDrip3FollowUp,
        ShareHSReminders,
        LoyaltyUnclaimedPoints,
        LoyaltyMonthlySpecial,
        LoyaltyQuarterly,
        UnrespondedApptsReminder,
        LabPanel,
        UpdateAndroidAppCampaign,
        Grooming,
        UpdateAppCampaign,
        LoyaltyExpirationReminder,
        MaverickUserSignUpCampaign,
        MassMessageRichText,
        VirtualCare,
        CareCredit,
        InsuranceEducation,
        InsuranceAbandonedCartDrip1,
        InsuranceAbandonedCartDrip2,
        InsuranceAbandonedCartDrip3,
        CustomCommunications,
        AppUpdateV9,
        InsurancePush,
        YouPageArticlePush,
        LoyaltyPush,
        AppointmentRequestPush,
        ToDosPush,
        ReminderRecordsPush,
        LabResultsPush,
        PrescriptionsPush;

        companion object {
            val valuesList: Array<NotificationType> = entries.toTypedArray()

            /**
             * Keys at or above the entry count map to null; with 77 entries, key 76 gives
             * PrescriptionsPush and key 77 gives null.
             */
            fun fromKey(key: Int): NotificationType? {
                return if (key >= valuesList.size) null else valuesList[key]
            }
        }
    }

    companion object {
        /**
         * DB_CREATE_TABLE is built from this value once, when the companion object is initialized.
         */
        var DB_TABLE_NAME = "notifications"

        /**
         * The column order here mirrors ColumnNames, starting with _id as ordinal 0.
         */
        val DB_CREATE_TABLE = (
                "create table " + DB_TABLE_NAME
                        + " (_id integer primary key autoincrement, "
                        + "notificationId int, "
                        + "createDateTime text, "
                        + "linkedURL text, "
                        + "message text, "
                        + "notificationType int, "
                        + "hidden int, "
                        + "subject text, "
                        + "userId int, "
                        + "appointmentId int, "
                        + "placeId int, "
                        + "imageId int, "
                        + "animalId int, "
                        + "existsOnServer int, "
                        + "htmlMessage text, "
                        + "placeConversationId int, "
                        + "referenceId text "
                        + ");")
    }
}
