// Backend stand-in for tests; start it on its own as the README says: java -cp <test classes>:<gson jar> backend.Backend PORT
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static backend.Store.blank;
import static backend.Store.child;
import static backend.Store.dbl;
import static backend.Store.iso;
import static backend.Store.num;
import static backend.Store.obj;
import static backend.Store.str;

/**
 * Providers (the seed's clinics): the user's list, search and nearby by distance, frameworks and
 * special hours; the clinics' loyalty programs; and the messages clinics send to their clients.
 */
final class Places {
    private final Store s;

    Places(Backend b) {
        s = b.store;
        b.on("GET users/{}/places", r -> {
            JsonArray list = new JsonArray();
            for (long id : s.placesOf(r.uid(0))) list.add(s.placeOut(id));
            return list;
        });
        b.on("POST users/{}/places", r -> s.placeOut(add(r.uid(0), r.json())));
        b.on("DELETE users/{}/places/{}", r -> {
            if (!s.placesOf(r.uid(0)).remove(r.id(1))) throw Req.fail(404, "Provider " + r.id(1) + " is not in your list");
            return s.placeOut(r.id(1));
        });
        b.on("GET Places/{}", r -> s.placeOut(r.id(0)));
        b.on("GET places/nearby", r -> find(r, null));
        b.on("GET places/search", r -> find(r, r.q("searchTerm") == null ? "" : r.q("searchTerm")));
        b.on("GET places/{}/framework", r -> {
            JsonObject framework = child(s.place(r.id(0)), "_framework");
            if (framework == null) throw Req.fail(404, "Provider " + r.id(0) + " has no framework");
            return framework.deepCopy();
        });
        b.on("GET places/{}/SpecialHours", r -> Store.array(s.place(r.id(0)), "_specialHours").deepCopy());
        b.on("POST Users/{}/Loyalty", r -> membershipOut(join(r.uid(0), r.json())));
        b.on("GET Users/{}/Loyalty", r -> {
            long userId = r.uid(0);
            return Store.list(Store.where(s.memberships, m -> num(m, "_user") == userId).stream()
                    .map(this::membershipOut).toList());
        });
        b.on("GET Users/{}/Loyalty/{}", r -> membershipOut(s.owned(s.memberships, r.id(1), r.uid(0), "loyalty membership")));
        b.on("GET Users/{}/Loyalty/{}/Points", r -> {
            JsonObject m = s.owned(s.memberships, r.id(1), r.uid(0), "loyalty membership");
            List<JsonObject> list = pointsOf(m);
            list.sort(Comparator.comparing((JsonObject p) -> str(p, "loyaltyPointDateTime")).reversed());
            return Store.list(list.stream().map(Store::out).toList());
        });
        b.on("GET Users/{}/Loyalty/{}/PointsExpiring", r -> {
            JsonObject m = s.owned(s.memberships, r.id(1), r.uid(0), "loyalty membership");
            String pointName = str(s.programs.get(num(m, "_program")), "pointName");
            long now = System.currentTimeMillis();
            JsonArray list = new JsonArray();
            for (JsonObject p : pointsOf(m)) {
                long expires = Store.date(p, "expirationDateTime");
                if (num(p, "points") > 0 && expires > now && expires <= now + 90 * Store.DAY) {
                    list.add(obj("pointName", pointName, "createDateTime", str(p, "loyaltyPointDateTime"),
                            "expirationDateTime", str(p, "expirationDateTime"), "points", num(p, "points")));
                }
            }
            return list;
        });
        b.on("GET users/{}/AllNotifications", r -> {
            long userId = r.uid(0);
            List<JsonObject> list = Store.where(s.messages, m -> num(m, "_user") == userId);
            list.sort(Comparator.comparing((JsonObject m) -> str(m, "createDateTime")).reversed());
            return Store.list(list.stream().map(this::messageOut).toList());
        });
        b.on("DELETE users/{}/notifications/{}", r -> {
            JsonObject out = messageOut(s.owned(s.messages, r.id(1), r.uid(0), "message"));
            s.messages.remove(r.id(1));
            return out;
        });
        b.on("GET Notifications/{}/RetrieveHTML", r -> {
            JsonObject m = s.owned(s.messages, r.id(0), r.user, "message");
            String html = str(m, "htmlMessage");
            return obj("inAppHtml", blank(html) ? "<html><body><h2>" + str(m, "subject") + "</h2><p>"
                    + str(m, "message") + "</p></body></html>" : html);
        });
        b.on("GET Users/{}/placeConversation/{}", r -> {
            long userId = r.uid(0);
            long conversation = r.id(1);
            for (JsonObject m : Store.where(s.messages, m -> num(m, "_user") == userId)) {
                if (num(m, "placeConversationId") == conversation) return obj("htmlString", str(m, "_html"));
            }
            throw Req.fail(404, "No clinic message " + conversation);
        });
    }

