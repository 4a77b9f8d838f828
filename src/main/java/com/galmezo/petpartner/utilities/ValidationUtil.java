/*
 * Checks one user-entered value against a rule chosen by InputType. When the check fails, it shows
 * an alert dialog in the given Activity and returns false.
 */
package com.galmezo.petpartner.utilities;

import android.app.Activity;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.appcompat.app.AlertDialog;

public class ValidationUtil {

    public enum InputType {
        EMAIL,
        PHONE,
        PASSWORD,
        FULLNAME
    }

    /**
     * Null or empty input always fails. A full name passes when splitting on single spaces gives
     * more than one part: "Ann Lee" gives 2 parts and passes, while "Ann" gives 1 and fails.
     * Phones need at least 10 characters and passwords at least 6.
     */
    public static boolean verifyUserInput(Activity activity, InputType type, String input, String alertMessage) {
        boolean response = false;

        if (input != null && !(input.length() == 0)) {
            switch (type) {
                case EMAIL:
                    if (!TextUtils.isEmpty(input) && Patterns.EMAIL_ADDRESS.matcher(input).matches()) {
                        response = true;
                    }
                    break;
                case PHONE:
                    if (input.length() >= 10 && PhoneNumberUtils.isGlobalPhoneNumber(input)) {
                        response = true;
                    }
                    break;
                case FULLNAME:
                    String[] names = input.split(" ");
                    if (names.length > 1) {
                        response = true;
                    }
                    break;
                case PASSWORD:
                    if (input.length() >= 6) {
                        response = true;
                    }
                    break;
                default:
                    break;
            }
        }

        // The dialog has a fixed title, so the caller's alertMessage is the only per-field text
        // shown.
        if (!response) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Unable to Create Account");
            builder.setMessage(alertMessage);
            builder.setPositiveButton("Ok", null);
            builder.show();
        }



        return response;
    }


}
