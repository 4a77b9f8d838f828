/*
 * Declares the app's HTTP endpoints as a Retrofit interface. Each method pairs an HTTP verb and a
 * path, relative to the base URL, with parameters that fill path segments, query strings, form
 * fields, multipart parts or a serialized body. The companion builds the implementation through
 * ServiceFactory; one overload also passes it a token and a token type. Methods returning Call
 * send nothing until the caller executes or enqueues them, while suspend methods returning
 * Response run the request when awaited in a coroutine. Paths carry no leading slash, so they
 * resolve beneath the base URL's path rather than replacing it.
 */
package com.galmezo.petpartner.data.remote.api

import com.galmezo.petpartner.data.models.AuthenticationToken
import com.galmezo.petpartner.data.models.UserLoyaltyDataResponse
import com.galmezo.petpartner.data.models.UserLoyaltyExpiringPointsDataResponse
import com.galmezo.petpartner.data.models.UserPlaceLoyaltyPointsDataResponse
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.Appointment
import com.galmezo.petpartner.data.models.db.Device
import com.galmezo.petpartner.data.models.db.ImageLinks
import com.galmezo.petpartner.data.models.db.InAppNotification
import com.galmezo.petpartner.data.models.db.LabPanel
import com.galmezo.petpartner.data.models.db.Note
import com.galmezo.petpartner.data.models.db.Prescription
import com.galmezo.petpartner.data.models.db.Reminder
import com.galmezo.petpartner.data.models.db.User
import com.galmezo.petpartner.data.models.db.nutrition.NutritionTypes
import com.galmezo.petpartner.data.models.db.nutrition.NutritionalInfo
import com.galmezo.petpartner.data.models.db.place.Framework
import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.data.models.db.place.PlaceSpecialHours
import com.galmezo.petpartner.data.models.db.smartlinks.SmartLinkRequest
import com.galmezo.petpartner.data.models.db.smartlinks.SmartLinkResponse
import com.galmezo.petpartner.data.models.dto.AnimalDTO
import com.galmezo.petpartner.data.models.dto.NoteDTO
import com.galmezo.petpartner.data.models.dto.NutritionalInfoDTO
import com.galmezo.petpartner.data.models.dto.PlaceDTO
import com.galmezo.petpartner.data.models.dto.ToDoDTO
import com.galmezo.petpartner.data.models.dto.appointment.AppointmentDTO
import com.galmezo.petpartner.data.models.dto.appointment.SendAppointmentDTO
import com.galmezo.petpartner.data.models.dto.appointment.SendClientSelectionDTO
import com.galmezo.petpartner.data.models.dto.user.CreateSecuredUserDTO
import com.galmezo.petpartner.data.models.dto.user.CreateUserDTO
import com.galmezo.petpartner.data.models.dto.user.ForgotPasswordDTO
import com.galmezo.petpartner.data.models.dto.user.OldGeneralPreferencesDTO
import com.galmezo.petpartner.data.models.dto.user.RegisterPendingUserDTO
import com.galmezo.petpartner.data.models.dto.user.UpdateUserDTO
import com.galmezo.petpartner.data.models.dto.user.UserDTO
import com.galmezo.petpartner.data.models.dto.user.UserProviderPreferencesDTO
import com.galmezo.petpartner.data.models.requests.AddUserLoyaltyRequestData
import com.galmezo.petpartner.data.models.payload.ChangePasswordRequestBody
import com.galmezo.petpartner.data.models.payload.insurancemarket.CoverageOptionViewed
import com.galmezo.petpartner.data.models.payload.insurancemarket.PriceEstimateRequest
import com.galmezo.petpartner.data.models.payload.insurancemarket.PriceEstimateResponse
import com.galmezo.petpartner.data.models.payload.insurancemarket.PricingQuotes
import com.galmezo.petpartner.data.models.payload.insurancemarket.PricingQuotesFilter
import com.galmezo.petpartner.data.models.payload.insurancemarket.SearchBreed
import com.galmezo.petpartner.data.models.payload.insurancemarket.quote.RequestQuote
import com.galmezo.petpartner.data.models.payload.pushnotifications.MobileDetailsDTO
import com.galmezo.petpartner.data.models.response.Breed
import com.galmezo.petpartner.data.models.response.CommsManagerHtml
import com.galmezo.petpartner.data.models.response.MassMessageHtml
import com.galmezo.petpartner.data.models.response.PricingOption
import com.galmezo.petpartner.data.models.response.QuoteResponse
import com.galmezo.petpartner.data.models.response.comms.OptOutResponse
import com.galmezo.petpartner.data.remote.api.services.ServiceFactory

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

