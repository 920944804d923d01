// Stand-in for the closed flow.frame ad framework: reads a stored config as JSON.
package flow.frame.util;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigJsonParser {
    private ConfigJsonParser() {
    }

    /** Null for no text or text that is not a JSON object. */
    public static JSONObject parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