    /** Adds a provider by id or by its referral code (PlaceDTO); the clinic then greets the new client. */
    long add(long userId, JsonObject d) {
        long placeId = num(d, "placeId");
        long code = num(d, "referralCode");
        JsonObject place = placeId > 0 ? s.places.get(placeId) : null;
        if (place == null && code > 0) {
            place = s.places.values().stream().filter(p -> num(p, "referralCode") == code).findFirst().orElse(null);
        }
        if (place == null) throw Req.fail(404, "No provider matches " + (placeId > 0 ? "id " + placeId : "code " + code) + ".");
        long id = num(place, "placeId");
        return add(userId, id);
    }

    long add(long userId, long placeId) {
        if (s.placesOf(userId).add(placeId)) {
            for (JsonElement e : Store.array(s.place(placeId), "_messages")) send(userId, placeId, e.getAsJsonObject(), 0);
        }
        return placeId;
    }

    /** Puts a clinic's message (a seed template) into the user's inbox. */
    long send(long userId, long placeId, JsonObject template, long appointmentId) {
        long id = s.id();
        String now = iso(System.currentTimeMillis());
        JsonObject m = obj("notificationId", id, "_user", userId, "_place", placeId, "subject", "", "message", "",
                "htmlMessage", "", "linkedURL", "", "referenceId", "", "notificationType", 0, "hidden", false,
                "existsOnServer", true, "placeConversationId", 0, "createDateTime", now);
        Store.copy(template, m, "subject", "message", "htmlMessage", "linkedURL", "notificationType", "_html");
        long conversation = num(template, "placeConversationId");
        if (conversation > 0) {
            m.addProperty("placeConversationId", conversation);
            m.add("placeConversation", obj("placeConversationId", conversation, "sendDateTime", now,
                    "createDateTime", now, "modifiedDateTime", now, "sendToAllUsers", true, "ppaApproved", true));
        }
        if (appointmentId > 0) m.addProperty("_appointment", appointmentId);
        s.messages.put(id, m);
        return id;
    }

    private JsonObject messageOut(JsonObject m) {
        JsonObject out = Store.out(m);
        out.add("place", s.placeOut(num(m, "_place")));
        out.add("user", s.userRef(num(m, "_user")));
        JsonObject appointment = s.appointments.get(num(m, "_appointment"));
        if (appointment != null) out.add("appointment", obj("appointmentId", num(appointment, "appointmentId"),
                "appointmentState", num(appointment, "appointmentState"),
                "clientSelectedOption", num(appointment, "clientSelectedOption")));
        return out;
    }

    /** Nearby (no term) or search by name, city, street or zip; within the radius in miles when a position is given. */
    private JsonArray find(Req r, String term) {
        double lat = Store.number(r.q("lat"));
        double lng = Store.number(r.q("lng"));
        double radius = r.q("radius") == null ? 25 : Store.number(r.q("radius"));
        boolean located = lat != 0 || lng != 0;
        List<Object[]> found = new ArrayList<>();
        for (JsonObject p : s.places.values()) {
            if (term != null && !term.isBlank()) {
                String text = (str(p, "name") + " " + str(p, "address1") + " " + str(p, "city") + " " + str(p, "zipCode"))
                        .toLowerCase();
                if (!text.contains(term.trim().toLowerCase())) continue;
            }
            double miles = located ? miles(lat, lng, dbl(p, "latitude"), dbl(p, "longitude")) : 0;
            if (located && radius > 0 && miles > radius) continue;
            found.add(new Object[]{miles, num(p, "placeId")});
        }
        found.sort(Comparator.comparingDouble(o -> (Double) o[0]));
        JsonArray list = new JsonArray();
        for (Object[] o : found) list.add(s.placeOut((Long) o[1]));
        return list;
    }

