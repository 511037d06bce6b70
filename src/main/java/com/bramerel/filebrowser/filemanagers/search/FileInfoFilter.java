/*
 * Tests a file's name against an optional glob pattern, with "*" and "?" as wildcards and an
 * optional case-insensitive mode. It can be written to and rebuilt from a Parcel or JSON, and both
 * forms round-trip the same two fields.
 */
package com.bramerel.filebrowser.filemanagers.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.json.JsonObject;
import com.bramerel.filebrowser.filemanagers.json.JsonPacker;
import com.bramerel.filebrowser.filemanagers.json.JsonSerializable;
import com.bramerel.filebrowser.filemanagers.util.ParcelUtils;
import com.bramerel.filebrowser.filemanagers.util.StringHelper;

import unnamed.Filterable;

/**
 * The file test of SearchParams: a name pattern ("*" and "?" wildcards), stored in a Parcel or as
 * JSON under "pattern" and "caseInsensitive". Without a pattern every file passes.
 */
public class FileInfoFilter implements Filterable.Filter<FileInfo>, Parcelable, JsonSerializable {

    public static final String TAG = "FileInfoFilter";

    /**
     * Reads the fields in the order writeToParcel writes them (pattern, then the int-encoded
     * boolean). Changing one order without the other corrupts the filter.
     */
    public static final Creator<FileInfoFilter> CREATOR = new ParcelUtils.ParcelCreator<FileInfoFilter>(FileInfoFilter.class) {
        @Override
        protected FileInfoFilter createFromParcel(Parcel in, ClassLoader classLoader) {
            FileInfoFilter filter = new FileInfoFilter();
            filter.pattern = in.readString();
            filter.caseInsensitive = ParcelUtils.readBoolean(in);
            return filter;
        }
    };

    public static final JsonPacker<FileInfoFilter> PACKER = new JsonPacker<FileInfoFilter>() {
        @Override
        public JsonObject pack(FileInfoFilter src) {
            JsonObject json = new JsonObject();
            json.put("pattern", src.pattern);
            json.put("caseInsensitive", Boolean.valueOf(src.caseInsensitive));
            return json;
        }

        @Override
        public FileInfoFilter unpack(JsonObject json) {
            FileInfoFilter filter = new FileInfoFilter();
            // A missing "pattern" key gives null, so the unpacked filter passes every file. A
            // missing "caseInsensitive" gives case-sensitive matching.
            filter.pattern = json.optString("pattern", null);
            filter.caseInsensitive = json.getBoolean("caseInsensitive", false);
            return filter;
        }
    };

    /**
     * Null means no name test. The pattern must match the whole name, not a substring of it.
     */
    public String pattern;

    public boolean caseInsensitive;

    @Override
    public boolean check(FileInfo file) {
        // The short-circuit keeps a null pattern away from StringHelper.matches, which would
        // return false. For example, "*.jpg" matches "a.jpg" but not "a.jpg.bak". With
        // caseInsensitive set, it also matches "A.JPG".
        return pattern == null || StringHelper.matches(file.name, pattern, caseInsensitive);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with CREATOR's read order.
        dest.writeString(pattern);
        ParcelUtils.writeBoolean(dest, caseInsensitive);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