import retrofit2.Call
import retrofit2.Response

import okhttp3.MultipartBody
import okhttp3.ResponseBody

/**
 * Retrofit parses each method on its own, so overloads sharing a name are allowed, and Kotlin
 * chooses among them by argument types.
 */
interface PrinoTecAPI {

    companion object {
        /**
         * A call to getInstance() with no arguments resolves to this overload, because Kotlin
         * prefers a candidate that needs no default values over the three-parameter one.
         */
        fun getInstance(): PrinoTecAPI = ServiceFactory.createService(
            PrinoTecAPI::class.java,
            "https://api.vetapp.example/api/v2/"
        )

        /**
         * A null or empty baseUrl falls back to the default base, so getInstance(baseUrl = "")
         * reaches the same server as getInstance(). Any other value is used as given and must end
         * in a slash for the relative paths below to append to it.
         */
        fun getInstance(
            baseUrl: String? = null,
            token: String? = null,
            tokenType: String? = null
        ): PrinoTecAPI = ServiceFactory.createService(
            PrinoTecAPI::class.java,
            if(baseUrl.isNullOrEmpty()) "https://api.vetapp.example/api/v2/" else baseUrl,
            token,
            tokenType
        )
    }

    //region Authentication
    @FormUrlEncoded
    @POST("connect/token")
    fun authenticateUser(
        @Field("username") username: String,
        @Field("password") password: String,
        @Field("grant_type") grantType: String,
        @Field("scope") scope: String,
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String
    ): Call<AuthenticationToken>

    /**
     * This shares the token endpoint with authenticateUser, but the form carries a refresh token
     * instead of a username and password. The field names follow the OAuth 2.0 token request form,
     * and grant_type tells the server which exchange is meant. Both calls decode an
     * AuthenticationToken.
     */
    @FormUrlEncoded
    @POST("connect/token")
    fun refreshUserAuthentication(
        @Field("refresh_token") refreshToken: String,
        @Field("grant_type") grantType: String,
        @Field("scope") scope: String,
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String
    ): Call<AuthenticationToken>
    //endregion

    //region SmartLink Authentication
    @POST("api/SmartLink")
    fun getVetstoriaSmartLink(
        @Body request: SmartLinkRequest
    ): Call<SmartLinkResponse>

    //endregion

    //region Users
    @GET("users/{userId}")
    fun getUser(@Path("userId") userId: Long): Call<User>

    /**
     * This method, the Call form of updateUserById and updateUserGeneralPreferences all PUT to
     * users/{userId} and decode a User. They differ only in the body type that gets serialized.
     */
    @PUT("users/{userId}")
    fun updateUserNotificationsById(@Path("userId") userId: Long, @Body user: UserDTO): Call<User>

    /**
     * The suspend overload runs when awaited and returns Response<User>, so the caller checks
     * isSuccessful and reads body() itself. Kotlin tells it apart from the Call overload by the
     * UpdateUserDTO argument.
     */
    @PUT("Users/{userId}")
    suspend fun updateUserById(@Path("userId") userId: Long, @Body user: UpdateUserDTO): Response<User>

    @PUT("users/{userId}")
    fun updateUserById(@Path("userId") userId: Long, @Body user: User?): Call<User>

    @PUT("users/{userId}")
    fun updateUserGeneralPreferences(@Path("userId") userId: Long, @Body general: OldGeneralPreferencesDTO): Call<User>

