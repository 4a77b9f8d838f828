package com.galmezo.petpartner.webservices;

import com.galmezo.petpartner.models.GalmezoModelObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Reads single fields of a server JSON object for the models. A missing or null field gives the
 * type's default ("" for text, 0, false, null for dates), so a model keeps parsing the remaining
 * fields. The read* and get* methods are the same readers under both names the models use.
 */
public class JsonFieldReader {

    public static String getString(JSONObject json, String name) throws JSONException {
        if (json == null || json.isNull(name)) {
            return "";
        }
        return json.optString(name, "");
    }

    public static int getInt(JSONObject json, String name) throws JSONException {
        if (json == null || json.isNull(name)) {
            return 0;
        }
        return json.optInt(name, 0);
    }

    public static long getLong(JSONObject json, String name) throws JSONException {
        if (json == null || json.isNull(name)) {
            return 0L;
        }
        return json.optLong(name, 0L);
    }

    public static boolean getBoolean(JSONObject json, String name) throws JSONException {
        if (json == null || json.isNull(name)) {
            return false;
        }
        return json.optBoolean(name, false);
    }

    public static double getDouble(JSONObject json, String name) throws JSONException {
        if (json == null || json.isNull(name)) {
            return 0d;
        }
        return json.optDouble(name, 0d);
    }

    /**
     * Parses the field's text with the given format; a missing, empty or unparseable value gives
     * null.
     */
    public static Date getDate(JSONObject json, String name, DateFormat format) throws JSONException {
        String text = getString(json, name);
        if (text.length() == 0) {
            return null;
        }
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String readString(JSONObject json, String name) throws JSONException {
        return getString(json, name);
    }

    public static int readInt(JSONObject json, String name) throws JSONException {
        return getInt(json, name);
    }

    public static long readLong(JSONObject json, String name) throws JSONException {
        return getLong(json, name);
    }

    public static boolean readBoolean(JSONObject json, String name) throws JSONException {
        return getBoolean(json, name);
    }

    public static double readDouble(JSONObject json, String name) throws JSONException {
        return getDouble(json, name);
    }

    /**
     * Builds one model per array element with prototype.ObjectFromJSON. Elements that are not
     * objects are skipped; a null array gives null.
     */
    public static ArrayList<GalmezoModelObject> parseArray(JSONArray array, GalmezoModelObject prototype) {
        if (array == null || prototype == null) {
            return null;
        }
        ArrayList<GalmezoModelObject> objects = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject element = array.optJSONObject(i);
            if (element != null) {
                GalmezoModelObject object = prototype.ObjectFromJSON(element);
                if (object != null) {
                    objects.add(object);
                }
            }
        }
        return objects;
    }

    public static ArrayList<GalmezoModelObject> readObjectList(JSONArray array, GalmezoModelObject prototype) {
        return parseArray(array, prototype);
    }

    /**
     * A single response object as a one-element list, built with prototype.ObjectFromJSON.
     */
    public static ArrayList<GalmezoModelObject> parseObject(JSONObject object, GalmezoModelObject prototype) {
        if (object == null || prototype == null) {
            return null;
        }
        ArrayList<GalmezoModelObject> objects = new ArrayList<>();
        GalmezoModelObject parsed = prototype.ObjectFromJSON(object);
        if (parsed != null) {
            objects.add(parsed);
        }
        return objects;
    }
}
