// Backend stand-in for tests; start it on its own as the README says: java -cp <test classes>:<gson jar> backend.Backend PORT
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in's in-memory state, its seed data (backend-seed.json on the class path) and the JSON
 * helpers every handler uses. Records are Gson trees keyed by the app's model field names; keys
 * starting with "_" are the server's own bookkeeping and never leave it.
 */
final class Store {
    static final long DAY = 86_400_000L;
    static final String[] APPOINTMENT_STATES = {"ClientRequestedDate", "BusinessViewedInitialRequest",
            "BusinessConfirmed", "BusinessSuggestedDates", "ClientViewedSuggestedDates", "ClientSelectedSuggestedDate",
            "BusinessViewedClientSelection", "BusinessCalledClient", "ClientSelectedNewInterval", "BusinessDismissed",
            "ClientDismissed", "ClientMarkedAttended", "ReadyForPickup", "BusinessThankYou", "ClientReConfirmed",
            "ClientConfirmedPickUp", "ClientReadPickUp", "VetDataHistorical"};
    static final String[] SELECTED_OPTIONS = {"Unknown", "Option1", "Option2", "Neither", "NewClientIntervalRequested"};
    static final String[] REPEAT_FREQUENCIES = {"None", "Daily", "Weekly", "BiWeekly", "Monthly", "SixWeeks",
            "ThreeMonths", "BiAnnual", "Yearly", "Custom"};
    static final String[] IMAGE_URLS = {"croppedHighResURL", "croppedLowResURL", "highResURL", "lowResThumbnailURL",
            "lowResURL", "squareHighResURL", "squareLowResURL", "thumbnailURL"};

    private static final Pattern DATE_KEY = Pattern.compile("(?i).*(date|datetime|datetimeoffset\\d?|dayofyear)");
    private static final Pattern RELATIVE_DATE = Pattern.compile("@([+-]\\d+)d(?:(\\d\\d):(\\d\\d))?");

    final JsonObject seed;
    final Map<Long, JsonObject> users = new LinkedHashMap<>();
    final Map<Long, String> passwords = new HashMap<>();
    final Map<String, JsonObject> pending = new HashMap<>();
    final Map<String, long[]> accessTokens = new HashMap<>();
    final Map<String, long[]> refreshTokens = new HashMap<>();
    final Map<Long, JsonObject> devices = new LinkedHashMap<>();
    final Map<Long, JsonObject> pets = new LinkedHashMap<>();
    final Map<Long, JsonObject> nutrition = new HashMap<>();
    final Map<Long, JsonObject> notes = new LinkedHashMap<>();
    final Map<Long, JsonObject> reminders = new LinkedHashMap<>();
    final Map<Long, JsonObject> prescriptions = new LinkedHashMap<>();
    final Map<Long, JsonObject> labPanels = new LinkedHashMap<>();
    final Map<Long, JsonObject> appointments = new LinkedHashMap<>();
    final Map<Long, JsonObject> messages = new LinkedHashMap<>();
    final Map<Long, JsonObject> places = new LinkedHashMap<>();
    final Map<Long, Set<Long>> userPlaces = new HashMap<>();
    final Map<Long, JsonObject> programs = new LinkedHashMap<>();
    final Map<Long, JsonObject> memberships = new LinkedHashMap<>();
    final Map<Long, JsonObject> points = new LinkedHashMap<>();
    final Map<Long, Req.Raw> images = new HashMap<>();
    final List<JsonObject> viewedOptions = new ArrayList<>();
    /** Medical-record emails sent (POST Users/{}/ShareReminders/{}), oldest first. */
    final List<JsonObject> sharedRecords = new ArrayList<>();
    final Map<Long, JsonObject> quotes = new LinkedHashMap<>();
    final Map<String, JsonObject> smartLinks = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1000;

