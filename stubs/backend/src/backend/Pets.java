// Backend stand-in for tests; start it on its own as the README says: java -cp <test classes>:<gson jar> backend.Backend PORT
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import static backend.Store.blank;
import static backend.Store.child;
import static backend.Store.get;
import static backend.Store.iso;
import static backend.Store.num;
import static backend.Store.obj;
import static backend.Store.str;

/**
 * Pets and what hangs off them: nutrition, to-dos (notes), photos, and the clinic-issued records
 * (reminders, prescriptions, lab panels) that a clinic issues for every new pet from the seed's
 * templates.
 */
final class Pets {
    private static final String[] PET = {"firstName", "lastName", "species", "breed", "gender", "weight", "weightUnits",
            "food", "microchipNumber", "rabiesTagNumber", "additionalNotes", "catchPhrase", "coatColor", "birthDateTime",
            "adoptionDateTime", "animalInsuranceDetail", "breedData", "isDeceased", "vetDataId"};
    private static final String[] NOTE = {"subject", "message", "locationName", "eventDateTimeOffset", "calendarEventId",
            "sendConfirmReminder", "recurringFrequency", "followUpReminder", "reminderType", "isCompleted"};
    private static final String[] NUTRITION = {"numberOfMeals", "treats", "supplements", "allergies", "additionalNotes",
            "food", "isFreeFed", "amount"};
    /** Calendar field and amount per Note.RepeatFrequency; BiAnnual is two years, as the app defines it. */
    private static final int[][] REPEAT = {{0, 0}, {Calendar.DAY_OF_YEAR, 1}, {Calendar.DAY_OF_YEAR, 7},
            {Calendar.DAY_OF_YEAR, 14}, {Calendar.MONTH, 1}, {Calendar.DAY_OF_YEAR, 42}, {Calendar.MONTH, 3},
            {Calendar.YEAR, 2}, {Calendar.YEAR, 1}, {0, 0}};
    /** Calendar field per RecurringFrequency.UnitOfTime key 0..8. */
    private static final int[] UNITS = {0, Calendar.SECOND, Calendar.MINUTE, Calendar.HOUR, Calendar.DAY_OF_YEAR,
            Calendar.WEEK_OF_YEAR, Calendar.MONTH, Calendar.YEAR, Calendar.WEEK_OF_YEAR};
    private final Store s;

    Pets(Backend b) {
        s = b.store;
        b.on("GET users/{}/animals/{}", r -> {
            long userId = r.uid(0);
            boolean inactive = Boolean.parseBoolean(r.param(1));
            boolean additional = Boolean.parseBoolean(r.q("includeAdditionalData"));
            JsonArray list = new JsonArray();
            for (JsonObject pet : Store.where(s.pets, p -> num(p, "_user") == userId)) {
                if (Store.bool(pet, "inactive", false) == inactive) list.add(s.petOut(pet, additional));
            }
            return list;
        });
        b.on("POST Users/{}/Animals", r -> s.petOut(s.pets.get(add(r.uid(0), r.json())), true));
        b.on("PUT Animals/{}", r -> {
            JsonObject pet = pet(r, 0);
            Store.copy(r.json(), pet, PET);
            pet.addProperty("modifiedDateTime", iso(System.currentTimeMillis()));
            return s.petOut(pet, true);
        });
        b.on("DELETE users/{}/animals/{}", r -> active(s.owned(s.pets, r.id(1), r.uid(0), "pet"), false));
        b.on("POST Animals/{}/reactivateAnimal", r -> active(pet(r, 0), true));
        b.on("POST Animals/{}/UploadImage", r -> {
            JsonObject pet = pet(r, 0);
            JsonObject image = s.saveImage(r.part("userfile"), r.base);
            pet.add("image", image);
            return image;
        });
        b.on("GET animals/{}/reminders", r -> records(s.reminders, pet(r, 0)));
        b.on("GET animals/{}/prescriptions", r -> records(s.prescriptions, pet(r, 0)));
        b.on("GET animals/{}/LabPanels", r -> records(s.labPanels, pet(r, 0)));
        b.on("POST Users/{}/ShareReminders/{}", this::shareReminders);
        b.on("GET AnimalNutritionInfo/Types", r -> s.seed.get("nutritionTypes").deepCopy());
        b.on("GET AnimalNutritionInfo/{}", r -> {
            long id = num(pet(r, 0), "animalId");
            return s.nutrition.containsKey(id) ? Store.out(s.nutrition.get(id)) : obj("animal_AnimalId", id);
        });
        b.on("POST AnimalNutritionInfo", r -> nutrition(r.user, r.json()));
        b.on("GET users/{}/notes", r -> {
            long userId = r.uid(0);
            return Store.list(Store.where(s.notes, n -> num(n, "_user") == userId).stream().map(this::noteOut).toList());
        });
        b.on("POST Animals/{}/Notes", r -> noteOut(s.notes.get(addNote(r.user, r.id(0), r.json()))));
        b.on("PUT notes/{}", r -> updateNote(r, false));
        b.on("PUT notes/{}/MarkCompleted", r -> updateNote(r, true));
        b.on("DELETE animals/{}/notes/{}", r -> {
            JsonObject note = s.owned(s.notes, r.id(1), r.user, "to-do");
            if (num(note, "_pet") != r.id(0)) throw Req.fail(404, "No to-do " + r.id(1) + " for pet " + r.id(0));
            JsonObject out = noteOut(note);
            s.notes.remove(r.id(1));
            return out;
        });
        b.on("POST Notes/{}/UploadImage", r -> {
            JsonObject note = s.owned(s.notes, r.id(0), r.user, "to-do");
            JsonObject image = s.saveImage(r.part("userfile"), r.base);
            note.add("image", image);
            note.getAsJsonArray("images").add(image);
            return image;
        });
    }

