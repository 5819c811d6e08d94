// Part of the replacement for the cluster portal's back end (see PortalServer): the Messages endpoints.
package portal;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import portal.PortalServer.HttpError;
import portal.PortalServer.Response;
import portal.PortalServer.Session;

/**
 * The cluster's messages to its members and the members' consults to the cluster
 * (data/messages.json). Rows are answered as MessageFromCluster / ConsultToCluster.fromJSON read
 * them: titulo, mensaje and fecha (Unix seconds as text), latest first, paged by
 * offset and numero_elementos. All need a live session.
 */
final class Messages {

    private Messages() { }

    static void register(PortalServer server) throws JSONException {
        server.seed("messages.json");
        for (String table : new String[] {"messages", "consults"}) {
            for (JSONObject row : server.table(table)) {
                row.put("fecha", String.valueOf(Surveys.seconds(server.today.minusDays(row.optInt("daysAgo")),
                        LocalTime.parse(row.optString("at", "09:00")))));
            }
        }

        // ?&offset=&numero_elementos= -> the messages, for every member alike.
        server.route("GET", "/api-v1/mensajes_cluster/?", req -> {
            req.requireSession();
            return page(req, new ArrayList<>(server.table("messages")));
        });

        // /<uid>?&offset=&numero_elementos= -> that user's own consults; another user's are refused.
        server.route("GET", "/api-v1/mensajes_cluster/(\\d+)", req -> {
            Session session = req.requireSession();
            String uid = req.group(1);
            if (!uid.equals(session.user.optString("uid"))) {
                throw new HttpError(403, "Access denied for user " + uid);
            }
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject consult : server.table("consults")) {
                if (uid.equals(consult.optString("uid"))) {
                    rows.add(consult);
                }
            }
            return page(req, rows);
        });

        // {uid, titulo, mensaje} -> 200 and the stored consult; uid must be the session's user,
        // and title and text must not be blank (406).
        server.route("POST", "/api-v1/mensajes_cluster/?", req -> {
            Session session = req.requireSession();
            JSONObject body = req.json();
            String uid = session.user.optString("uid");
            if (!uid.equals(body.optString("uid"))) {
                throw new HttpError(403, "A consult can only be sent for oneself");
            }
            String title = body.optString("titulo").trim();
            String text = body.optString("mensaje").trim();
            if (title.isEmpty() || text.isEmpty()) {
                throw new HttpError(406, "Title and text are required");
            }
            JSONObject consult = new JSONObject()
                    .put("id", PortalServer.nextId(server.table("consults"), "id"))
                    .put("uid", uid)
                    .put("titulo", title)
                    .put("mensaje", text)
                    .put("fecha", String.valueOf(System.currentTimeMillis() / 1000));
            server.table("consults").add(consult);
            return Response.json(200, consult);
        });
    }

    /** The page asked for of the rows, latest first (the higher id first within one second). */
    private static Response page(PortalServer.Request req, List<JSONObject> rows) throws JSONException {
        rows.sort(Comparator.comparingLong((JSONObject r) -> Long.parseLong(r.optString("fecha")))
                .thenComparingInt(r -> r.optInt("id")).reversed());
        JSONArray answer = new JSONArray();
        for (JSONObject row : PortalServer.page(rows, req.intParam("offset", 0), req.intParam("numero_elementos", -1))) {
            answer.put(new JSONObject().put("id", row.optString("id")).put("titulo", row.optString("titulo"))
                    .put("mensaje", row.optString("mensaje")).put("fecha", row.optString("fecha")));
        }
        return Response.json(200, answer);
    }
}