    Store() {
        InputStream in = Store.class.getResourceAsStream("/backend-seed.json");
        if (in == null) {
            throw new IllegalStateException("backend-seed.json is not on the class path (stubs/backend/data)");
        }
        seed = resolveDates(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)),
                System.currentTimeMillis()).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("clinics")) {
            JsonObject place = e.getAsJsonObject();
            places.put(num(place, "placeId"), place);
            JsonObject program = child(place, "_loyalty");
            if (program != null) {
                program.addProperty("_placeId", num(place, "placeId"));
                programs.put(num(program, "placeLoyaltyId"), program);
            }
        }
    }

    synchronized long id() {
        return nextId++;
    }

    String token() {
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    String digits(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    // ---- lookups that enforce ownership; a record of another user reads as missing

    JsonObject user(long id) {
        JsonObject user = users.get(id);
        if (user == null) throw Req.fail(404, "No user " + id);
        return user;
    }

    JsonObject userByEmail(String email) {
        for (JsonObject user : users.values()) {
            if (email != null && email.trim().equalsIgnoreCase(str(user, "emailAddress"))) return user;
        }
        return null;
    }

    JsonObject owned(Map<Long, JsonObject> map, long id, long userId, String what) {
        JsonObject o = map.get(id);
        if (o == null || num(o, "_user") != userId) throw Req.fail(404, "No " + what + " " + id);
        return o;
    }

    JsonObject place(long id) {
        JsonObject place = places.get(id);
        if (place == null) throw Req.fail(404, "No provider " + id);
        return place;
    }

    static List<JsonObject> where(Map<Long, JsonObject> map, Predicate<JsonObject> test) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : map.values()) if (test.test(o)) list.add(o);
        return list;
    }

    Set<Long> placesOf(long userId) {
        return userPlaces.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    // ---- shapes shared by several areas

    /** A Place as the app reads it, with its framework and its open state worked out from today's hours. */
    JsonObject placeOut(long id) {
        JsonObject place = out(place(id));
        String[] days = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};
        long local = System.currentTimeMillis() + num(place, "utcOffset") * 60_000L;
        int day = (int) ((local / DAY + 4) % 7);
        String open = str(place, days[day] + "OpenTime");
        String close = str(place, days[day] + "CloseTime");
        int state = 0;
        if (open != null && close != null && !open.isEmpty()) {
            long minute = (local % DAY) / 60_000L;
            String now = String.format("%02d%02d", minute / 60, minute % 60);
            state = now.compareTo(open) >= 0 && now.compareTo(close) < 0 ? 1 : 2;
        }
        place.addProperty("placeOpenState", state);
        place.addProperty("existsOnServer", true);
        JsonObject framework = child(place(id), "_framework");
        if (framework != null) place.add("framework", framework.deepCopy());
        return place;
    }

    JsonObject petOut(JsonObject pet, boolean additional) {
        JsonObject o = out(pet);
        long id = num(pet, "animalId");
        long born = date(pet, "birthDateTime");
        if (born > 0) {
            int months = (int) ((System.currentTimeMillis() - born) / (DAY * 30.44));
            o.addProperty("age", months / 12);
            o.addProperty("ageString", months >= 12 ? months / 12 + (months >= 24 ? " years" : " year")
                    : months + (months == 1 ? " month" : " months"));
        }
        o.addProperty("noteCount", where(notes, n -> num(n, "_pet") == id).size());
        if (nutrition.containsKey(id)) o.add("nutritionalInfo", out(nutrition.get(id)));
        if (additional) {
            JsonObject data = obj("animalId", id, "hasLabPanels", !where(labPanels, p -> num(p, "_pet") == id).isEmpty());
            if (get(pet, "_priceEstimate") != null) data.add("insurancePriceEstimate", get(pet, "_priceEstimate"));
            if (get(pet, "_priceEstimateTime") != null) data.add("createDateTime", get(pet, "_priceEstimateTime")); // when the estimate was made
            o.add("additionalData", data);
        }
        return o;
    }

    JsonObject userRef(long userId) {
        JsonObject user = users.get(userId);
        return obj("userId", userId, "firstName", user == null ? "" : str(user, "firstName"),
                "lastName", user == null ? "" : str(user, "lastName"));
    }

    JsonObject saveImage(Req.Raw raw, String base) {
        long id = id();
        images.put(id, raw);
        String url = base + "/images/" + id + (raw.type().contains("png") ? ".png" : ".jpg");
        JsonObject links = obj("imageId", id);
        for (String key : IMAGE_URLS) links.addProperty(key, url);
        return links;
    }

    // ---- JSON helpers; keys are looked up case-insensitively because the app's clients disagree

    static JsonElement get(JsonObject o, String key) {
        if (o == null) return null;
        JsonElement e = o.get(key);
        if (e == null) {
            for (Map.Entry<String, JsonElement> entry : o.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(key)) {
                    e = entry.getValue();
                    break;
                }
            }
        }
        return e == null || e.isJsonNull() ? null : e;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    static long num(JsonObject o, String key) {
        return (long) dbl(o, key);
    }

    static double dbl(JsonObject o, String key) {
        return number(str(o, key));
    }

    static double number(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean bool(JsonObject o, String key, boolean fallback) {
        String s = str(o, key);
        return s == null ? fallback : s.equalsIgnoreCase("true") || s.equals("1");
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static JsonObject child(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static JsonArray array(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) put(o, (String) pairs[i], pairs[i + 1]);
        return o;
    }

    static void put(JsonObject o, String key, Object value) {
        if (value instanceof JsonElement) o.add(key, (JsonElement) value);
        else if (value instanceof Number) o.addProperty(key, (Number) value);
        else if (value instanceof Boolean) o.addProperty(key, (Boolean) value);
        else if (value != null) o.addProperty(key, value.toString());
    }

    static JsonArray list(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) a.add(o);
        return a;
    }

    /** Copies the named keys that are present and not null, writing dates in the one form the app reads. */
    static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String key : keys) {
            JsonElement e = get(from, key);
            if (e == null) continue;
            if (e.isJsonPrimitive() && DATE_KEY.matcher(key).matches()) {
                long t = parseDate(e.getAsString());
                if (t != Long.MIN_VALUE) e = new JsonPrimitive(iso(t));
            }
            to.add(key, e.deepCopy());
        }
    }

    /** A copy without the server's own "_" keys. */
    static JsonObject out(JsonObject o) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().startsWith("_")) copy.add(e.getKey(), e.getValue().deepCopy());
        }
        return copy;
    }

    /** An enum sent by name (Gson) or by ordinal (the Apache client); -1 when it is neither. */
    static int ordinal(JsonElement e, String[] names) {
        if (e == null || !e.isJsonPrimitive()) return -1;
        String s = e.getAsString().trim();
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(s) || s.equals(String.valueOf(i))) return i;
        }
        return -1;
    }

    static String iso(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    /** Reads the date forms the app's clients send; Long.MIN_VALUE when the text is none of them. */
    static long parseDate(String s) {
        if (blank(s)) return Long.MIN_VALUE;
        String text = s.trim().replaceFirst("\\.\\d+", "");
        for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ssXX", "yyyy-MM-dd'T'HH:mm:ssXXX",
                "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"}) {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            f.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = f.parse(text, pos);
            if (d != null && pos.getIndex() == text.length()) return d.getTime();
        }
        return Long.MIN_VALUE;
    }

    static long date(JsonObject o, String key) {
        return parseDate(str(o, key));
    }

    /** Seed dates are written relative to start-up, "@+3d" or "@-30d09:30" (UTC, 15:00 by default). */
    private static JsonElement resolveDates(JsonElement e, long now) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                entry.setValue(resolveDates(entry.getValue(), now));
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, resolveDates(a.get(i), now));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = RELATIVE_DATE.matcher(e.getAsString());
            if (m.matches()) {
                long day = now - now % DAY + Long.parseLong(m.group(1)) * DAY;
                long minutes = m.group(2) == null ? 15 * 60 : Long.parseLong(m.group(2)) * 60 + Long.parseLong(m.group(3));
                return new JsonPrimitive(iso(day + minutes * 60_000L));
            }
        }
        return e;
    }
}
