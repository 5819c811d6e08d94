package portal;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import portal.PortalServer.Response;

/**
 * Cluster surveys. For now only the list, which the app also uses at start as its session probe
 * (Webservice.requestTestUserIsLoggedInBackend): it answers 200 only to a live session, else 401
 * or 403. The rows are the "surveys" table of seed.json (empty so far); their shape is the one
 * ClusterSurvey.fromJSON reads (id_encuesta, titulo_encuesta, estado_encuesta, fecha_inicio,
 * fecha_fin, fecha_respuesta, uid, preguntas). The surveys issue fills this in: the estado_encuesta
 * filter, per-user answers, GET /api-v1/app_encuestas/{id}, POST /api-v1/app_encuestas/responder.
 */
final class Surveys {

    private Surveys() { }

    static void register(PortalServer server) {
        // ?estado_encuesta=&offset=&numero_elementos= -> a JSON array of surveys.
        server.route("GET", "/api-v1/app_encuestas/?", req -> {
            req.requireSession();
            List<JSONObject> rows = PortalServer.page(server.table("surveys"),
                    req.intParam("offset", 0), req.intParam("numero_elementos", -1));
            return Response.json(200, new JSONArray(rows));
        });
    }
}