    private JsonObject pet(Req r, int param) {
        return s.owned(s.pets, r.id(param), r.user, "pet");
    }

    /** Adds a pet from AnimalDTO (a seed pet may name its records' clinic in _clinic); its clinic issues the seed's records for it. */
    long add(long userId, JsonObject d) {
        if (blank(str(d, "firstName"))) throw Req.fail(400, "The pet needs a name.");
        long id = s.id();
        String now = iso(System.currentTimeMillis());
        JsonObject pet = obj("animalId", id, "_user", userId, "inactive", false, "isUserDeleted", false,
                "userMarkedActive", true, "isDeceased", false, "existsOnServer", true, "createDateTime", now,
                "modifiedDateTime", now);
        Store.copy(d, pet, PET);
        s.pets.put(id, pet);
        issueRecords(userId, pet, num(d, "_clinic"));
        return id;
    }

    /** The records come from the pet's clinic when one is given, else from the user's first clinic. */
    private void issueRecords(long userId, JsonObject pet, long clinic) {
        Long placeId = clinic > 0 ? clinic : s.placesOf(userId).stream().findFirst().orElse(s.places.keySet().iterator().next());
        JsonObject templates = s.seed.getAsJsonObject("petRecords");
        Object[][] kinds = {{"reminders", "reminderId", s.reminders}, {"prescriptions", "prescriptionId", s.prescriptions},
                {"labPanels", "labPanelId", s.labPanels}};
        for (Object[] kind : kinds) {
            for (JsonElement e : templates.getAsJsonArray((String) kind[0])) {
                JsonObject record = e.getAsJsonObject().deepCopy();
                String species = str(record, "_species");
                if (species != null && !species.equalsIgnoreCase(str(pet, "species"))) continue;
                long id = s.id();
                record.addProperty((String) kind[1], id);
                record.addProperty("_pet", num(pet, "animalId"));
                record.addProperty("_place", placeId);
                for (JsonElement result : Store.array(record, "labTestResults")) {
                    result.getAsJsonObject().addProperty("labTestResultId", s.id());
                    result.getAsJsonObject().addProperty("labPanelId", id);
                }
                @SuppressWarnings("unchecked")
                Map<Long, JsonObject> map = (Map<Long, JsonObject>) kind[2];
                map.put(id, record);
            }
        }
    }

    private JsonArray records(Map<Long, JsonObject> map, JsonObject pet) {
        long petId = num(pet, "animalId");
        JsonArray list = new JsonArray();
        for (JsonObject record : Store.where(map, o -> num(o, "_pet") == petId)) {
            JsonObject out = Store.out(record);
            out.add("place", s.placeOut(num(record, "_place")));
            if (map == s.labPanels) {
                out.addProperty("animalId", petId);
            } else {
                out.add("animal", s.petOut(pet, false));
                if (map == s.prescriptions) out.add("user", s.userRef(num(pet, "_user")));
            }
            list.add(out);
        }
        return list;
    }

    private JsonObject active(JsonObject pet, boolean active) {
        pet.addProperty("inactive", !active);
        pet.addProperty("userMarkedActive", active);
        pet.addProperty("modifiedDateTime", iso(System.currentTimeMillis()));
        return s.petOut(pet, true);
    }

    /** The app swaps the animal and place ids of this call (services.md §6.1), so either may be in either place. */
    private Object shareReminders(Req r) {
        long userId = r.uid(0);
        String email = r.q("emailAddress");
        if (blank(email) || !email.contains("@")) throw Req.fail(400, "A valid email address is required.");
        long a = (long) Store.number(r.param(1));
        long b = (long) Store.number(r.q("placeId"));
        JsonObject pet = s.pets.get(a);
        long placeId = b;
        if (pet == null || num(pet, "_user") != userId) {
            pet = s.owned(s.pets, b, userId, "pet");
            placeId = a;
        }
        if (placeId > 0) s.place(placeId);
        long petId = num(pet, "animalId");
        int count = Store.where(s.reminders, o -> num(o, "_pet") == petId).size();
        // No email is sent here: the share is only logged and kept in sharedRecords for tests to
        // read through Backend.recordsEmailedTo, whereas the real service emails the reminders to
        // this address.
        Backend.log("emailed " + count + " reminders of " + str(pet, "firstName") + " to " + email);
        JsonObject sent = obj("animalId", petId, "placeId", placeId, "emailAddress", email, "reminderCount", count);
        s.sharedRecords.add(sent);
        return sent;
    }

