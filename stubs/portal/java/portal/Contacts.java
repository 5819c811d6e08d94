// Part of the replacement for the cluster portal's back end (see PortalServer): the Contacts endpoints.
package portal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import portal.PortalServer.HttpError;
import portal.PortalServer.Request;
import portal.PortalServer.Response;
import portal.PortalServer.Session;

/**
 * Contacts management: a member's own contacts (paged, the latest added first), adding and
 * removing one, and searching the cluster's active members by technology names and country code.
 *
 * A member's contacts are the uids in its "contacts" field of "users" (seed.json), in the order
 * they were added. Every list answers a JSON array of members in the shape the contact tasks read:
 * uid, mail, field_first_name, field_last_name and picture: {"uri", "url"}, the picture's stream
 * uri (public://...) and its full URL (the app shows that one), or "" for a member without one.
 */
final class Contacts {

    private Contacts() { }

    static void register(PortalServer server) {
        // <uid>?offset=&limit= -> the caller's own contacts (only its own), the latest added first.
        server.route("GET", "/api-v1/contacts_management/(\\d+)", req -> {
            Session session = req.requireSession();
            if (!session.user.optString("uid").equals(req.group(1))) {
                throw new HttpError(403, "Access denied for user " + session.user.optString("uid"));
            }
            List<JSONObject> contacts = new ArrayList<>();
            for (String uid : contactIds(session.user)) {
                JSONObject contact = server.find("users", "uid", uid);
                if (contact != null) {
                    contacts.add(contact);
                }
            }
            Collections.reverse(contacts);
            return Response.json(200, answer(req, server, contacts));
        });

        // ?tecnologia=<names, comma-separated>&pais=<code>&offset=&limit= -> the active members but
        // the caller that have the country (when one is given) and any of the technologies (when
        // some are given), by name.
        server.route("GET", "/api-v1/contacts_management\\.json", req -> {
            Session session = req.requireSession();
            String country = req.param("pais", "").trim();
            boolean techFilter = !req.param("tecnologia", "").isBlank();
            List<String> tids = new ArrayList<>();
            for (String name : req.param("tecnologia", "").split(",")) {
                JSONObject term = Profile.technologyByName(server, name);
                if (term != null) {
                    tids.add(term.optString("tid"));
                }
            }
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject user : server.table("users")) {
                if (user.optInt("status", 0) != 1 || user == session.user
                        || !country.isEmpty() && !country.equalsIgnoreCase(user.optString("country"))) {
                    continue;
                }
                JSONArray own = user.optJSONArray("technologies");
                boolean hasOne = false;
                for (int i = 0; own != null && i < own.length(); i++) {
                    hasOne |= tids.contains(own.optString(i));
                }
                if (!techFilter || hasOne) {
                    found.add(user);
                }
            }
            found.sort((a, b) -> fullName(a).compareToIgnoreCase(fullName(b)));
            return Response.json(200, answer(req, server, found));
        });

        // {uid_contact} -> adds an active member (not the caller) to the caller's contacts.
        server.route("POST", "/api-v1/contacts_management", req -> {
            Session session = req.requireSession();
            String uid = req.json().optString("uid_contact", "");
            JSONObject contact = server.find("users", "uid", uid);
            if (contact == null || contact.optInt("status", 0) != 1 || contact == session.user) {
                throw new HttpError(406, "Not a member that can be added: " + uid);
            }
            List<String> ids = contactIds(session.user);
            if (!ids.contains(uid)) {
                session.user.put("contacts", new JSONArray(ids).put(uid));
            }
            return Response.json(200, new JSONArray().put(true));
        });

        // {uid_contact} -> removes it from the caller's contacts; 406 when it is not one.
        server.route("POST", "/api-v1/contacts_management/delete_contact", req -> {
            Session session = req.requireSession();
            String uid = req.json().optString("uid_contact", "");
            List<String> ids = contactIds(session.user);
            if (!ids.remove(uid)) {
                throw new HttpError(406, "Not a contact: " + uid);
            }
            session.user.put("contacts", new JSONArray(ids));
            return Response.json(200, new JSONArray().put(true));
        });
    }

    /** The uids of a user's contacts, in the order they were added (a copy). */
    static List<String> contactIds(JSONObject user) {
        List<String> ids = new ArrayList<>();
        JSONArray contacts = user.optJSONArray("contacts");
        for (int i = 0; contacts != null && i < contacts.length(); i++) {
            ids.add(contacts.optString(i));
        }
        return ids;
    }

    private static String fullName(JSONObject user) {
        return user.optString("first_name") + " " + user.optString("last_name");
    }

    /** The page [offset, offset + limit) of the members, each as the contact lists show it. */
    private static JSONArray answer(Request req, PortalServer server, List<JSONObject> members) throws JSONException {
        JSONArray answer = new JSONArray();
        for (JSONObject user : PortalServer.page(members, req.intParam("offset", 0), req.intParam("limit", -1))) {
            JSONObject entry = new JSONObject()
                    .put("uid", user.optString("uid"))
                    .put("mail", user.optString("mail"))
                    .put("field_first_name", Profile.field("value", user.optString("first_name")))
                    .put("field_last_name", Profile.field("value", user.optString("last_name")));
            JSONObject picture = server.find("user_pictures", "fid", user.optString("picture", null));
            if (picture != null) {
                entry.put("picture", new JSONObject().put("uri", picture.getString("uri")).put("url",
                        Files.url(req, picture.getString("uri").replace("public://", ""))));
            } else {
                entry.put("picture", "");
            }
            answer.put(entry);
        }
        return answer;
    }
}
