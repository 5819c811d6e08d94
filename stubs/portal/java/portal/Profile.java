// Part of the replacement for the cluster portal's back end (see PortalServer): the Profile endpoints.
package portal;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import portal.PortalServer.HttpError;
import portal.PortalServer.Request;
import portal.PortalServer.Response;
import portal.PortalServer.Session;

/**
 * User profiles: a profile by e-mail (app_user), the lists a profile is edited with (countries,
 * technologies), a new technology, the profile update and the picture upload.
 *
 * A user's profile fields are on its row of "users" (seed.json): first_name, last_name, phone,
 * interests, country (a code of "countries"), company (a nid of the catalogue's "companies"),
 * technologies (tids of "technologies") and picture (a fid of "user_pictures"). The lists are in
 * profile.json. A profile answers in the shape UserProfile.fromJSON reads: Drupal-like fields
 * ({"und":[{"value": ...}]}, [] when empty), the e-mail under "name" and "mail".
 *
 * An uploaded picture is kept in "user_pictures" with its bytes and served, like the seeded ones
 * (data/files/pictures/), under /sites/portal.example/files/pictures/.
 */
final class Profile {

    private Profile() { }

    static void register(PortalServer server) throws JSONException {
        server.seed("profile.json");

        // ?email=&lang= -> the user's profile; 404 for an unknown e-mail.
        server.route("GET", "/api-v1/app_user", req -> {
            JSONObject user = server.userByMail(req.param("email"));
            if (user == null) {
                throw new HttpError(404, "No user with e-mail " + req.param("email"));
            }
            return Response.json(200, profile(server, user));
        });

        // ?parameters[lang]=eng|esp -> [{"code", "<lang>": name}], the name under the key asked for,
        // by name.
        server.route("GET", "/api-v1/app_country", req -> {
            String lang = "esp".equals(req.param("parameters[lang]")) ? "esp" : "eng";
            List<JSONObject> rows = new ArrayList<>(server.table("countries"));
            rows.sort((a, b) -> a.optString(lang).compareToIgnoreCase(b.optString(lang)));
            JSONArray answer = new JSONArray();
            for (JSONObject country : rows) {
                answer.put(new JSONObject().put("code", country.getString("code")).put(lang, country.getString(lang)));
            }
            return Response.json(200, answer);
        });

        // The technologies vocabulary: [{"tid", "name"}], by name.
        server.route("POST", "/api-v1/app_taxonomy_vocabulary/getTree", req -> {
            List<JSONObject> rows = new ArrayList<>(server.table("technologies"));
            rows.sort((a, b) -> a.optString("name").compareToIgnoreCase(b.optString("name")));
            JSONArray answer = new JSONArray();
            for (JSONObject row : rows) {
                answer.put(new JSONObject().put("tid", row.getString("tid")).put("name", row.getString("name")));
            }
            return Response.json(200, answer);
        });

        // {name} -> ["<tid>"]: a new technology, or the one that already has that name.
        server.route("POST", "/api-v1/app_taxonomy_term", req -> {
            req.requireSession();
            String name = req.json().optString("name", "").trim();
            if (name.isEmpty()) {
                throw new HttpError(406, "Missing required argument name");
            }
            JSONObject term = technologyByName(server, name);
            if (term == null) {
                term = new JSONObject().put("tid", PortalServer.nextId(server.table("technologies"), "tid")).put("name", name);
                server.table("technologies").add(term);
            }
            return Response.json(200, new JSONArray().put(term.getString("tid")));
        });

        // {file: base64, filename, filepath: "public://..."} -> {fid, uri}: the caller's upload.
        server.route("POST", "/api-v1/file", req -> {
            Session session = req.requireSession();
            JSONObject body = req.json();
            String path = body.optString("filepath", "");
            byte[] bytes;
            try {
                bytes = Base64.getMimeDecoder().decode(body.optString("file", ""));
            } catch (IllegalArgumentException e) {
                throw new HttpError(406, "The file is not valid base64");
            }
            if (bytes.length == 0 || !path.startsWith("public://") || path.contains("..")) {
                throw new HttpError(406, "Missing required argument file or filepath");
            }
            String fid = PortalServer.nextId(server.table("user_pictures"), "fid");
            server.table("user_pictures").add(new JSONObject()
                    .put("fid", fid)
                    .put("uid", session.user.optString("uid"))
                    .put("filename", body.optString("filename", path.substring(path.lastIndexOf('/') + 1)))
                    .put("uri", path)
                    .put("data", Base64.getEncoder().encodeToString(bytes)));
            return Response.json(200, new JSONObject().put("fid", fid).put("uri", req.baseUrl() + "/api-v1/file/" + fid));
        });

        // Pictures: an upload's bytes, else the file of the data folder.
        server.route("GET", Files.PATH + "(pictures/.+)", req -> {
            JSONObject upload = server.find("user_pictures", "uri", "public://" + req.group(1));
            if (upload != null && upload.has("data")) {
                return new Response(200, PortalServer.contentType(req.group(1)), Base64.getDecoder().decode(upload.getString("data")));
            }
            return Response.file(PortalServer.FILES + req.group(1));
        });

        // The caller's own profile: the keys sent are changed, all or none (406 for a bad value).
        server.route("PUT", "/api-v1/app_user/(\\d+)", req -> {
            Session session = req.requireSession();
            JSONObject user = session.user;
            if (!user.optString("uid").equals(req.group(1))) {
                throw new HttpError(403, "Access denied for user " + user.optString("uid"));
            }
            JSONObject body = req.json();
            JSONObject changes = new JSONObject();
            String[][] texts = {{"first_name", "first_name"}, {"last_name", "last_name"}, {"intereses", "interests"},
                    {"phone", "phone"}, {"pass", "password"}};
            for (String[] key : texts) {
                if (body.has(key[0])) {
                    changes.put(key[1], body.getString(key[0]).trim());
                }
            }
            if (body.has("mail")) {
                String mail = body.getString("mail").trim();
                JSONObject owner = server.userByMail(mail);
                if (!mail.contains("@") || owner != null && owner != user) {
                    throw new HttpError(406, "The e-mail address " + mail + " is not valid or is already taken.");
                }
                changes.put("mail", mail);
            }
            if (body.has("country")) {
                if (server.find("countries", "code", body.getString("country")) == null) {
                    throw new HttpError(406, "Unknown country " + body.getString("country"));
                }
                changes.put("country", body.getString("country"));
            }
            if (body.has("picture")) {
                JSONObject picture = server.find("user_pictures", "fid", body.getString("picture"));
                if (picture == null || !picture.optString("uid").equals(user.optString("uid"))) {
                    throw new HttpError(406, "Unknown file " + body.getString("picture"));
                }
                changes.put("picture", picture.getString("fid"));
            }
            if (body.has("technologies")) {
                JSONArray tids = new JSONArray();
                JSONArray sent = body.optJSONArray("technologies");
                if (sent == null && !"borrar_todas".equals(body.optString("technologies"))) {
                    throw new HttpError(406, "technologies must be a list or borrar_todas");
                }
                for (int i = 0; sent != null && i < sent.length(); i++) {
                    String tid = sent.getJSONObject(i).optString("tid", "");
                    if (tid.isEmpty()) {
                        continue; // an entry without a term: nothing to link
                    }
                    if (server.find("technologies", "tid", tid) == null) {
                        throw new HttpError(406, "Unknown technology " + tid);
                    }
                    tids.put(tid);
                }
                changes.put("technologies", tids);
            }
            for (java.util.Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
                String key = keys.next();
                user.put(key, changes.get(key));
            }
            return Response.json(200, profile(server, user));
        });
    }

