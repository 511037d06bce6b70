/*
 * Describes a Cursor over file entries. Its projection lists the BaseColumns _ID first, then the
 * label, location, size, type, date, permission and visibility flags, and the parent.
 */
package unnamed;

import android.database.Cursor;
import android.provider.BaseColumns;

public interface FileCursor extends Cursor {
    interface Columns extends BaseColumns {

        String[] PROJECTION = {
                Columns._ID,
                "label",
                "uri",
                "path",
                "thumb_uri",
                "size",
                "mime_type",
                "creation_date",
                "is_dir",
                "is_file",
                "can_read",
                "can_write",
                "exists",
                "is_hidden",
                "parent"
        };
    }
}
