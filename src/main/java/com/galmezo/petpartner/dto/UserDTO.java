/*
 * Holds a user's account and notification settings, where email, push and calendar sync default to
 * on and SMS to off unless the five-argument constructor overrides them.
 */
package com.galmezo.petpartner.dto;

public class UserDTO {
    public long userId = -1;
    public String syncCode = null;
    public boolean emailNotify = true;
    public boolean pushNotify = true;
    public boolean smsNotify = false;
    public boolean allowCalendarSync = true;

    public String firstName = null;
    public String lastName = null;

    public String emailAddress = null;
    public String mobilePhoneNumber = null;
    public String password = null;
    public UserDTO() {}
    public UserDTO(long userId) {
        this.userId = userId;
    }
    /**
     * Sets only the id and the four flags; names, contact details, password and sync code stay
     * null.
     */
    public UserDTO(long userId, boolean emailNotify, boolean pushNotify, boolean smsNotify, boolean allowCalendarSync) {
        this.userId = userId;
        this.emailNotify = emailNotify;
        this.smsNotify = smsNotify;
        this.pushNotify = pushNotify;
        this.allowCalendarSync = allowCalendarSync;
    }

}
