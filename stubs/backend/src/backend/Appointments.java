// Backend stand-in for tests; start it on its own as the README says: java -cp <test classes>:<gson jar> backend.Backend PORT
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import static backend.Store.blank;
import static backend.Store.child;
import static backend.Store.get;
import static backend.Store.iso;
import static backend.Store.num;
import static backend.Store.obj;
import static backend.Store.str;

/**
 * Appointments: requests to a clinic's business account, the client's answer to the dates a clinic
 * suggested, re-confirming, cancelling, marking attended, history and upcoming; and the online
 * booking smart links.
 */
final class Appointments {
    private static final String[] REQUEST = {"requestedDateTimeOffset", "latestRequestDateTimeOffset",
            "callBackPhoneNumber", "appointmentType", "userNotes", "requiresDuration"};
    private static final String[] SEEDED = {"appointmentState", "clientSelectedOption", "confirmedDateTimeOffset",
            "confirmedLatestDateTimeOffset", "businessSuggestedDateTimeOffset1", "businessSuggestedDateTimeOffset2",
            "isConfirmed", "businessNotes", "appointmentMetadata", "pickupDateTimeOffset"};
    /** BusinessDismissed, ClientDismissed, ClientMarkedAttended, VetDataHistorical. */
    private static final Set<Long> CLOSED = Set.of(9L, 10L, 11L, 17L);
    private static final int SELECTED_SUGGESTED_DATE = 5;
    private static final int SELECTED_NEW_INTERVAL = 8;
    private static final int CLIENT_DISMISSED = 10;
    private static final int MARKED_ATTENDED = 11;
    private static final int RECONFIRMED = 14;
    private final Store s;
    private final Places places;

    Appointments(Backend b, Places places) {
        s = b.store;
        this.places = places;
        b.on("GET users/{}/upcomingappointments", r -> {
            long since = System.currentTimeMillis() - 3 * 3_600_000L;
            return list(r.uid(0), a -> !CLOSED.contains(num(a, "appointmentState"))
                    && (when(a) == Long.MIN_VALUE || when(a) >= since));
        });
        b.on("GET users/{}/appointments", r -> {
            boolean attended = !"false".equalsIgnoreCase(r.q("includeAttended"));
            return list(r.uid(0), a -> attended || num(a, "appointmentState") != MARKED_ATTENDED);
        });
        b.on("GET appointments/{}", r -> out(mine(r)));
        b.on("PUT appointments/{}", r -> {
            int state = Store.ordinal(get(r.json(), "appointmentState"), Store.APPOINTMENT_STATES);
            if (state < 0) throw Req.fail(400, "appointmentState is required");
            return change(mine(r), state, r.json());
        });
        // The app sends ClientReConfirmed, ClientConfirmedPickUp or ClientReadPickUp here; the state it sends is stored.
        b.on("POST appointments/{}/ReConfirm", r -> change(mine(r), Store.ordinal(get(r.json(), "appointmentState"), Store.APPOINTMENT_STATES), r.json()));
        b.on("POST appointments/{}/ClientCancel", r -> change(mine(r), CLIENT_DISMISSED, r.json()));
        b.on("POST BusinessAccounts/{}/Appointments", r -> out(s.appointments.get(request(r.user, r.id(0), r.json(), true))));
        b.on("POST Appointments/{}/ClientSelection", this::clientSelection);
        b.on("POST /api/SmartLink", this::smartLink);
    }

    private JsonObject mine(Req r) {
        return s.owned(s.appointments, r.id(0), r.user, "appointment");
    }

    private JsonArray list(long userId, Predicate<JsonObject> test) {
        List<JsonObject> list = Store.where(s.appointments, a -> num(a, "_user") == userId && test.test(a));
        list.sort(Comparator.comparingLong(Appointments::when));
        return Store.list(list.stream().map(this::out).toList());
    }

    /** The appointment's date: confirmed, else first suggested, else requested. */
    private static long when(JsonObject a) {
        for (String key : new String[]{"confirmedDateTimeOffset", "businessSuggestedDateTimeOffset1", "requestedDateTimeOffset"}) {
            long t = Store.date(a, key);
            if (t != Long.MIN_VALUE) return t;
        }
        return Long.MIN_VALUE;
    }

