package portal;

import org.json.JSONObject;

/** Lets the profile and contacts tests read the portal replacement's tables (hold the server's lock). */
public final class ProfileTables {

    private ProfileTables() { }

    /** The first row of the table whose field equals value, or null. */
    public static JSONObject find(PortalServer server, String table, String field, String value) {
        return server.find(table, field, value);
    }
}
