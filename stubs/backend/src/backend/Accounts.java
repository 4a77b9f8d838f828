// Backend stand-in for tests; start it on its own as the README says: java -cp <test classes>:<gson jar> backend.Backend PORT
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;

import static backend.Store.blank;
import static backend.Store.bool;
import static backend.Store.child;
import static backend.Store.get;
import static backend.Store.iso;
import static backend.Store.num;
import static backend.Store.obj;
import static backend.Store.str;

/**
 * Accounts: the OAuth token endpoint, sign-up (direct and by emailed security code), profile,
 * passwords, per-provider communication opt-outs, profile and header photos, and push devices.
 */
final class Accounts {
    private static final String[] PROFILE = {"firstName", "lastName", "mobilePhoneNumber", "zipCode", "gender",
            "address1", "address2", "state", "emailNotify", "pushNotify", "smsNotify", "allowCalendarSync"};
    private static final long PENDING_DAYS = 14;
    private final Backend backend;
    private final Store s;

    Accounts(Backend b) {
        backend = b;
        s = b.store;
        b.open("POST /connect/token", this::token);
        b.open("POST Users", r -> userOut(create(r.json())));
        b.open("POST Users/RegisterPendingUser", this::registerPending);
        b.open("POST Users/PostSecureUser", this::secure);
        b.open("POST Users/ForgotPassword", this::forgotPassword);
        b.open("POST Users/LoginUser", this::legacyLogin);
        b.on("GET Users/Fetch", r -> userOut(r.user));
        b.on("GET users/{}", r -> userOut(r.uid(0)));
        b.on("PUT users/{}", r -> update(r.uid(0), r.json()));
        b.on("PUT users/{}/UserPreferences", r -> preferences(r.uid(0), r.json()));
        b.on("POST Users/ChangePassword", this::changePassword);
        b.on("POST Users/{}/UploadImage", r -> {
            JsonObject image = s.saveImage(r.part("userfile"), r.base);
            s.user(r.uid(0)).add("image", image);
            return image;
        });
        b.on("POST UserExperiencePreferences/UploadHeaderImage", r -> {
            JsonObject image = s.saveImage(r.part("userfile"), r.base);
            s.user(r.user).add("userExperiencePreferences", obj("headerImage", image));
            return image;
        });
        b.on("POST Users/{}/Devices", r -> device(r.uid(0), r.json()));
        b.on("DELETE Users/{}/Devices/{}", r -> Store.out(s.devices.remove(
                num(s.owned(s.devices, r.id(1), r.uid(0), "device"), "deviceId"))));
    }

    private Object token(Req r) {
        Map<String, String> form = r.form();
        String grant = form.getOrDefault("grant_type", "");
        long userId;
        String refresh = null;
        long now = System.currentTimeMillis();
        if (grant.equals("password")) {
            JsonObject user = s.userByEmail(form.get("username"));
            userId = user == null ? -1 : num(user, "userId");
            String password = form.get("password");
            if (user == null || password == null || !password.equals(s.passwords.get(userId))) {
                throw new Req.Fail(400, "invalid_grant", "The email address or password is incorrect.");
            }
        } else if (grant.equals("refresh_token")) {
            refresh = form.get("refresh_token");
            long[] entry = refresh == null ? null : s.refreshTokens.get(refresh);
            if (entry == null || entry[1] <= now || !s.users.containsKey(entry[0])) {
                throw new Req.Fail(400, "invalid_grant", "The refresh token is unknown or has expired.");
            }
            userId = entry[0];
        } else {
            throw new Req.Fail(400, "unsupported_grant_type", "grant_type must be password or refresh_token");
        }
        if (refresh == null) {
            refresh = s.token();
            s.refreshTokens.put(refresh, new long[]{userId, now + 30 * Store.DAY});
        }
        String access = s.token();
        s.accessTokens.put(access, new long[]{userId, now + backend.tokenSeconds * 1000});
        s.user(userId).addProperty("lastActivityDateTime", iso(now));
        return obj("access_token", access, "token_type", "Bearer", "expires_in", backend.tokenSeconds,
                "refresh_token", refresh, "scope", "offline_access",
                "accessToken", access, "refreshToken", refresh, "expiresIn", backend.tokenSeconds);
    }

