/*
 * Holds Uris with duplicates dropped and insertion order kept, and lets JsonMapper store them:
 * PACKER writes each Uri's string form into the "uris" array, reads them back with Uri.parse, and
 * getTag supplies TAG to mark the packed object.
 */
package com.bramerel.filebrowser.filemanagers.json;

import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * A set of Uris in insertion order, packed as the string list "uris".
 */
public class UriSet extends LinkedHashSet<Uri> implements JsonSerializable {

    public static final String TAG = "UriSet";

    public static final JsonPacker<UriSet> PACKER = new JsonPacker<UriSet>() {
        @Override
        public JsonObject pack(UriSet value) {
            final JsonArray uris = new JsonArray();
            for (Uri uri : value) {
                uris.add(uri.toString());
            }
            return new JsonObject().put("uris", uris);
        }

        @Override
        public UriSet unpack(JsonObject json) {
            final UriSet set = new UriSet();
            // A missing or non-array "uris" gives the empty default, so such an object unpacks to
            // an empty set instead of failing.
            final JsonArray uris = json.get("uris", new JsonArray());
            for (int i = 0; i < uris.size(); i++) {
                final String uri = uris.get(i, (String) null);
                if (uri != null) {
                    set.add(Uri.parse(uri));
                }
            }
            return set;
        }
    };

    /** The Uris as strings, in order. */
    public ArrayList<String> asList() {
        final ArrayList<String> list = new ArrayList<>(size());
        for (Uri uri : this) {
            list.add(uri.toString());
        }
        return list;
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
