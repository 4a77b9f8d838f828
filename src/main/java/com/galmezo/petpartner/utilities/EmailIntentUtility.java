package com.galmezo.petpartner.utilities;

import android.content.Context;
import android.text.TextUtils;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.adapters.RelatedObjectLoader;
import com.galmezo.petpartner.models.Animal;
import com.galmezo.petpartner.models.Service;
import com.galmezo.petpartner.models.User;
import com.galmezo.petpartner.utils.AnalyticsTracker;
import com.galmezo.petpartner.utils.DeviceInfo;

import de.cketti.mailto.EmailIntentBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EmailIntentUtility {

    /**
     * Handles building an email body string that is specifically designed to send support emails.
     * @param context The android activity context to get application values from.
     * @param user The model in which to gather name and email values from.
     * @param comingFromPath The path string in which to signify where in the application this was
     *                       called from for analysis.
     */
    public static String createPrinoTecFeedbackEmailBodyString(Context context, User user, String comingFromPath) {
        // user must be non-null; null name parts appear as the text "null".
        final String userName = user.firstName + " " + user.lastName;
        final String deviceDetails = "Device: " + DeviceInfo.INSTANCE.getDeviceName() + " running Android " + DeviceInfo.INSTANCE.getOsVersion() + "\n" +
                "Ver: " + DeviceInfo.INSTANCE.getAppVersionName() + "\n" +
                "Language: " + Locale.getDefault().toString() + "\n" +
                "Source: " + comingFromPath + "\n" +
                "---------------------------------\n" +
                "Send PrinoTec your comments or questions in the space below:\n";
        final String emailBody = "Name: " + userName + "\n" +
                "Email: " + user.emailAddress + "\n" +
                "Phone: " + user.mobilePhoneNumber + "\n" +
                deviceDetails;

        // The body without name, email and phone is also sent to the analytics tracker
        // under this label.
        AnalyticsTracker.reportError("PrinoTec Support Email", deviceDetails);
        return emailBody;
    }

    /**
     * Builds the support email body used from the login screen.
     */
    public static String createPrinoTecLoginSupportEmailBodyString(Context context, String comingFromPath) {
        // Unlike the feedback body this has no user fields, and the version line appends the
        // version code, e.g. "Ver: 3.2 (45)".
        final String emailBody = "Device: " + DeviceInfo.INSTANCE.getDeviceName() + " running Android " + DeviceInfo.INSTANCE.getOsVersion() + "\n" +
                "Ver: " + DeviceInfo.INSTANCE.getAppVersionName() + " (" + DeviceInfo.INSTANCE.getVersionCode() + ")\n" +
                "Language: " + Locale.getDefault().toString() + "\n" +
                "Source: " + comingFromPath + "\n" +
                "---------------------------------\n" +
                "Send PrinoTec your comments or questions in the space below:\n";

        AnalyticsTracker.reportError("Login Support Email", emailBody);
        return emailBody;
    }

    /**
     * Builds, and starts the email intent used to gather feedback from the user based off the
     * login screen data.
     *
     * @param context The android activity context to get various data from.
     * @param comingFromPath The origin path for analytics.
     */
    public static void startPrinoTecSupportEmailFromLoginIntent(Context context, String comingFromPath) {
        // Building the body here also logs it to analytics as a side effect.
        EmailIntentBuilder.from(context)
                .to(context.getString(R.string.prinotec_feedback_email_address))
                .subject("PrinoTec App Feedback")
                .body(EmailIntentUtility.createPrinoTecLoginSupportEmailBodyString(context, comingFromPath))
                .start();
    }

    /**
     * Builds and starts the support email activity for the given user.
     */
    public static void startPrinoTecSupportEmailActivtyFromIntent(Context context, User user) {
        final String userName = user.firstName + " " + user.lastName;
        EmailIntentBuilder.from(context)
                .to(context.getString(R.string.prinotec_feedback_email_address))
                .subject("PrinoTec App Feedback")
                .body(EmailIntentUtility.createPrinoTecFeedbackEmailBodyString(context, user, "PrinoTec App Contact Support"))
                .start();
    }

    /**
     * Handler for when a direct email click is targeted at a provider.
     */
    public static void emailProviderClicked(Context context, User user, Service service, RelatedObjectLoader petPartnerDBAdapter) {
        final String userName = user.firstName + " " + user.lastName;
        // Pet names come from the database when the user has none loaded.
        final String emailBody = "Name: " + userName + "\n" +
                "Pets: " + buildUserPetCSVString(petPartnerDBAdapter, user) + "\n" +
                "Email: " + user.emailAddress + "\n" +
                "Phone: " + user.mobilePhoneNumber + "\n" +
                "---------------------------------\n" +
                "Add your comments or questions in the space below:\n";

        // Goes to the provider's own address from the Service, not the support address.
        EmailIntentBuilder.from(context)
                .to(service.emailAddress)
                .subject("Client Feedback")
                .body(emailBody)
                .start();
    }

    /**
     * Loops through the user model and gets the pet names CSV-styled.
     */
    private static String buildUserPetCSVString(RelatedObjectLoader petPartnerDBAdapter, User user) {
        // Null or empty animals are replaced by the database result, and the user object keeps
        // that list afterwards.
        if (user.animals == null || user.animals.isEmpty()) {
            user.animals = petPartnerDBAdapter.fetchAllActiveAnimals(10);
        }

        List<String> petNameList = new ArrayList<>();
        for (Animal pet : user.animals) {
            petNameList.add(pet.firstName);
        }
        // E.g. pets "Rex" and "Milo" give "Rex, Milo"; no pets give an empty string.
        return TextUtils.join(", ", petNameList);
    }
}
