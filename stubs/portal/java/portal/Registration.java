// Part of the replacement for the cluster portal's back end (see PortalServer): the Registration endpoints.
package portal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import portal.PortalServer.HttpError;
import portal.PortalServer.Response;

/**
 * Registering a new user: the companies a new user may choose (from the "companies" table of
 * catalog.json), the e-mail check and the creation of the account. A new account has "status" 0:
 * it can't sign in (login answers 403) until the cluster activates it.
 */
final class Registration {

    private Registration() { }

    static void register(PortalServer server) {
        // ?display_id=list_companies&filters[language]=..&filters[language_1]=..
        // -> [{title, tnid, "nid esp"}], by title; a company has one node for all languages here.
        server.route("GET", "/api-v1/views/app_companies", req -> {
            if (!"list_companies".equals(req.param("display_id"))) {
                throw new HttpError(404, "No such display: " + req.param("display_id"));
            }
            List<JSONObject> companies = new ArrayList<>(server.table("companies"));
            companies.sort(Comparator.comparing((JSONObject c) -> c.optString("title")));
            JSONArray answer = new JSONArray();
            for (JSONObject company : companies) {
                answer.put(new JSONObject()
                        .put("title", company.optString("title"))
                        .put("tnid", company.optString("nid"))
                        .put("nid esp", company.optString("nid")));
            }
            return Response.json(200, answer);
        });

        // [true] when the e-mail is already registered, [false] when it is free.
        server.route("POST", "/api-v1/app_user/(.+)/check_email", req ->
                Response.json(200, new JSONArray().put(server.userByMail(req.group(1)) != null)));

        // {name, mail, pass, company, first_name, last_name, device_type[, device_token]}
        // -> {uid, uri}; 406 for a missing field, a taken e-mail or an unknown company.
        server.route("POST", "/api-v1/app_user", req -> {
            JSONObject body = req.json();
            String mail = body.optString("mail", "").trim();
            String pass = body.optString("pass", "");
            if (mail.isEmpty() || pass.isEmpty()) {
                throw new HttpError(406, "Missing required argument mail or pass");
            }
            if (server.userByMail(mail) != null) {
                throw new HttpError(406, "The e-mail address " + mail + " is already taken.");
            }
            String company = body.optString("company", "");
            if (server.find("companies", "nid", company) == null) {
                throw new HttpError(406, "No such company: " + company);
            }
            String id = PortalServer.nextId(server.table("users"), "uid");
            server.table("users").add(new JSONObject()
                    .put("uid", id)
                    .put("name", body.optString("name", mail))
                    .put("mail", mail)
                    .put("password", pass)
                    .put("status", 0)
                    .put("first_name", body.optString("first_name", ""))
                    .put("last_name", body.optString("last_name", ""))
                    .put("company", company));
            String token = body.optString("device_token", "");
            if (!token.isEmpty()) {
                server.table("push_registrations").removeIf(r -> token.equals(r.optString("token")));
                server.table("push_registrations").add(new JSONObject()
                        .put("uid", id)
                        .put("token", token)
                        .put("type", body.optString("device_type", ""))
                        .put("language", ""));
            }
            return Response.json(200, new JSONObject()
                    .put("uid", id)
                    .put("uri", req.baseUrl() + "/api-v1/app_user/" + id));
        });
    }
}