    private static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Joins a clinic's loyalty program (AddUserLoyaltyRequestData); joining twice returns the first membership. */
    JsonObject join(long userId, JsonObject d) {
        long programId = num(child(d, "PlaceLoyalty"), "placeLoyaltyId");
        long placeId = num(child(d, "Place"), "placeId");
        JsonObject program = s.programs.get(programId);
        if (program == null) {
            program = s.programs.values().stream().filter(p -> num(p, "_placeId") == placeId).findFirst().orElse(null);
        }
        if (program == null) throw Req.fail(404, "That provider has no loyalty program.");
        long id = num(program, "placeLoyaltyId");
        for (JsonObject m : Store.where(s.memberships, m -> num(m, "_user") == userId)) {
            if (num(m, "_program") == id) return m;
        }
        long now = System.currentTimeMillis();
        JsonObject m = obj("userLoyaltyId", s.id(), "_user", userId, "_program", id, "activationDateTime", iso(now));
        s.memberships.put(num(m, "userLoyaltyId"), m);
        long welcome = num(program, "_joinPoints");
        if (welcome > 0) addPoints(m, obj("points", welcome, "pointType", 0, "detail", "Welcome bonus",
                "loyaltyPointDateTime", iso(now), "expirationDateTime", iso(now + 365 * Store.DAY)));
        return m;
    }

    /** A seed user's membership and its point history. */
    void seedMembership(long userId, JsonObject d) {
        JsonObject m = join(userId, obj("PlaceLoyalty", obj("placeLoyaltyId", num(d, "placeLoyaltyId"))));
        for (JsonElement p : Store.array(d, "points")) addPoints(m, p.getAsJsonObject());
    }

    private void addPoints(JsonObject membership, JsonObject p) {
        JsonObject entry = obj("loyaltyPointId", s.id(), "_membership", num(membership, "userLoyaltyId"),
                "pointType", 0, "amount", 0, "isRestored", false, "detail", "");
        Store.copy(p, entry, "points", "pointType", "detail", "amount", "loyaltyPointDateTime", "expirationDateTime",
                "placeReward");
        s.points.put(num(entry, "loyaltyPointId"), entry);
    }

    private List<JsonObject> pointsOf(JsonObject membership) {
        long id = num(membership, "userLoyaltyId");
        return Store.where(s.points, p -> num(p, "_membership") == id);
    }

    /** UserLoyaltyDataResponse: balances worked out from the points that have not expired. */
    private JsonObject membershipOut(JsonObject m) {
        JsonObject program = s.programs.get(num(m, "_program"));
        long now = System.currentTimeMillis();
        long current = 0;
        long lifetime = 0;
        for (JsonObject p : pointsOf(m)) {
            long points = num(p, "points");
            long expires = Store.date(p, "expirationDateTime");
            if (points > 0) lifetime += points;
            if (points < 0 || expires == Long.MIN_VALUE || expires > now) current += points;
        }
        JsonObject programOut = Store.out(program);
        programOut.addProperty("placeId", num(program, "_placeId"));
        programOut.addProperty("userLoyaltyId", num(m, "userLoyaltyId"));
        programOut.add("place", s.placeOut(num(program, "_placeId")));
        return obj("userLoyaltyId", num(m, "userLoyaltyId"), "currentPoints", Math.max(0, current),
                "lifetimePoints", lifetime, "activationDateTime", str(m, "activationDateTime"), "placeLoyalty", programOut);
    }
}