    /**
     * This targets the UserPreferences sub-resource and decodes an OptOutResponse instead of a
     * User.
     */
    @PUT("users/{userId}/UserPreferences")
    fun updateUserProvidersPreferences(@Path("userId") userId: Long, @Body generalPreferences: UserProviderPreferencesDTO): Call<OptOutResponse>

    /**
     * This posts CreateSecuredUserDTO to the secured route, while createUser posts CreateUserDTO
     * to the Users collection. Both decode a User.
     */
    @POST("Users/PostSecureUser")
    fun createSecuredUser(@Body user: CreateSecuredUserDTO): Call<User>

    @POST("Users")
    fun createUser(@Body user: CreateUserDTO): Call<User>

    /**
     * With Call<Void> the reply body is not parsed, so success is judged from the status code
     * alone.
     */
    @POST("Users/ForgotPassword")
    fun forgotPassword(@Body forgotPassword: ForgotPasswordDTO): Call<Void>

    /**
     * ResponseBody leaves the reply unparsed, and OkHttp requires the caller to close it after
     * reading.
     */
    @POST("Users/ChangePassword")
    fun changeUserPassword(@Body changePassword: ChangePasswordRequestBody?): Call<ResponseBody>

    @POST("Users/RegisterPendingUser")
    fun registerPendingUser(@Body registerPendingUserDTO: RegisterPendingUserDTO): Call<Void>

    /**
     * Both ids fill path segments: userId 7 and deviceId 3 give Users/7/Devices/3.
     */
    @DELETE("Users/{userId}/Devices/{deviceId}")
    fun logoutUser(@Path("userId") userId: Long, @Path("deviceId") deviceId: Long): Call<Device>

    @GET("Users/Fetch")
    fun fetchUser(): Call<User>

    @POST("Users/{userId}/ShareReminders/{animalId}")
    fun emailHealthReminders(@Path("userId") userId: String?,
                             @Path("animalId") animalId: String?,
                             @Query("emailAddress") emailAddress: String?,
                             @Query("placeId") placeId: String?): Call<ResponseBody>

    //endregion

    //region Animals
    @GET("animals/{animalId}/prescriptions")
    fun getAnimalPrescriptions(@Path("animalId") animalId: Long): Call<List<Prescription>>

    /**
     * Booleans are written into the URL with toString: userId 42, returnInactive false and
     * includeAdditionalData true give users/42/animals/false?includeAdditionalData=true.
     */
    @GET("users/{userId}/animals/{returnInactive}")
    fun getUserAnimals(@Path("userId") userId: Long,
                       @Path("returnInactive") returnInactive: Boolean,
                       @Query("includeAdditionalData") includeAdditionalData: Boolean): Call<List<Animal>>

    /**
     * Reminders, prescriptions and lab panels are each fetched per animal id and decode to lists.
     */
    @GET("animals/{animalId}/reminders")
    fun getAnimalReminders(@Path("animalId") animalId: Long): Call<List<Reminder>>

    @GET("animals/{animalId}/LabPanels")
    fun fetchAnimalLabPanels(@Path("animalId") animalId: Long): Call<List<LabPanel>>

    /**
     * AnimalDTO is the write body for pets: addPet posts under a user, updatePet PUTs by pet id,
     * and each decodes an Animal.
     */
    @POST("Users/{userId}/Animals")
    fun addPet(@Path("userId") userId: Long, @Body animal: AnimalDTO): Call<Animal>

    /**
     * A prebuilt MultipartBody.Part carries its own form name, filename and content type. This
     * suspend upload returns the ImageLinks in a Response.
     */
    @Multipart
    @POST("Animals/{petId}/UploadImage")
    suspend fun uploadPetImage(@Part image: MultipartBody.Part, @Path("petId") petId: Long): Response<ImageLinks>

    @PUT("Animals/{petId}")
    fun updatePet(@Path("petId") id: Long, @Body pet: AnimalDTO): Call<Animal>

    /**
     * Retrofit keeps the trailing slash, so the request path ends in animals/{animalId}/.
     */
    @DELETE("users/{userId}/animals/{animalId}/")
    fun removeUserPet(@Path("userId") userId: Long, @Path("animalId") animalId: Long): Call<Animal>

