/*
 * Plain data holder for one place conversation: its id, send and audit timestamps kept as strings,
 * approval and send-to-all flags, and counts of emails, notifications and SMS messages sent. It
 * has no persistence or parsing of its own, and its setters do no checks, so any value, including
 * negative counts or null strings, is stored as given. Counts and flags start at 0 and false and
 * the strings at null until set.
 */
package com.galmezo.petpartner.models;

public class PlaceConversation {

    private String createDateTime;
    /**
     * Counters are long, so they hold values beyond the int range.
     */
    private long emailsSent;
    private String modifiedDateTime;
    private long notificationsSent;
    private long placeConversationId;
    private boolean ppaApproved;
    private String sendDateTime;
    private boolean sendToAllUsers;
    private long smsMessagesSent;

    public String getCreateDateTime() {
        return createDateTime;
    }

    public long getEmailsSent() {
        return emailsSent;
    }

    public String getModifiedDateTime() {
        return modifiedDateTime;
    }

    public long getNotificationsSent() {
        return notificationsSent;
    }

    public long getPlaceConversationId() {
        return placeConversationId;
    }

    public String getSendDateTime() {
        return sendDateTime;
    }

    public long getSmsMessagesSent() {
        return smsMessagesSent;
    }

    public boolean isPpaApproved() {
        return ppaApproved;
    }

    public boolean isSendToAllUsers() {
        return sendToAllUsers;
    }

    public void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }

    public void setEmailsSent(long emailsSent) {
        this.emailsSent = emailsSent;
    }

    public void setModifiedDateTime(String modifiedDateTime) {
        this.modifiedDateTime = modifiedDateTime;
    }

    public void setNotificationsSent(long notificationsSent) {
        this.notificationsSent = notificationsSent;
    }

    public void setPlaceConversationId(long placeConversationId) {
        this.placeConversationId = placeConversationId;
    }

    public void setPpaApproved(boolean ppaApproved) {
        this.ppaApproved = ppaApproved;
    }

    public void setSendDateTime(String sendDateTime) {
        this.sendDateTime = sendDateTime;
    }

    public void setSendToAllUsers(boolean sendToAllUsers) {
        this.sendToAllUsers = sendToAllUsers;
    }

    public void setSmsMessagesSent(long smsMessagesSent) {
        this.smsMessagesSent = smsMessagesSent;
    }
}
