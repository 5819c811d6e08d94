// Part of the replacement for the cluster portal's back end (see PortalServer): the Curriculums endpoints.
package portal;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import portal.PortalServer.Response;

/**
 * The CV search (curriculums.json): the two vocabularies its filters use, the CVs of the view
 * v16_cv_content_manager_app and the CV files.
 * <ul>
 * <li>POST /api-v1/taxonomy_vocabulary/getTree {vid}: the terms of that vocabulary (table
 * "cv_terms"; vid 9 professional categories, vid 10 experience), each with tid, vid, name,
 * weight, depth and parents as a taxonomy tree answers them.</li>
 * <li>GET /api-v1/views/v16_cv_content_manager_app?display_id=page_2&filters[term_node_tid_depth]=
 * &filters[term_node_tid_depth_1][]=...&offset=&limit=: signed in only. The CVs (table
 * "curriculums") with that experience term and any of those category terms (a filter left out
 * does not filter), latest first, the page asked for, each with the keys
 * RequestCurriculumsForSearchUrlAsyncTask reads.</li>
 * <li>GET /sites/portal.example/files/cv/...: a CV file, to a live session only (cookie and
 * X-CSRF-Token as DownloadCVAsyncTask sends them), with its Content-Type and Content-Length;
 * 404 when the file is not in the data folder.</li>
 * </ul>
 */
final class Curriculums {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    private Curriculums() { }

    static void register(PortalServer server) throws JSONException {
        server.seed("curriculums.json");

        server.route("POST", "/api-v1/taxonomy_vocabulary/getTree", req -> {
            String vid = req.json().optString("vid");
            JSONArray answer = new JSONArray();
            for (JSONObject term : server.table("cv_terms")) {
                if (term.optString("vid").equals(vid)) {
                    answer.put(new JSONObject()
                            .put("tid", term.optString("tid"))
                            .put("vid", vid)
                            .put("name", term.optString("name"))
                            .put("description", "")
                            .put("weight", String.valueOf(answer.length()))
                            .put("depth", 0)
                            .put("parents", new JSONArray().put("0")));
                }
            }
            return Response.json(200, answer);
        });

        server.route("GET", "/api-v1/views/v16_cv_content_manager_app", req -> {
            req.requireSession();
            String experience = req.param("filters[term_node_tid_depth]", null);
            List<String> categories = req.params("filters[term_node_tid_depth_1][]");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject cv : server.table("curriculums")) {
                if ((experience == null || experience.equals(cv.optString("experience")))
                        && (categories.isEmpty() || categories.contains(cv.optString("category")))) {
                    rows.add(cv);
                }
            }
            rows.sort(Comparator.comparing((JSONObject r) -> r.optString("date")).reversed());
            JSONArray answer = new JSONArray();
            for (JSONObject cv : PortalServer.page(rows, req.intParam("offset", 0), req.intParam("limit", -1))) {
                answer.put(new JSONObject()
                        .put("full name", cv.optString("name"))
                        .put("fecha de inclusión", LocalDate.parse(cv.optString("date")).format(DATE))
                        .put("categoría profesional", termName(server, cv.optString("category")))
                        .put("¿ha trabajado anteriormente en alguna empresa el sector aeronáutico?",
                                termName(server, cv.optString("experience")))
                        .put("cv document", Files.url(req, cv.optString("file"))));
            }
            return Response.json(200, answer);
        });

        server.route("GET", Files.PATH + "(cv/.+)", req -> {
            req.requireSession();
            return Response.file(PortalServer.FILES + req.group(1));
        });
    }

    private static String termName(PortalServer server, String tid) {
        JSONObject term = server.find("cv_terms", "tid", tid);
        return term == null ? "" : term.optString("name");
    }
}