    /** A request (SendAppointmentDTO) to the clinic whose framework carries this business account. */
    long request(long userId, long businessAccountId, JsonObject d, boolean notify) {
        long bodyPlace = num(child(d, "place"), "placeId");
        JsonObject place = null;
        for (JsonObject p : s.places.values()) {
            if (num(child(p, "_framework"), "businessAccountId") == businessAccountId
                    && (place == null || num(p, "placeId") == bodyPlace)) {
                place = p;
            }
        }
        if (place == null) throw Req.fail(404, "No business account " + businessAccountId);
        JsonObject pet = s.owned(s.pets, num(child(d, "animal"), "animalId"), userId, "pet");
        long id = s.id();
        String now = iso(System.currentTimeMillis());
        JsonObject a = obj("appointmentId", id, "_user", userId, "_pet", num(pet, "animalId"), "_place", num(place, "placeId"),
                "businessAccountId", businessAccountId, "appointmentState", 0, "clientSelectedOption", 0,
                "isConfirmed", false, "isDismissed", false, "pickupAppointmentOnly", false, "requiresDuration", false,
                "appointmentType", "", "callBackPhoneNumber", "", "userNotes", "", "businessNotes", "",
                "calendarEventId", "", "appointmentMetadata", new JsonArray(), "existsOnServer", true,
                "createDateTime", now, "createDateTimeOffset", now, "modifiedDateTime", now, "modifiedDateTimeOffset", now);
        Store.copy(d, a, REQUEST);
        s.appointments.put(id, a);
        if (notify) {
            places.send(userId, num(place, "placeId"), obj("subject", "Appointment request sent",
                    "message", "Your request for " + str(pet, "firstName") + " was sent to " + str(place, "name") + ".",
                    "notificationType", 1), id);
        }
        return id;
    }

    /** A seed appointment, requested as the app would and then moved on by the clinic. */
    void seed(long userId, long petId, JsonObject d) {
        JsonObject body = d.deepCopy();
        body.add("animal", obj("animalId", petId));
        long businessAccount = num(child(s.place(num(d, "placeId")), "_framework"), "businessAccountId");
        JsonObject a = s.appointments.get(request(userId, businessAccount, body, false));
        Store.copy(d, a, SEEDED);
    }

    private JsonObject change(JsonObject a, int state, JsonObject d) {
        a.addProperty("appointmentState", state);
        if (state == CLIENT_DISMISSED) a.addProperty("isDismissed", true);
        if (state == RECONFIRMED) a.addProperty("isConfirmed", true);
        Store.copy(d, a, "calendarEventId", "userNotes", "callBackPhoneNumber");
        touch(a);
        return out(a);
    }

    /** The client's answer to the clinic's suggested dates (SendClientSelectionDTO or AppointmentDTO). */
    private Object clientSelection(Req r) {
        JsonObject a = mine(r);
        JsonObject d = r.json();
        int option = Store.ordinal(get(d, "clientSelectedOption"), Store.SELECTED_OPTIONS);
        if (option <= 0) throw Req.fail(400, "clientSelectedOption must be Option1, Option2, Neither or NewClientIntervalRequested");
        if (option <= 2) {
            String picked = str(a, "businessSuggestedDateTimeOffset" + option);
            if (blank(picked)) throw Req.fail(400, "The clinic has not suggested a date " + option + ".");
            a.addProperty("confirmedDateTimeOffset", picked);
            a.addProperty("appointmentState", SELECTED_SUGGESTED_DATE);
        } else {
            Store.copy(d, a, REQUEST);
            a.addProperty("appointmentState", SELECTED_NEW_INTERVAL);
        }
        a.addProperty("clientSelectedOption", option);
        touch(a);
        return out(a);
    }

    private static void touch(JsonObject a) {
        String now = iso(System.currentTimeMillis());
        a.addProperty("modifiedDateTime", now);
        a.addProperty("modifiedDateTimeOffset", now);
    }

    private JsonObject out(JsonObject a) {
        JsonObject out = Store.out(a);
        JsonObject place = s.placeOut(num(a, "_place"));
        JsonObject pet = s.pets.get(num(a, "_pet"));
        if (pet != null) out.add("animal", s.petOut(pet, false));
        out.add("place", place);
        out.add("user", s.userRef(num(a, "_user")));
        JsonArray services = new JsonArray();
        for (JsonElement e : Store.array(place, "providerServices")) {
            if (str(e.getAsJsonObject(), "name").equalsIgnoreCase(str(a, "appointmentType"))) services.add(e);
        }
        out.add("providerServices", services);
        return out;
    }

    /** A booking link (SmartLinkRequest) for the clinic with this referral code and some of the user's pets. */
    private Object smartLink(Req r) {
        JsonObject d = r.json();
        long code = num(d, "referralCode");
        JsonObject place = s.places.values().stream().filter(p -> num(p, "referralCode") == code).findFirst()
                .orElseThrow(() -> Req.fail(404, "No provider has referral code " + code));
        JsonArray details = Store.array(d, "smartLinkAppointmentDetails");
        if (details.isEmpty()) throw Req.fail(400, "smartLinkAppointmentDetails needs at least one pet");
        for (JsonElement e : details) s.owned(s.pets, num(e.getAsJsonObject(), "animalId"), r.user, "pet");
        String reference = UUID.randomUUID().toString();
        String expires = iso(System.currentTimeMillis() + 30 * 60_000L);
        String site = blank(str(place, "customApptRequestURL")) ? str(place, "website") + "/book" : str(place, "customApptRequestURL");
        String url = site + (site.contains("?") ? "&" : "?") + "ref=" + reference;
        s.smartLinks.put(reference, obj("_user", r.user, "placeId", num(place, "placeId"), "details", details, "url", url));
        return obj("url", url, "expires", expires, "referenceId", reference);
    }
}
