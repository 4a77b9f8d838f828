/*
 * Parses JSON array text into an ArrayList of strings.
 */
package com.galmezo.petpartner.utilities;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class GsonUtil {

    private static Gson gson = new Gson();

    public static ArrayList<String> fromJsonToListOfStrings(String json) {
            // An anonymous TypeToken subclass keeps the String element type that erasure would
            // drop.
            Type listType = new TypeToken<ArrayList<String>>(){}.getType();
            return gson.fromJson(json, listType);
    }
}