    /** Creates a full account from CreateUserDTO, CreateSecuredUserDTO or a seed user. */
    long create(JsonObject d) {
        String email = str(d, "emailAddress");
        String password = str(d, "password");
        if (blank(email) || !email.contains("@")) throw Req.fail(400, "A valid email address is required.");
        if (blank(password)) throw Req.fail(400, "A password is required.");
        if (s.userByEmail(email) != null) throw Req.fail(400, "An account already exists for " + email.trim() + ".");
        long id = s.id();
        String now = iso(System.currentTimeMillis());
        JsonObject user = obj("userId", id, "firstName", "", "lastName", "", "emailAddress", email.trim(),
                "mobilePhoneNumber", "", "password", "", "gender", "", "referralCode", 0, "notifyCount", 0,
                "sourcePlaceName", "", "createDateTime", now, "modifiedDateTime", now, "lastActivityDateTime", now,
                "passwordUpdatedDateTime", now, "emailNotify", true, "pushNotify", true, "smsNotify", false,
                "allowCalendarSync", true, "userType", 0, "matchType", 0, "zipCode", "", "twoWayEnabled", false,
                "createdWithGeneratedPassword", bool(d, "CreatedWithGeneratedPassword", false),
                "address1", "", "address2", "", "state", "", "syncCode", UUID.randomUUID().toString(),
                "additionalData", obj("isSynced", false, "optOuts", new JsonArray()));
        Store.copy(d, user, PROFILE);
        s.users.put(id, user);
        s.passwords.put(id, password);
        return id;
    }

    private JsonObject userOut(long id) {
        return Store.out(s.user(id));
    }

    private Object registerPending(Req r) {
        JsonObject d = r.json();
        String email = str(d, "emailAddress");
        if (blank(email) || !email.contains("@")) throw Req.fail(400, "A valid email address is required.");
        // 403 is what the app reads as "this email already has an account" (AuthViewModel.registerPendingUser).
        if (s.userByEmail(email) != null) throw Req.fail(403, "An account already exists for " + email.trim() + ".");
        JsonObject pending = d.deepCopy();
        pending.addProperty("_code", s.digits(6));
        pending.addProperty("_time", System.currentTimeMillis());
        s.pending.put(email.trim().toLowerCase(), pending);
        Backend.log("security email code for " + email.trim() + ": " + str(pending, "_code"));
        return null;
    }

    private Object secure(Req r) {
        JsonObject d = r.json();
        String email = str(d, "emailAddress");
        JsonObject pending = email == null ? null : s.pending.get(email.trim().toLowerCase());
        if (pending == null || num(pending, "_time") + PENDING_DAYS * Store.DAY < System.currentTimeMillis()) {
            throw Req.fail(400, "There is no pending registration for this email address.");
        }
        String code = str(d, "securityEmailCode");
        if (code == null || !code.trim().equals(str(pending, "_code"))) {
            throw Req.fail(400, "The security code is not valid.");
        }
        JsonObject merged = Store.out(pending);
        for (var e : d.entrySet()) {
            if (!e.getValue().isJsonNull() && !(e.getValue().isJsonPrimitive() && blank(e.getValue().getAsString()))) {
                merged.add(e.getKey(), e.getValue());
            }
        }
        long id = create(merged);
        s.pending.remove(email.trim().toLowerCase());
        return userOut(id);
    }

    private Object forgotPassword(Req r) {
        JsonObject user = s.userByEmail(str(r.json(), "emailAddress"));
        if (user != null) Backend.log("password reset email sent to " + str(user, "emailAddress"));
        return new JsonObject();
    }

    private Object legacyLogin(Req r) {
        JsonObject user = s.userByEmail(str(r.json(), "emailAddress"));
        String password = str(r.json(), "password");
        if (user == null || password == null || !password.equals(s.passwords.get(num(user, "userId")))) {
            throw Req.fail(400, "The email address or password is incorrect.");
        }
        return Store.out(user);
    }

    private Object changePassword(Req r) {
        JsonObject d = r.json();
        String userId = str(d, "userId");
        if (!blank(userId) && Store.number(userId) != r.user) throw Req.fail(403, "That account is not yours");
        String password = str(d, "password");
        if (blank(password) || password.length() < 6) throw Req.fail(400, "The password must have at least 6 characters.");
        s.passwords.put(r.user, password);
        s.user(r.user).addProperty("passwordUpdatedDateTime", iso(System.currentTimeMillis()));
        return userOut(r.user);
    }

