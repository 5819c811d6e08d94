// Part of the replacement for the cluster portal's back end (see PortalServer): the Surveys endpoints.
package portal;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import portal.PortalServer.HttpError;
import portal.PortalServer.Response;
import portal.PortalServer.Session;

/**
 * Cluster surveys (data/surveys.json): the lists by status for the session's user, one survey, and
 * the answers. The list also serves the app's session probe at start
 * (Webservice.requestTestUserIsLoggedInBackend: estado_encuesta empty, numero_elementos 0): it
 * answers 200 only to a live session, else 401 or 403.
 *
 * A survey is answered in the shape ClusterSurvey.fromJSON reads: id_encuesta, titulo_encuesta,
 * estado_encuesta (for the asking user), fecha_inicio, fecha_fin and fecha_respuesta (Unix seconds
 * as text; fecha_respuesta null while unanswered), uid (the asking user) and preguntas.
 */
final class Surveys {

    static final String PENDING = "no-respondida";
    static final String ANSWERED = "respondida";
    static final String EXPIRED = "expirada";

    private Surveys() { }

    static void register(PortalServer server) throws JSONException {
        server.seed("surveys.json");
        for (JSONObject survey : server.table("surveys")) {
            survey.put("fecha_inicio", String.valueOf(seconds(server.today.minusDays(survey.optInt("startedDaysAgo")), LocalTime.MIN)));
            survey.put("fecha_fin", String.valueOf(seconds(server.today.plusDays(survey.optInt("endsInDays")), LocalTime.of(23, 59))));
        }
        for (JSONObject answer : server.table("survey_answers")) {
            if (!answer.has("fecha_respuesta")) {
                answer.put("fecha_respuesta", String.valueOf(seconds(server.today.minusDays(answer.optInt("answeredDaysAgo")),
                        LocalTime.parse(answer.optString("answeredAt", "09:00")))));
            }
        }

        // ?estado_encuesta=no-respondida|respondida|expirada (empty: all)&offset=&numero_elementos=
        // Pending: the nearest deadline first; answered: the latest answer first; expired: the
        // latest ended first.
        server.route("GET", "/api-v1/app_encuestas/?", req -> {
            Session session = req.requireSession();
            String status = req.param("estado_encuesta", "");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject survey : server.table("surveys")) {
                JSONObject row = view(server, survey, session.user);
                if (status.isEmpty() || status.equals(row.getString("estado_encuesta"))) {
                    rows.add(row);
                }
            }
            Comparator<JSONObject> order = Comparator.comparingLong(r -> Long.parseLong(r.optString("fecha_fin")));
            if (ANSWERED.equals(status)) {
                order = Comparator.comparingLong((JSONObject r) -> Long.parseLong(r.optString("fecha_respuesta"))).reversed();
            } else if (EXPIRED.equals(status)) {
                order = order.reversed();
            }
            rows.sort(order);
            return Response.json(200, new JSONArray(PortalServer.page(rows,
                    req.intParam("offset", 0), req.intParam("numero_elementos", -1))));
        });

        server.route("GET", "/api-v1/app_encuestas/(\\d+)", req -> {
            Session session = req.requireSession();
            return Response.json(200, view(server, survey(server, req.group(1)), session.user));
        });

        // {id_encuesta, todas_respuestas: [{id_pregunta, id_tipo_pregunta, respuestas: [{respuesta}]}]}
        // Every question must be answered (type 2: one option, type 3: one or more, type 1: text);
        // a survey answered already or ended is refused. Stored in survey_answers; 201.
        server.route("POST", "/api-v1/app_encuestas/responder", req -> {
            Session session = req.requireSession();
            JSONObject body = req.json();
            JSONObject survey = survey(server, body.optString("id_encuesta"));
            String status = view(server, survey, session.user).getString("estado_encuesta");
            if (!PENDING.equals(status)) {
                throw new HttpError(406, "The survey cannot be answered: " + status);
            }
            JSONArray given = body.optJSONArray("todas_respuestas");
            JSONArray questions = survey.getJSONArray("preguntas");
            for (int i = 0; i < questions.length(); i++) {
                checkAnswered(questions.getJSONObject(i), given);
            }
            String now = String.valueOf(System.currentTimeMillis() / 1000);
            server.table("survey_answers").add(new JSONObject()
                    .put("id_encuesta", survey.getString("id_encuesta"))
                    .put("uid", session.user.optString("uid"))
                    .put("fecha_respuesta", now)
                    .put("todas_respuestas", given));
            return Response.json(201, new JSONObject()
                    .put("id_encuesta", survey.getString("id_encuesta"))
                    .put("fecha_respuesta", now));
        });
    }

    private static JSONObject survey(PortalServer server, String id) {
        JSONObject survey = server.find("surveys", "id_encuesta", id);
        if (survey == null) {
            throw new HttpError(404, "No such survey: " + id);
        }
        return survey;
    }

    /** The survey as the user sees it: status and answer date are the user's own. */
    private static JSONObject view(PortalServer server, JSONObject survey, JSONObject user) throws JSONException {
        String id = survey.getString("id_encuesta");
        String uid = user.optString("uid");
        JSONObject answer = null;
        for (JSONObject row : server.table("survey_answers")) {
            if (id.equals(row.optString("id_encuesta")) && uid.equals(row.optString("uid"))) {
                answer = row;
            }
        }
        boolean ended = Long.parseLong(survey.getString("fecha_fin")) < System.currentTimeMillis() / 1000;
        return new JSONObject()
                .put("id_encuesta", id)
                .put("titulo_encuesta", survey.optString("titulo_encuesta"))
                .put("estado_encuesta", answer != null ? ANSWERED : ended ? EXPIRED : PENDING)
                .put("fecha_inicio", survey.getString("fecha_inicio"))
                .put("fecha_fin", survey.getString("fecha_fin"))
                .put("fecha_respuesta", answer != null ? answer.getString("fecha_respuesta") : JSONObject.NULL)
                .put("uid", uid)
                .put("preguntas", survey.getJSONArray("preguntas"));
    }

    /** 406 unless the answers given hold a valid answer to this question. */
    private static void checkAnswered(JSONObject question, JSONArray given) throws JSONException {
        String id = question.getString("id_pregunta");
        String type = question.getString("id_tipo_pregunta");
        List<String> values = new ArrayList<>();
        for (int i = 0; given != null && i < given.length(); i++) {
            JSONObject answer = given.optJSONObject(i);
            if (answer != null && id.equals(answer.optString("id_pregunta"))) {
                JSONArray responses = answer.optJSONArray("respuestas");
                for (int j = 0; responses != null && j < responses.length(); j++) {
                    String value = responses.optJSONObject(j) == null ? "" : responses.getJSONObject(j).optString("respuesta").trim();
                    if (!value.isEmpty()) {
                        values.add(value);
                    }
                }
            }
        }
        Set<String> options = new HashSet<>();
        JSONArray offered = question.getJSONArray("opciones");
        for (int i = 0; i < offered.length(); i++) {
            options.add(offered.getJSONObject(i).getString("id_opcion"));
        }
        boolean valid = "1".equals(type) ? !values.isEmpty()
                : !values.isEmpty() && options.containsAll(values) && new HashSet<>(values).size() == values.size()
                        && ("3".equals(type) || values.size() == 1);
        if (!valid) {
            throw new HttpError(406, "Question not answered: " + question.optString("titulo_pregunta"));
        }
    }

    /** A day and time in this machine's time zone, as Unix seconds. */
    static long seconds(LocalDate day, LocalTime time) {
        return day.atTime(time).atZone(ZoneId.systemDefault()).toEpochSecond();
    }
}
