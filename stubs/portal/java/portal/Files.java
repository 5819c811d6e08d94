// Part of the replacement for the cluster portal's back end (see PortalServer): the Files endpoints.
package portal;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import portal.PortalServer.Request;
import portal.PortalServer.Response;

/**
 * Files under /sites/portal.example/files/..., served from the class path folder /portal/files/
 * (stubs/portal/data/files/). An image style path, ".../files/styles/STYLE/public/a/b.png" (or
 * without "public/"), serves the original "a/b.png" unchanged: no resizing here.
 */
final class Files {

    /** The URL path of the files folder. */
    static final String PATH = "/sites/portal.example/files/";

    private static final Pattern STYLED = Pattern.compile("styles/[^/]+/(?:public/)?(.+)");

    private Files() { }

    static void register(PortalServer server) {
        server.route("GET", PATH + "(.+)", req -> {
            String name = req.group(1);
            if (PortalServer.class.getResource(PortalServer.FILES + name) == null) {
                Matcher styled = STYLED.matcher(name);
                if (styled.matches()) {
                    name = styled.group(1);
                }
            }
            return Response.file(PortalServer.FILES + name);
        });
    }

    /** The absolute URL of a file of the data folder (e.g. "news/a.png"), as this client reaches the server. */
    static String url(Request req, String name) {
        return req.baseUrl() + PATH + name;
    }

    /** The absolute URL of a file in an image style, as the portal's image styles give them. */
    static String styledUrl(Request req, String style, String name) {
        return req.baseUrl() + PATH + "styles/" + style + "/public/" + name;
    }
}
