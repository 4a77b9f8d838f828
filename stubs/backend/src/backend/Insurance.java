// Backend stand-in for tests; start it on its own as the README says: java -cp <test classes>:<gson jar> backend.Backend PORT
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import static backend.Store.blank;
import static backend.Store.child;
import static backend.Store.dbl;
import static backend.Store.iso;
import static backend.Store.num;
import static backend.Store.obj;
import static backend.Store.str;

/**
 * The insurance market API (breeds, price estimates, coverage options and their filters, quotes,
 * viewed plans) and the home content document. Premiums are worked out from the pet: species,
 * age, weight and zip code.
 */
final class Insurance {
    private final Store s;
    private final JsonObject insurance;

    Insurance(Backend b) {
        s = b.store;
        insurance = s.seed.getAsJsonObject("insurance");
        b.on("GET /api/Breeds", r -> {
            long species = (long) Store.number(r.q("species"));
            return breeds(o -> species <= 0 || num(o, "species") == species);
        });
        b.on("POST /api/Breeds/Search", r -> {
            String term = str(r.json(), "searchTerm");
            String t = term == null ? "" : term.trim().toLowerCase();
            return breeds(o -> str(o, "name").toLowerCase().contains(t));
        });
        b.on("POST /api/PriceEstimates", r -> {
            JsonObject d = r.json();
            double price = premium(d, dbl(insurance, "estimateRate"));
            JsonObject pet = s.pets.get(num(d, "animalID"));
            if (pet != null && num(pet, "_user") == r.user) {
                pet.addProperty("_priceEstimate", price);
                pet.addProperty("_priceEstimateTime", iso(System.currentTimeMillis()));
            }
            return obj("price", price);
        });
        b.on("POST /api/CoverageOptions", r -> coverageOptions(r.json()));
        b.on("POST /api/CoverageOptions/Viewed", r -> {
            JsonObject viewed = r.json().deepCopy();
            viewed.addProperty("_user", r.user);
            viewed.addProperty("_time", iso(System.currentTimeMillis()));
            s.viewedOptions.add(viewed);
            return null;
        });
        b.on("POST /api/Quotes", this::quote);
        b.open("GET /home_page_content/navigation/content.json", r -> s.seed.get("homeContent").deepCopy());
    }

    private JsonArray breeds(Predicate<JsonObject> test) {
        JsonArray list = new JsonArray();
        for (JsonElement e : s.seed.getAsJsonArray("breeds")) if (test.test(e.getAsJsonObject())) list.add(e.deepCopy());
        return list;
    }

    /** Monthly premium for a pet (PriceEstimateRequest or ApplicationDetails fields) at a plan's base rate. */
    private static double premium(JsonObject pet, double rate) {
        long born = Store.date(pet, "dateOfBirth");
        double age = born == Long.MIN_VALUE ? 3 : Math.max(0, (System.currentTimeMillis() - born) / (365.25 * Store.DAY));
        double factor = (num(pet, "species") == 2 ? 0.6 : 1.0) * (1 + 0.08 * Math.min(age, 12));
        if (num(pet, "species") != 2 && dbl(pet, "weight") > 50) factor *= 1.15;
        String zip = str(pet, "zipCode");
        if (!blank(zip) && Character.isDigit(zip.trim().charAt(0))) factor *= 1 + (zip.trim().charAt(0) - '0') / 50.0;
        return Math.round(rate * factor * 100) / 100.0;
    }

    /** The plans that pass the filters (PricingQuotesFilter), priced for the applicant's pet, cheapest first. */
    private JsonArray coverageOptions(JsonObject d) {
        JsonObject pet = child(d, "applicantDetails");
        JsonObject f = child(d, "coverageOptionFilters");
        List<JsonObject> plans = new ArrayList<>();
        for (JsonElement e : insurance.getAsJsonArray("plans")) {
            JsonObject plan = e.getAsJsonObject();
            if (f != null && (mismatch(f, "deductible", num(plan, "deductible"))
                    || mismatch(f, "annualCoverageAmount", num(plan, "annualCoverageAmount"))
                    || mismatch(f, "insuranceProviderId", num(child(plan, "insuranceProvider"), "insuranceProviderId"))
                    || mismatch(f, "coverageType", num(plan, "_coverageType"))
                    || (dbl(f, "reimbursementLevel") > 0 && dbl(f, "reimbursementLevel") != dbl(plan, "reimbursementPercentage")))) {
                continue;
            }
            plans.add(priced(plan, pet));
        }
        plans.sort(Comparator.comparingDouble(p -> dbl(p, "monthlyPremium")));
        JsonArray list = new JsonArray();
        for (JsonObject plan : plans) {
            JsonArray others = new JsonArray();
            long provider = num(child(plan, "insuranceProvider"), "insuranceProviderId");
            for (JsonObject other : plans) {
                if (other != plan && num(child(other, "insuranceProvider"), "insuranceProviderId") == provider) others.add(other.deepCopy());
            }
            JsonObject out = plan.deepCopy();
            out.add("affiliatePricingOptions", others);
            if (f != null) out.add("coverageOptionFilters", f.deepCopy());
            list.add(out);
        }
        return list;
    }

    private static boolean mismatch(JsonObject filter, String key, long value) {
        long wanted = num(filter, key);
        return wanted > 0 && wanted != value;
    }

    private JsonObject priced(JsonObject plan, JsonObject pet) {
        JsonObject out = Store.out(plan);
        out.addProperty("monthlyPremium", premium(pet == null ? new JsonObject() : pet, dbl(plan, "_rate")));
        return out;
    }

    /** A quote (RequestQuote) for one plan; the URL continues at the insurer with the quote id. */
    private Object quote(Req r) {
        JsonObject d = r.json();
        String externalId = str(d, "ExternalPolicyId");
        if (blank(externalId)) externalId = str(child(d, "policyDetail"), "externalId");
        JsonObject plan = null;
        for (JsonElement e : insurance.getAsJsonArray("plans")) {
            if (str(e.getAsJsonObject(), "externalId").equals(externalId)) plan = e.getAsJsonObject();
        }
        if (plan == null) throw Req.fail(404, "No coverage option " + externalId);
        JsonObject pet = child(d, "petDetails");
        long id = s.id();
        String site = str(plan, "affiliateReferralURL");
        JsonObject quote = obj("id", id, "status", 1, "coverageOption", str(plan, "planName"),
                "pet", pet == null ? "" : str(pet, "firstName"), "url", site + (site.contains("?") ? "&" : "?") + "quoteId=" + id);
        JsonObject held = quote.deepCopy();
        held.addProperty("_user", r.user);
        held.add("_request", d.deepCopy());
        s.quotes.put(id, held);
        return quote;
    }
}
