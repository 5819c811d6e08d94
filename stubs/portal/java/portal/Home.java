// Part of the replacement for the cluster portal's back end (see PortalServer): the Home endpoints.
package portal;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import portal.PortalServer.Request;
import portal.PortalServer.Response;

/**
 * What starting the app and its home screen read: the legal terms (app_data_conf), the agenda
 * (views/app_agenda) and the cluster news (views/app_noticias).
 *
 * Agenda and news rows (seed.json "agenda", "news") get their dates at start, from the day the
 * server starts (see seed.json "_dates"). Both answer a JSON array of entries in the shape
 * ClusterEntry(JSONObject) reads: nid, title, body, category, hour, lang, main-image (an absolute
 * URL), date (yyyy-MM-dd) and publish-date (yyyy-MM-dd HH:mm).
 */
final class Home {

    /** The image style the entries' main-image URLs point into. */
    static final String IMAGE_STYLE = "news-teaser-big";

    private Home() { }

    static void register(PortalServer server) throws JSONException {
        LocalDate today = server.today;
        for (JSONObject row : server.table("agenda")) {
            if (!row.has("date")) {
                LocalDate month = today.withDayOfMonth(1).plusMonths(row.optInt("month", 0));
                row.put("date", month.withDayOfMonth(Math.min(Math.max(row.optInt("day", 1), 1), month.lengthOfMonth())).toString());
            }
            datePublication(row, today);
        }
        for (JSONObject row : server.table("news")) {
            if (!row.has("date")) {
                row.put("date", today.minusDays(row.optInt("daysAgo", 0)).toString());
            }
            datePublication(row, today);
        }

        // The contact e-mail and the legal terms in both languages.
        server.route("GET", "/api-v1/app_data_conf", req -> {
            JSONObject config = server.data.optJSONObject("config");
            JSONObject answer = new JSONObject();
            for (String key : new String[] {"email-contacto", "terminos-esp", "terminos-eng"}) {
                answer.put(key, config == null ? "" : config.optString(key, ""));
            }
            return Response.json(200, answer);
        });

        // ?display_id=listado_agenda&offset=&limit=&filters[language]=&filters[language_1]=
        //  &filters[field_date_event_value][min][date]=MM/dd/yyyy&filters[field_date_event_value][max][date]=MM/dd/yyyy
        // The entries dated from min to max (both included), earliest first.
        server.route("GET", "/api-v1/views/app_agenda", req -> {
            String min = req.param("filters[field_date_event_value][min][date]", null);
            String max = req.param("filters[field_date_event_value][max][date]", null);
            LocalDate from = min == null ? null : PortalServer.parseDate(min);
            LocalDate to = max == null ? null : PortalServer.parseDate(max);
            List<String> languages = languages(req);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject row : server.table("agenda")) {
                LocalDate date = LocalDate.parse(row.optString("date"));
                if (inLanguages(row, languages) && (from == null || !date.isBefore(from)) && (to == null || !date.isAfter(to))) {
                    rows.add(row);
                }
            }
            rows.sort(Comparator.comparing((JSONObject r) -> r.optString("date")).thenComparing(r -> r.optString("hour")));
            return Response.json(200, entries(req, rows));
        });

        // ?display_id=listado_noticias&offset=&limit=&filters[language]=&filters[language_1]=
        // The news, latest published first.
        server.route("GET", "/api-v1/views/app_noticias", req -> {
            List<String> languages = languages(req);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject row : server.table("news")) {
                if (inLanguages(row, languages)) {
                    rows.add(row);
                }
            }
            rows.sort(Comparator.comparing((JSONObject r) -> r.optString("publish-date")).reversed());
            return Response.json(200, entries(req, rows));
        });
    }

    /** Sets "publish-date" from "publishedDaysAgo" and "publishedAt" (HH:mm) unless the row has one. */
    private static void datePublication(JSONObject row, LocalDate today) throws JSONException {
        if (!row.has("publish-date")) {
            row.put("publish-date", today.minusDays(row.optInt("publishedDaysAgo", 0)) + " " + row.optString("publishedAt", "09:00"));
        }
    }

    /** The languages asked for: filters[language] and filters[language_1] (e.g. "es" and "und"); empty = any. */
    static List<String> languages(Request req) {
        List<String> languages = new ArrayList<>();
        for (String name : new String[] {"filters[language]", "filters[language_1]"}) {
            for (String value : req.params(name)) {
                if (!value.isEmpty()) {
                    languages.add(value);
                }
            }
        }
        return languages;
    }

    static boolean inLanguages(JSONObject row, List<String> languages) {
        return languages.isEmpty() || languages.contains(row.optString("lang", "und"));
    }

    /** The page asked for (offset, limit) of the rows, each as an entry. */
    static JSONArray entries(Request req, List<JSONObject> rows) throws JSONException {
        JSONArray answer = new JSONArray();
        for (JSONObject row : PortalServer.page(rows, req.intParam("offset", 0), req.intParam("limit", -1))) {
            answer.put(entry(req, row));
        }
        return answer;
    }

    /** One row in the shape ClusterEntry(JSONObject) reads. */
    static JSONObject entry(Request req, JSONObject row) throws JSONException {
        String image = row.optString("image", "");
        return new JSONObject()
                .put("nid", row.optString("nid"))
                .put("title", row.optString("title"))
                .put("body", row.optString("body"))
                .put("category", row.optString("category"))
                .put("hour", row.optString("hour"))
                .put("lang", row.optString("lang"))
                .put("main-image", image.isEmpty() ? "" : Files.styledUrl(req, IMAGE_STYLE, image))
                .put("date", row.optString("date"))
                .put("publish-date", row.optString("publish-date"));
    }
}