    private Object nutrition(long userId, JsonObject d) {
        JsonObject pet = s.owned(s.pets, num(d, "Animal_AnimalId"), userId, "pet");
        long petId = num(pet, "animalId");
        JsonObject info = s.nutrition.computeIfAbsent(petId, k -> obj("animal_AnimalId", petId));
        Store.copy(d, info, NUTRITION);
        JsonObject types = s.seed.getAsJsonObject("nutritionTypes");
        String[][] lookups = {{"BodyConditionScoreType_BodyConditionScoreTypeId", "bodyConditionScoreTypes",
                "bodyConditionScoreTypeId", "bodyConditionScoreType"},
                {"MeasurementType_MeasurementTypeId", "measurementTypes", "measurementTypeId", "measurementType"}};
        for (String[] l : lookups) {
            long typeId = num(d, l[0]);
            if (typeId <= 0) continue;
            JsonObject found = null;
            for (JsonElement t : types.getAsJsonArray(l[1])) {
                if (num(t.getAsJsonObject(), l[2]) == typeId) found = t.getAsJsonObject();
            }
            if (found == null) throw Req.fail(400, "Unknown " + l[3] + " " + typeId);
            info.add(l[3], found.deepCopy());
        }
        if (!blank(str(d, "food"))) pet.addProperty("food", str(d, "food"));
        return Store.out(info);
    }

    /** Adds a to-do from ToDoDTO (or the Apache client's note) to one of the user's pets. */
    long addNote(long userId, long petId, JsonObject d) {
        s.owned(s.pets, petId, userId, "pet");
        long id = s.id();
        String now = iso(System.currentTimeMillis());
        JsonObject note = obj("noteId", id, "_user", userId, "_pet", petId, "createDateTime", now,
                "modifiedDateTime", now, "subject", "", "message", "", "locationName", "", "calendarEventId", "",
                "isCompleted", false, "sendConfirmReminder", false, "existsOnServer", true, "images", new JsonArray());
        applyNote(userId, note, d);
        s.notes.put(id, note);
        return id;
    }

    private Object updateNote(Req r, boolean markCompleted) {
        JsonObject note = s.owned(s.notes, r.id(0), r.user, "to-do");
        JsonObject d = r.json();
        applyNote(r.user, note, d);
        if (markCompleted && get(d, "isCompleted") == null) note.addProperty("isCompleted", true);
        note.addProperty("modifiedDateTime", iso(System.currentTimeMillis()));
        return noteOut(note);
    }

    private void applyNote(long userId, JsonObject note, JsonObject d) {
        Store.copy(d, note, NOTE);
        int repeat = Store.ordinal(get(d, "repeatFrequency"), Store.REPEAT_FREQUENCIES);
        if (repeat >= 0) note.addProperty("repeatFrequency", repeat);
        long petId = num(child(d, "animal"), "animalId");
        if (petId > 0 && petId != num(note, "_pet")) note.addProperty("_pet", num(s.owned(s.pets, petId, userId, "pet"), "animalId"));
        long placeId = num(child(d, "place"), "placeId");
        if (placeId > 0 && s.places.containsKey(placeId)) note.addProperty("_place", placeId);
    }

    private JsonObject noteOut(JsonObject note) {
        JsonObject out = Store.out(note);
        JsonObject pet = s.pets.get(num(note, "_pet"));
        if (pet != null) out.add("animal", s.petOut(pet, false));
        out.add("user", s.userRef(num(note, "_user")));
        if (num(note, "_place") > 0) out.add("place", s.placeOut(num(note, "_place")));
        long next = nextEvent(note);
        if (next != Long.MIN_VALUE) out.addProperty("nextEventDateTimeOffset", iso(next));
        return out;
    }

    /** The first occurrence of the to-do from now on, following its repeat frequency. */
    private static long nextEvent(JsonObject note) {
        long event = Store.date(note, "eventDateTimeOffset");
        if (event == Long.MIN_VALUE) return event;
        int field = 0;
        int amount = 0;
        JsonObject custom = child(note, "recurringFrequency");
        int unit = (int) num(custom, "interval");
        if (custom != null && num(custom, "value") > 0 && unit > 0 && unit < UNITS.length) {
            field = UNITS[unit];
            amount = (int) num(custom, "value");
        } else if (get(note, "repeatFrequency") != null) {
            int[] step = REPEAT[(int) Math.min(num(note, "repeatFrequency"), REPEAT.length - 1)];
            field = step[0];
            amount = step[1];
        }
        long now = System.currentTimeMillis();
        if (amount <= 0) return event >= now ? event : Long.MIN_VALUE;
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(event);
        for (int i = 0; i < 5000 && c.getTimeInMillis() < now; i++) c.add(field, amount);
        return c.getTimeInMillis();
    }
}