    /**
     * This is the same PUT route as updatePet, but the body serializes the full Animal model
     * instead of AnimalDTO.
     */
    @PUT("Animals/{petId}")
    fun updatePetInsuranceBreed(@Path("petId") id: Long, @Body pet: Animal): Call<Animal>

    /**
     * The animal id is a String here, unlike the Long ids above, and Retrofit URL-encodes it into
     * the path segment.
     */
    @POST("Animals/{animalId}/reactivateAnimal")
    fun reactivateAnimal(@Path("animalId") animalId: String): Call<ResponseBody>

    //endregion

    //region Places
    @GET("users/{userId}/places")
    fun fetchPlaces(@Path("userId") userId: Long): Call<List<Place>>

    /**
     * This fetches one place by its own id, whereas fetchPlaces lists the places linked to a user.
     */
    @GET("Places/{placeId}")
    fun getUserPlace(@Path("placeId") placeId: Long): Call<Place>

    /**
     * Doubles are formatted with toString: lat 51.5, lng -0.12 and radius 10.0 become
     * lat=51.5&lng=-0.12&radius=10.0.
     */
    @GET("places/nearby")
    fun getNearbyPlaces(@Query("lat") lat: Double, @Query("lng") lng: Double, @Query("radius") radius: Double): Call<List<Place>>

    @GET("places/{placeId}/framework")
    fun getPlaceFramework(@Path("placeId") placeId: Long): Call<Framework>

    /**
     * The result is typed as MutableList, so the caller receives a list it can change in place.
     */
    @GET("places/{placeId}/SpecialHours")
    fun getSpecialHours(@Path("placeId") placeId: Long): Call<MutableList<PlaceSpecialHours>>

    @DELETE("users/{userId}/places/{placeId}")
    fun removeUserPlace(@Path("userId") userId: Long, @Path("placeId") placeId: Long): Call<Place>

    /**
     * Retrofit URL-encodes searchTerm, so spaces or ampersands in the text cannot split the query
     * string.
     */
    @GET("places/search")
    fun searchNearbyPlaces(@Query("searchTerm") query: String, @Query("lat") lat: Double, @Query("lng") lng: Double, @Query("radius") radius: Double): Call<List<Place>>

    @POST("users/{userId}/places")
    fun addUserPlace(@Path("userId") userId: Long, @Body place: PlaceDTO): Call<Place>

    //endregion

    //region Insurance Market
    @GET("Breeds")
    fun searchBreedsBySpecies(@Query("species") species: Long): Call<List<Breed>>

    /**
     * searchBreedsBySpecies passes a numeric species id as a query, while this method posts a
     * SearchBreed body, which must not be null when the request is built.
     */
    @POST("Breeds/Search")
    fun searchBreed(@Body searchBreed: SearchBreed?): Call<List<Breed>>

    @POST("PriceEstimates")
    fun postPriceEstimates(@Body priceEstimateRequest: PriceEstimateRequest): Call<PriceEstimateResponse>

    /**
     * Price estimates and quotes are posted as bodies and decoded into their response types.
     */
    @POST("Quotes")
    fun fetchQuote(@Body request: RequestQuote?): Call<QuoteResponse>

    /**
     * This reports that coverage options were viewed, and the Void type ignores any reply body.
     */
    @POST("CoverageOptions/Viewed")
    fun coverageOptionViewed(@Body viewed: CoverageOptionViewed?): Call<Void>
    /**
     * Two overloads post to CoverageOptions with different body types. Because both parameters are
     * nullable, a bare null argument is ambiguous to the Kotlin compiler, so callers must pass a
     * typed value.
     */
    @POST("CoverageOptions")
    fun coverageOptions(@Body pricingQuotes: PricingQuotes?): Call<List<PricingOption>>
    @POST("CoverageOptions")
    fun coverageOptions(@Body filter: PricingQuotesFilter?): Call<List<PricingOption>>
    //endregion

    //region Appointments
    @GET("users/{userId}/upcomingappointments")
    fun getUpcomingAppointments(@Path("userId") userId: Long): Call<List<Appointment>>

