package unnamed;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Request parameters whose toString is their JSON object form. Nested maps become nested objects.
 */
public class JsonParams extends HashMap<String, Object> {

    @Override
    public String toString() {
        return new JSONObject(this).toString();
    }
}
