// Part of the replacement for the cluster portal's back end (see PortalServer): the Accounts endpoints.
package portal;

import org.json.JSONArray;
import org.json.JSONObject;

import portal.PortalServer.HttpError;
import portal.PortalServer.Response;
import portal.PortalServer.Session;

/**
 * Accounts: sign in, sign out, password recovery, push registration.
 * Users are the rows of the "users" table (seed.json); a user signs in with its "mail" (or "name")
 * and "password", and only with "status" 1 (active).
 */
final class Accounts {

    private Accounts() { }

    static void register(PortalServer server) {
        // {username, password} -> {sessid, session_name, token, user}; 401 wrong or unknown, 403 not active.
        server.route("POST", "/api-v1/user/login", req -> {
            JSONObject body = req.json();
            JSONObject user = userByLogin(server, body.optString("username", null));
            if (user == null || !user.optString("password").equals(body.optString("password", null))) {
                throw new HttpError(401, "Wrong username or password.");
            }
            if (user.optInt("status", 0) != 1) {
                throw new HttpError(403, "The account " + user.optString("name") + " has not been activated or is blocked.");
            }
            Session session = server.openSession(user);
            return Response.json(200, new JSONObject()
                    .put("sessid", session.id)
                    .put("session_name", session.name)
                    .put("token", session.token)
                    .put("user", PortalServer.publicUser(user)));
        });

        // Ends the caller's session; the app strips one character at each end and wants "true".
        server.route("POST", "/api-v1/user/logout", req -> {
            server.closeSession(req.requireSession());
            return Response.json(200, new JSONArray().put(true));
        });

        // {name: e-mail} -> 200 and a recovery mail in the "outbox" table; 406 for an unknown one.
        server.route("POST", "/api-v1/user/request_new_password", req -> {
            String name = req.json().optString("name", null);
            JSONObject user = userByLogin(server, name);
            if (user == null) {
                throw new HttpError(406, "Sorry, " + name + " is not recognized as a user name or an e-mail address.");
            }
            server.table("outbox").add(new JSONObject()
                    .put("to", user.optString("mail"))
                    .put("uid", user.optString("uid"))
                    .put("subject", "Password recovery"));
            return Response.json(200, new JSONArray().put(true));
        });

        // {token, type, language} stored for the session's user in the "push_registrations" table;
        // a device token belongs to one user at a time.
        server.route("POST", "/api-v1/push_notifications", req -> {
            Session session = req.requireSession();
            JSONObject body = req.json();
            String token = body.optString("token", "");
            if (token.isEmpty()) {
                throw new HttpError(406, "Missing required argument token");
            }
            server.table("push_registrations").removeIf(r -> token.equals(r.optString("token")));
            server.table("push_registrations").add(new JSONObject()
                    .put("uid", session.user.optString("uid"))
                    .put("token", token)
                    .put("type", body.optString("type", ""))
                    .put("language", body.optString("language", "")));
            return Response.json(200, new JSONObject()
                    .put("success", true)
                    .put("message", "This device is now registered for push notifications."));
        });
    }

    /** The user whose mail (or name) is the given login, or null. */
    static JSONObject userByLogin(PortalServer server, String login) {
        if (login == null) {
            return null;
        }
        JSONObject user = server.userByMail(login);
        return user != null ? user : server.find("users", "name", login.trim());
    }
}
