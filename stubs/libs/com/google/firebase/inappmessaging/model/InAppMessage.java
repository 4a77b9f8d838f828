// Stand-in for com.google.firebase.inappmessaging.model.InAppMessage (Firebase In-App Messaging
// is not served to this build). The app only passes it through, so it carries no members.
package com.google.firebase.inappmessaging.model;

public class InAppMessage {
}
