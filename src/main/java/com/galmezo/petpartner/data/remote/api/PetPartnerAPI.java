/*
 * Declares the backend's REST endpoints as Retrofit methods, and Retrofit builds the
 * implementation at runtime from the annotations. Relative paths resolve against the base URL
 * chosen in PetPartnerAPIServiceProvider. Each method returns an unexecuted Call, so nothing goes
 * over the network until the caller runs execute or enqueue. Braced placeholders are filled from
 * the @Path arguments, and @Query arguments are appended as query parameters. Request bodies and
 * responses are mapped to and from JSON by the Gson converter configured there, and the auth
 * headers are added by that client, not here.
 */
package com.galmezo.petpartner.data.remote.api;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import com.galmezo.petpartner.data.models.VideoAccessToken;
import com.galmezo.petpartner.data.models.db.Animal;
import com.galmezo.petpartner.data.models.db.Appointment;
import com.galmezo.petpartner.data.models.db.InAppNotification;
import com.galmezo.petpartner.data.models.db.Note;
import com.galmezo.petpartner.data.models.db.Prescription;
import com.galmezo.petpartner.data.models.db.Reminder;
import com.galmezo.petpartner.data.models.db.User;
import com.galmezo.petpartner.data.models.db.place.Framework;
import com.galmezo.petpartner.data.models.db.place.Place;
import com.galmezo.petpartner.data.models.db.place.PlaceSpecialHours;
import com.galmezo.petpartner.data.models.dto.NoteDTO;
import com.galmezo.petpartner.data.models.dto.PlaceDTO;
import com.galmezo.petpartner.data.models.dto.appointment.AppointmentDTO;
import com.galmezo.petpartner.data.models.dto.user.UserDTO;

import java.util.List;

public interface PetPartnerAPI {

    @GET("users/{userId}")
    Call<User> GetUser(@Path("userId") long userId);

    @PUT("users/{userId}")
    Call<User> UpdateUser(@Path("userId") long userId,  @Body UserDTO user);

    /**
     * Uses the same UserDTO body as UpdateUser but targets the synccode sub-resource, and returns
     * the resulting User.
     */
    @PUT("users/{userId}/synccode")
    Call<User> AttemptUserSync(@Path("userId") long userId, @Body UserDTO user);

    /**
     * includeAttended is sent as a query parameter, e.g.
     * users/5/appointments?includeAttended=false.
     */
    @GET("users/{userId}/appointments")
    Call<List<Appointment>> GetUserAppointments(@Path("userId") long userId, @Query("includeAttended") boolean includeAttended);

    @GET("users/{userId}/upcomingappointments")
    Call<List<Appointment>> GetUpcomingAppointments(@Path("userId") long userId);

    @PUT("appointments/{appointmentId}")
    Call<Appointment> MarkAsAttended(@Path("appointmentId") long appointmentId, @Body AppointmentDTO apptDTO);

    @GET("appointments/{appointmentId}")
    Call<Appointment> GetAppointment(@Path("appointmentId") long appointmentId);

    /**
     * The three POST actions below all take an AppointmentDTO body and return the updated
     * Appointment; only the action segment of the path differs.
     */
    @POST("appointments/{appointmentId}/ClientCancel")
    Call<Appointment> DismissAppointment(@Path("appointmentId") long appointmentId, @Body AppointmentDTO apptDTO);

    /**
     * identity is sent as the Identity query parameter, and the response maps to a
     * VideoAccessToken.
     */
    @GET("appointments/{appointmentId}/VideoRoomAccessToken")
    Call<VideoAccessToken> GetUserAppointmentVideoRoom(@Path("appointmentId") long appointmentId, @Query("Identity") String identity);

    @POST("appointments/{appointmentId}/ClientSelection")
    Call<Appointment> SendAppointmentClientSelection(@Path("appointmentId") long appointmentId, @Body AppointmentDTO apptDTO);

    @POST("appointments/{appointmentId}/ReConfirm")
    Call<Appointment> SendReconfirmationForAppointment(@Path("appointmentId") long appointmentId, @Body AppointmentDTO apptDTO );

    /**
     * returnInactive is a path segment, not a query parameter, so the flag appears in the URL as
     * text, e.g. users/5/animals/true?includeAdditionalData=false.
     */
    @GET("users/{userId}/animals/{returnInactive}")
    Call<List<Animal>> GetUserAnimals(@Path("userId") long userId, @Path("returnInactive") boolean returnInactive, @Query("includeAdditionalData") boolean includeAdditionalData);

    @DELETE("users/{userId}/animals/{animalId}")
    Call<Animal> RemoveUserAnimal(@Path("userId") long userId, @Path("animalId") long animalId);

    @GET("animals/{animalId}/reminders")
    Call<List<Reminder>> GetAnimalReminders(@Path("animalId") long animalId);

    @GET("animals/{animalId}/prescriptions")
    Call<List<Prescription>> GetAnimalPrescriptions(@Path("animalId") long animalId);

    @PUT("notes/{noteId}/MarkCompleted")
    Call<Note> UpdateNoteMarkCompleted(@Path("noteId") long noteId, @Body NoteDTO apptDTO);

    @GET("users/{userId}/notes")
    Call<List<Note>> GetUserNotes(@Path("userId") long userId);

    /**
     * Coordinates and radius go as the lat, lng and radius query parameters; SearchNearbyPlaces
     * adds searchTerm to the same set.
     */
    @GET("places/nearby")
    Call<List<Place>> GetNearbyPlaces(@Query("lat") double latitude, @Query("lng") double longitude, @Query("radius") double radius);

    @GET("places/search")
    Call<List<Place>> SearchNearbyPlaces(@Query("searchTerm") String searchTerm, @Query("lat") double latitude, @Query("lng") double longitude, @Query("radius") double radius);

    @GET("users/{userId}/places")
    Call<List<Place>> GetUserPlaces(@Path("userId") long userId);

    @POST("users/{userId}/places")
    Call<Place> AddUserPlace(@Path("userId") long userId, @Body PlaceDTO placetoAdd);

    @GET("users/{userId}/AllNotifications")
    Call<List<InAppNotification>> GetUserNotifications(@Path("userId") long userId);

    @DELETE("users/{userId}/places/{placeId}")
    Call<Place> RemoveUserPlace(@Path("userId") long userId, @Path("placeId") long placeId);

    @GET("places/{placeId}/SpecialHours")
    Call<List<PlaceSpecialHours>> GetSpecialHours(@Path("placeId") long placeId);

    @GET("places/{placeId}/framework")
    Call<Framework> GetPlaceFramework(@Path("placeId") long placeId);

    /**
     * Both RemoveNotification overloads delete the same path; this one also appends appointmentId
     * as a query parameter, and Java picks between them by argument count.
     */
    @DELETE("users/{userId}/notifications/{notificationId}")
    Call<InAppNotification> RemoveNotification(@Path("userId") long userId, @Path("notificationId") long notificationId, @Query("appointmentId") long appointmentId);

    @DELETE("users/{userId}/notifications/{notificationId}")
    Call<InAppNotification> RemoveNotification(@Path("userId") long userId, @Path("notificationId") long notificationId);

    /**
     * Notes are deleted under their animal's path, so both the animal id and the note id are
     * needed.
     */
    @DELETE("animals/{animalId}/notes/{noteId}")
    Call<Note> RemoveNote(@Path("animalId") long animalId, @Path("noteId") long noteId);
}