    @GET("appointments/{appointmentId}")
    fun getAppointmentDetail(@Path("appointmentId") appointmentId: Long): Call<Appointment>

    /**
     * markAsAttended, sendReconfirmationForAppointment and dismissAppointment each send an
     * AppointmentDTO for one appointment id and decode an Appointment. They differ only in verb
     * and route: a PUT on the appointment itself, or a POST to ReConfirm or ClientCancel.
     */
    @PUT("appointments/{appointmentId}")
    fun markAsAttended(@Path("appointmentId") appointmentId: Long, @Body appointment: AppointmentDTO): Call<Appointment>

    @POST("appointments/{appointmentId}/ReConfirm")
    fun sendReconfirmationForAppointment(@Path("appointmentId") appointmentId: Long, @Body appointment: AppointmentDTO): Call<Appointment>

    @POST("appointments/{appointmentId}/ClientCancel")
    fun dismissAppointment(@Path("appointmentId") appointmentId: Long, @Body appointment: AppointmentDTO): Call<Appointment>

    /**
     * New appointment requests are addressed to a business account rather than a user or place,
     * and carry a SendAppointmentDTO.
     */
    @POST("BusinessAccounts/{businessAccountId}/Appointments")
    fun sendAppointmentRequest(@Path("businessAccountId") businessAccountId: Long, @Body appointment: SendAppointmentDTO): Call<Appointment>

    /**
     * Two overloads send the client's selection for one appointment, this one with
     * SendClientSelectionDTO and the next with AppointmentDTO; Kotlin picks between them by body
     * type.
     */
    @POST("Appointments/{appointmentId}/ClientSelection")
    fun sendAppointmentClientSelection(@Path("appointmentId") appointmentId: Long, @Body appointment: SendClientSelectionDTO): Call<Appointment>

    @POST("appointments/{appointmentId}/ClientSelection")
    fun sendAppointmentClientSelection(@Path("appointmentId") appointmentId: Long, @Body appointment: AppointmentDTO): Call<Appointment>

    /**
     * includeAttended is a query flag, so userId 7 with false gives
     * users/7/appointments?includeAttended=false.
     */
    @GET("users/{userId}/appointments")
    fun getUserAppointments(@Path("userId") userId: Long, @Query("includeAttended") includeAttended: Boolean): Call<List<Appointment>>
    //endregion

    //region Nutrition
    @GET("AnimalNutritionInfo/{animalId}")
    fun getNutritionInfo(@Path("animalId") animalId: Long): Call<NutritionalInfo>

    /**
     * Both posting a NutritionalInfoDTO and reading by animal id decode a NutritionalInfo.
     */
    @POST("AnimalNutritionInfo")
    fun postPetNutritionInfo(@Body nutritionalInfo: NutritionalInfoDTO): Call<NutritionalInfo>

    /**
     * This takes no parameters and decodes a single NutritionTypes object, not a list.
     */
    @GET("AnimalNutritionInfo/Types")
    fun getNutritionTypes(): Call<NutritionTypes>
    //endregion

    //region Loyalty
    @POST("Users/{userId}/Loyalty")
    fun addUserLoyalty(@Body data: AddUserLoyaltyRequestData?, @Path("userId") userId: String): Call<UserLoyaltyDataResponse>

    /**
     * The loyalty routes take user and loyalty ids as Strings. In addUserLoyalty the body
     * parameter comes first, which Retrofit accepts because it matches parameters by annotation,
     * not position.
     */
    @GET("Users/{userId}/Loyalty")
    fun getUserLoyalty(@Path("userId") userId: String): Call<List<UserLoyaltyDataResponse>>

    @GET("Users/{userId}/Loyalty/{userLoyaltyId}")
    fun getUserPlaceLoyaltyData(@Path("userId") userId: String, @Path("userLoyaltyId") userLoyaltyId: String): Call<UserLoyaltyDataResponse>

