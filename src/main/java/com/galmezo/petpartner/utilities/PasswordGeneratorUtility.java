package com.galmezo.petpartner.utilities;

import java.security.SecureRandom;

/**
 * Class should only be used as a static container for generating random phrases to be used for
 * passwords.
 */
public class PasswordGeneratorUtility {

    private static String availablePasswordCharacters = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz!@#$%^&*()_+";

    /**
     * 74 symbols, each drawn uniformly, about 6.2 bits per character, so 12 characters give about
     * 74 bits; length 0 returns "" and a negative length throws from the StringBuilder.
     */
    public static String generatePassword(int passwordLength) {
        // Define the char and length
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(passwordLength);

        for (int i = 0; i < passwordLength; i++) {
            // Take a random character from the list and add it to the string builder
            sb.append(availablePasswordCharacters.charAt(
                    random.nextInt(availablePasswordCharacters.length())));
        }
        return sb.toString();
    }
}
