// Part of the replacement for the cluster portal's back end (see PortalServer): the Catalog endpoints.
package portal;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import portal.PortalServer.HttpError;
import portal.PortalServer.Request;
import portal.PortalServer.Response;

/**
 * The company catalogue (app_companies/LANG: header and categories with their companies) and a
 * company's profile (app_company/NID, whose "news" is paged by offset and limit), from the tables
 * of catalog.json: catalog_sections, categories and companies (see its catalog_about).
 *
 * Answers are in the shapes CompanyCategoriesAsyncTask/CompanyCategory and CompanyProfile/
 * CompanyLocation/CompanyProgramAero/ClusterEntry read: Drupal stream URIs ("public://...") for
 * the images the app turns into image-style URLs itself, and the profile's description under the
 * key the app reads, "desciption".
 */
final class Catalog {

    private Catalog() { }

    static void register(PortalServer server) throws JSONException {
        server.seed("catalog.json");
        LocalDate today = server.today;
        for (JSONObject company : server.table("companies")) {
            JSONArray news = company.optJSONArray("news");
            for (int i = 0; news != null && i < news.length(); i++) {
                JSONObject row = news.getJSONObject(i);
                if (!row.has("date")) {
                    row.put("date", today.minusDays(row.optInt("daysAgo", 0)).toString());
                }
                if (!row.has("publish-date")) {
                    row.put("publish-date", row.getString("date") + " " + row.optString("publishedAt", "09:00"));
                }
            }
        }

        // The catalogue in a language (es, en): its header and every category with its companies.
        server.route("GET", "/api-v1/app_companies/([^/]+)", req -> {
            String lang = req.group(1);
            JSONObject section = server.find("catalog_sections", "lang", lang);
            if (section == null) {
                throw new HttpError(404, "No catalogue in language " + lang);
            }
            JSONArray categories = new JSONArray();
            for (JSONObject category : server.table("categories")) {
                JSONArray companies = new JSONArray();
                for (JSONObject company : server.table("companies")) {
                    if (category.optString("nid").equals(company.optString("category"))) {
                        companies.put(new JSONObject()
                                .put("title", company.optString("title"))
                                .put("nid_ref", company.optString("nid"))
                                .put("logo", stream(company.optString("logo"))));
                    }
                }
                categories.put(new JSONObject()
                        .put("title", category.optString("title_" + lang, category.optString("title_en")))
                        .put("nid", category.optString("nid"))
                        .put("images", new JSONArray().put(stream(category.optString("image"))))
                        .put("vistaEmpresas", companies));
            }
            JSONArray images = new JSONArray();
            if (!section.optString("image").isEmpty()) {
                images.put(new JSONObject().put("filename", section.optString("image")));
            }
            return Response.json(200, new JSONObject()
                    .put("title", section.optString("title"))
                    .put("description", section.optString("description"))
                    .put("images", images)
                    .put("companies", categories));
        });

        // A company's profile; its "news" is the page asked for with offset and limit (all without).
        server.route("GET", "/api-v1/app_company/([^/]+)", req -> {
            JSONObject company = server.find("companies", "nid", req.group(1));
            if (company == null) {
                throw new HttpError(404, "No such company: " + req.group(1));
            }
            return Response.json(200, profile(req, company));
        });
    }

    /** A company row in the shape CompanyProfile.fromJSON reads. */
    static JSONObject profile(Request req, JSONObject company) throws JSONException {
        JSONArray programmes = new JSONArray();
        JSONArray rows = company.optJSONArray("programmes");
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject p = rows.getJSONObject(i);
            programmes.put(new JSONObject()
                    .put("target_id", p.optString("tid"))
                    .put("name", p.optString("name"))
                    .put("uri", "public://images/" + p.optString("image"))
                    .put("filename", p.optString("image")));
        }
        JSONArray activities = new JSONArray();
        JSONArray names = company.optJSONArray("activities");
        for (int i = 0; names != null && i < names.length(); i++) {
            activities.put(new JSONObject().put("name", names.getString(i)));
        }
        List<JSONObject> news = new ArrayList<>();
        JSONArray all = company.optJSONArray("news");
        for (int i = 0; all != null && i < all.length(); i++) {
            news.add(all.getJSONObject(i));
        }
        news.sort(Comparator.comparing((JSONObject r) -> r.optString("publish-date")).reversed());
        return new JSONObject()
                .put("tnid", company.optString("nid"))
                .put("title", company.optString("title"))
                .put("logo", new JSONArray().put(new JSONObject().put("image", stream(company.optString("logo")))))
                .put("image", company.has("header")
                        ? new JSONArray().put(new JSONObject().put("image", stream(company.optString("header"))))
                        : new JSONArray())
                .put("progAero", programmes)
                .put("activities", activities)
                .put("services", company.optJSONArray("services") == null ? new JSONArray() : company.getJSONArray("services"))
                .put("contact", new JSONArray().put(company.optString("contact")))
                .put("keyproduct", new JSONArray().put(company.optString("keyProducts")))
                .put("web", company.optJSONArray("websites") == null ? new JSONArray() : company.getJSONArray("websites"))
                .put("desciption", new JSONArray().put(company.optString("description")))
                .put("location", company.optJSONObject("location") == null ? new JSONArray() : company.getJSONObject("location"))
                .put("news", Home.entries(req, news));
    }

    /** A file of the data folder as the portal names it in its answers: "public://a/b.png". */
    private static String stream(String file) {
        return file.isEmpty() ? "" : "public://" + file;
    }
}