    /**
     * Points and PointsExpiring are sub-resources of one loyalty record, and each decodes a list.
     */
    @GET("Users/{userId}/Loyalty/{userLoyaltyId}/Points")
    fun getUserPlaceLoyaltyPoints(@Path("userId") userId: String, @Path("userLoyaltyId") userLoyaltyId: String): Call<List<UserPlaceLoyaltyPointsDataResponse>>

    @GET("Users/{userId}/Loyalty/{userLoyaltyId}/PointsExpiring")
    fun getUserLoyaltyExpiredPoints(@Path("userId") userId: String, @Path("userLoyaltyId") userLoyaltyId: String): Call<List<UserLoyaltyExpiringPointsDataResponse>>

    //endregion

    //region Notifications
    @POST("Users/{userId}/Devices")
    fun postMobileDetails(@Path("userId") userId: Long, @Body response: MobileDetailsDTO?): Call<Device>

    @GET("users/{userId}/notes")
    fun getUserNotes(@Path("userId") userId: Long): Call<List<Note>>

    /**
     * Completion has its own route and sends a NoteDTO instead of the full Note that updateToDo
     * uses.
     */
    @PUT("notes/{noteId}/MarkCompleted")
    fun updateNoteMarkCompleted(@Path("noteId") noteId: Long, @Body note: NoteDTO): Call<Note>

    @POST("Animals/{animalId}/Notes")
    fun createToDo(@Path("animalId") animalId: Long, @Body note: ToDoDTO): Call<Note>

    @PUT("notes/{noteId}")
    fun updateToDo(@Path("noteId") noteId: Long, @Body note: Note): Call<Note>

    /**
     * Removal needs the animal id as well as the note id, whereas updateToDo addresses the note by
     * its id alone.
     */
    @DELETE("animals/{animalId}/notes/{noteId}")
    fun removeNote(@Path("animalId") animalId: Long, @Path("noteId") noteId: Long): Call<Note>

    /**
     * Unlike the pet, profile and header uploads, this one is not suspend; it returns a Call that
     * the caller must execute or enqueue.
     */
    @Multipart
    @POST("Notes/{noteId}/UploadImage")
    fun uploadNoteImage(@Part image: MultipartBody.Part, @Path("noteId") noteId: Long): Call<ImageLinks>

    @GET("users/{userId}/AllNotifications")
    fun getUserNotifications(@Path("userId") userId: Long): Call<List<InAppNotification>>

    /**
     * Two overloads delete a notification. This one adds appointmentId as a query, so ids 7, 12
     * and 30 give users/7/notifications/12?appointmentId=30, while the next overload sends no
     * query.
     */
    @DELETE("users/{userId}/notifications/{notificationId}")
    fun removeNotification(@Path("userId") userId: Long, @Path("notificationId") notificationId: Long, @Query("appointmentId") appointmentId: Long): Call<InAppNotification>

    @DELETE("users/{userId}/notifications/{notificationId}")
    fun removeNotification(@Path("userId") userId: Long, @Path("notificationId") notificationId: Long): Call<InAppNotification>

    /**
     * This and getMassMessageHTML decode their replies into CommsManagerHtml and MassMessageHtml
     * through the converter, not as a raw ResponseBody.
     */
    @GET("Notifications/{notificationId}/RetrieveHTML")
    fun getCommsMessageHTML(@Path("notificationId") notificationId: Long) : Call<CommsManagerHtml>

    @GET("Users/{userId}/placeConversation/{placeConversationId}")
    fun getMassMessageHTML(@Path("userId") userId: Long, @Path("placeConversationId") placeConversationId: Long) : Call<MassMessageHtml>
    //endregion

    //region Experience
    @Multipart
    @POST("Users/{userId}/UploadImage")
    suspend fun uploadProfileImage(@Part image: MultipartBody.Part, @Path("userId") userId: Long): Response<ImageLinks>

    /**
     * The path carries no user id, so only the image part is sent.
     */
    @Multipart
    @POST("UserExperiencePreferences/UploadHeaderImage")
    suspend fun uploadHomeHeaderImage(@Part image: MultipartBody.Part): Response<ImageLinks>
    //endregion
}