    /** The user row as a profile answer (see the class comment). */
    static JSONObject profile(PortalServer server, JSONObject user) throws JSONException {
        JSONObject answer = new JSONObject()
                .put("uid", user.optString("uid"))
                .put("name", user.optString("name"))
                .put("mail", user.optString("mail"))
                .put("status", String.valueOf(user.optInt("status", 0)))
                .put("field_first_name", field("value", user.optString("first_name")))
                .put("field_last_name", field("value", user.optString("last_name")))
                .put("field_phone_number", field("value", user.optString("phone")))
                .put("field_intereses_y_competencias", field("value", user.optString("interests")))
                .put("field_pais", field("country", user.optString("country")))
                .put("field_own_company", field("target_id", user.optString("company")));
        JSONArray technologies = new JSONArray();
        JSONArray tids = user.optJSONArray("technologies");
        for (int i = 0; tids != null && i < tids.length(); i++) {
            JSONObject term = server.find("technologies", "tid", tids.optString(i));
            if (term != null) {
                technologies.put(new JSONObject().put("tid", term.getString("tid")).put("name", term.getString("name")));
            }
        }
        answer.put("field_own_technologies", technologies.length() == 0 ? new JSONArray() : new JSONObject().put("und", technologies));
        JSONObject picture = server.find("user_pictures", "fid", user.optString("picture", null));
        answer.put("picture", picture == null ? JSONObject.NULL : new JSONObject()
                .put("fid", picture.getString("fid"))
                .put("uid", user.optString("uid"))
                .put("filename", picture.getString("filename"))
                .put("uri", picture.getString("uri")));
        return answer;
    }

    /** A Drupal field holding one value under key, or [] when the value is empty. */
    static Object field(String key, String value) throws JSONException {
        return value == null || value.isEmpty() ? new JSONArray()
                : new JSONObject().put("und", new JSONArray().put(new JSONObject().put(key, value)));
    }

    /** The technology whose name is this one (case and surrounding blanks ignored), or null. */
    static JSONObject technologyByName(PortalServer server, String name) {
        for (JSONObject row : server.table("technologies")) {
            if (row.optString("name").trim().equalsIgnoreCase(name.trim())) {
                return row;
            }
        }
        return null;
    }
}