    /** PUT users/{id} takes UserDTO, UpdateUserDTO, a whole User or OldGeneralPreferencesDTO: any subset. */
    private Object update(long id, JsonObject d) {
        JsonObject user = s.user(id);
        String email = str(d, "emailAddress");
        if (!blank(email) && !email.trim().equalsIgnoreCase(str(user, "emailAddress"))) {
            if (!email.contains("@")) throw Req.fail(400, "A valid email address is required.");
            if (s.userByEmail(email) != null) throw Req.fail(400, "An account already exists for " + email.trim() + ".");
            user.addProperty("emailAddress", email.trim());
        }
        String password = str(d, "password");
        if (!blank(password)) {
            s.passwords.put(id, password);
            user.addProperty("passwordUpdatedDateTime", iso(System.currentTimeMillis()));
        }
        Store.copy(d, user, PROFILE);
        user.addProperty("modifiedDateTime", iso(System.currentTimeMillis()));
        return userOut(id);
    }

    /** One provider's opt-outs for one category; the user's additionalData.optOuts lists every channel turned off. */
    private Object preferences(long id, JsonObject d) {
        long refCode = num(d, "refCode");
        if (s.places.values().stream().noneMatch(p -> num(p, "referralCode") == refCode)) {
            throw Req.fail(404, "No provider has referral code " + refCode);
        }
        JsonObject user = s.user(id);
        JsonObject all = child(user, "_preferences");
        if (all == null) user.add("_preferences", all = new JsonObject());
        String key = refCode + ":" + num(d, "category");
        JsonObject pref = child(all, key);
        if (pref == null) {
            pref = obj("refCode", refCode, "category", num(d, "category"), "emailNotify", true, "pushNotify", true,
                    "smsNotify", true, "postalNotify", true);
            all.add(key, pref);
        }
        Store.copy(d, pref, "emailNotify", "pushNotify", "smsNotify", "postalNotify");
        JsonArray optOuts = new JsonArray();
        String[] channels = {"emailNotify", "smsNotify", "pushNotify", "postalNotify"};
        for (var e : all.entrySet()) {
            JsonObject p = e.getValue().getAsJsonObject();
            for (int channel = 0; channel < channels.length; channel++) {
                if (!bool(p, channels[channel], true)) {
                    optOuts.add(obj("placeRefCode", num(p, "refCode"), "communicationChannel", channel,
                            "communicationType", num(p, "category")));
                }
            }
        }
        child(user, "additionalData").add("optOuts", optOuts);
        return pref.deepCopy();
    }

    /** Registers a push device, or updates the one with the same hardware id; all three spellings are read. */
    private Object device(long userId, JsonObject d) {
        String hardware = first(d, "hardwareDeviceId", "deviceToken");
        JsonObject device = null;
        for (JsonObject o : Store.where(s.devices, o -> num(o, "_user") == userId)) {
            if (!blank(hardware) && hardware.equals(str(o, "hardwareDeviceId"))) device = o;
        }
        String now = iso(System.currentTimeMillis());
        if (device == null) {
            long id = s.id();
            device = obj("deviceId", id, "_user", userId, "createDateTime", now, "serverMessage", "",
                    "user", s.userRef(userId));
            s.devices.put(id, device);
        }
        Store.put(device, "hardwareDeviceId", hardware);
        Store.put(device, "devicePushId", first(d, "devicePushId", "registrationId"));
        Store.put(device, "phoneDescription", first(d, "phoneDescription", "deviceModel"));
        String type = first(d, "mobileDeviceType", "idiom");
        String build = first(d, "buildVersion", "bundleVersion");
        device.addProperty("mobileDeviceType", type == null ? num(device, "mobileDeviceType") : (long) Store.number(type));
        device.addProperty("buildVersion", build == null ? num(device, "buildVersion") : (long) Store.number(build));
        device.addProperty("modifiedDateTime", now);
        // A build older than the latest release is told to update.
        JsonObject app = child(s.seed, "app");
        device.addProperty("serverMessage", num(device, "buildVersion") < num(app, "latestBuildVersion") ? str(app, "updateMessage") : "");
        return Store.out(device);
    }

    private static String first(JsonObject d, String... keys) {
        for (String key : keys) {
            if (get(d, key) != null) return str(d, key);
        }
        return null;
    }
}
