/*
 * Builds a Gson-serializable request body that links a user to a place loyalty entry. The
 * constructor turns each numeric ID into a string and wraps it in its own nested request object,
 * and the SerializedName keys name the JSON fields "Place", "PlaceLoyalty" and "User".
 */
package com.galmezo.petpartner.data.models.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddUserLoyaltyRequestData {

    @SerializedName("Place")
    @Expose
    private Place place;
    @SerializedName("PlaceLoyalty")
    @Expose
    private PlaceLoyalty placeLoyalty;
    @SerializedName("User")
    @Expose
    private User user;

    /**
     * The db Place is written fully qualified because the simple name Place resolves to the
     * request-side Place in this package; only its placeId is read, so a null placeObject throws
     * NullPointerException.
     */
    public AddUserLoyaltyRequestData(long userId, long placeLoyaltyID, com.galmezo.petpartner.data.models.db.place.Place placeObject) {

        PlaceLoyalty placeLoyalty = new PlaceLoyalty(String.valueOf(placeLoyaltyID));
        Place place = new Place(String.valueOf(placeObject.placeId));
        User user = new User(String.valueOf(userId));

        setPlace(place);
        setPlaceLoyalty(placeLoyalty);
        setUser(user);
    }

    /**
     * @return The Place
     */
    public Place getPlace() {
        return place;
    }

    /**
     * @return The PlaceLoyalty
     */
    public PlaceLoyalty getPlaceLoyalty() {
        return placeLoyalty;
    }

    /**
     * @return The User
     */
    public User getUser() {
        return user;
    }

    /**
     * @param Place The Place
     */
    public void setPlace(Place Place) {
        this.place = Place;
    }

    /**
     * @param PlaceLoyalty The PlaceLoyalty
     */
    public void setPlaceLoyalty(PlaceLoyalty PlaceLoyalty) {
        this.placeLoyalty = PlaceLoyalty;
    }

    /**
     * @param User The User
     */
    public void setUser(User User) {
        this.user = User;
    }

}
