// Part of the replacement for the cluster portal's back end (see PortalServer): the Publications endpoints.
package portal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import portal.PortalServer.Response;

/**
 * The cluster's publications: GET /api-v1/app_publications/<lang> answers the categories of that
 * language (rows of the "publications" table, publications.json), each in the shape
 * PublicationCategory.fromJSON reads: title, desc (HTML), images (public:// URIs of the category
 * picture) and vistaPublicaciones, its documents as ClusterPublication.fromJSON reads them (title,
 * nid, pdfs [{uri, filename}], period [{value}]). The documents themselves are files of the data
 * folder, served by Files with their Content-Type and Content-Length; one whose file is not there
 * answers 404.
 */
final class Publications {

    private Publications() { }

    static void register(PortalServer server) throws JSONException {
        server.seed("publications.json");

        server.route("GET", "/api-v1/app_publications/([a-z]+)", req -> {
            JSONArray answer = new JSONArray();
            for (JSONObject category : server.table("publications")) {
                if (category.optString("lang").equals(req.group(1))) {
                    answer.put(category(category));
                }
            }
            return Response.json(200, answer);
        });
    }

    private static JSONObject category(JSONObject row) throws JSONException {
        JSONArray documents = new JSONArray();
        JSONArray rows = row.optJSONArray("documents");
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject doc = rows.getJSONObject(i);
            String file = doc.optString("file");
            String name = file.substring(file.lastIndexOf('/') + 1);
            documents.put(new JSONObject()
                    .put("title", doc.optString("title"))
                    .put("nid", doc.optString("nid"))
                    .put("pdfs", new JSONArray().put(new JSONObject()
                            .put("uri", "public://" + file)
                            .put("filename", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name)))
                    .put("period", new JSONArray().put(new JSONObject().put("value", doc.optString("period")))));
        }
        return new JSONObject()
                .put("title", row.optString("title"))
                .put("desc", row.optString("desc"))
                .put("images", row.has("image") ? new JSONArray().put("public://" + row.getString("image")) : new JSONArray())
                .put("vistaPublicaciones", documents);
    }
}
