package unnamed;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Resolves resources of the app by name, for settings that carry resource names.
 */
public class ResourceUtils {

    /** The id of name as type ("drawable", "string", ...), 0 when there is none. */
    public static int getResourceId(Context context, String name, String type) {
        if (StringUtils2.isEmpty(name)) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** The string resource called name; the name itself when there is none. */
    public static String getString(Context context, String name) {
        int id = getResourceId(context, name, "string");
        return id != 0 ? context.getString(id) : name;
    }

    /** The colour value of the colour resource called name; 0 (transparent) when there is none. */
    public static int getColor(Context context, String name) {
        int id = getResourceId(context, name, "color");
        return id != 0 ? ContextCompat.getColor(context, id) : 0;
    }
}
