/*
 * Bundles a search's parameters with the set of Uri targets it runs over, and converts that pair
 * to and from a Parcel and a JSON object. The Parcel creator and the JSON unpacker both start from
 * a fresh instance and fill in its two fields. For that reason writeToParcel and readFromParcel
 * must keep the same field order. The target helpers tell whether there is exactly one target and
 * whether the targets span more than one Uri scheme.
 */
package com.bramerel.filebrowser.filemanagers.search;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.filebrowser.filemanagers.json.JsonException;
import com.bramerel.filebrowser.filemanagers.json.JsonObject;
import com.bramerel.filebrowser.filemanagers.json.JsonPacker;
import com.bramerel.filebrowser.filemanagers.json.JsonSerializable;
import com.bramerel.filebrowser.filemanagers.json.UriSet;
import com.bramerel.filebrowser.filemanagers.util.ParcelUtils;

import java.util.ArrayList;

public class Search implements Parcelable, JsonSerializable {

    public static final String TAG = "Search";

    public static final Creator<Search> CREATOR = new ParcelUtils.ParcelCreator<Search>(Search.class) {
        @Override
        protected Search createFromParcel(Parcel in, ClassLoader classLoader) {
            Search sr = new Search();
            sr.readFromParcel(in, classLoader);
            return sr;
        }
    };

    public static final JsonPacker<Search> PACKER = new JsonPacker<Search>() {
        @Override
        public JsonObject pack(Search src) {
            JsonObject json = new JsonObject();
            json.put("params", src.params);
            json.put("targets", src.targets);
            return json;
        }

        @Override
        public Search unpack(JsonObject json) throws JsonException {
            Search sr = new Search();
            // Each lookup passes the field's current default as the fallback, so a JSON object
            // lacking a key leaves a fresh SearchParams or empty UriSet in place.
            sr.params = (SearchParams) json.get("params", sr.params);
            sr.targets = (UriSet) json.get("targets", sr.targets);

            return sr;
        }
    };

    public SearchParams params = new SearchParams();

    public UriSet targets = new UriSet();

    Search() { }

    public Uri getSingleTarget() {
        return targets.iterator().next();
    }

    /**
     * Compares each target's scheme with the first non-null scheme seen and returns true at the
     * first difference: file and content targets give true, while two file targets, or a single
     * target, give false.
     */
    public boolean isMultiLocationSearch() {
        if (targets.size() > 1) {
            String schemeP = null;
            for (Uri u: targets) {
                if (schemeP != null) {
                    if (!schemeP.equals(u.getScheme())) {
                        return true;
                    }
                } else {
                    schemeP = u.getScheme();
                }
            }
        }

        return false;
    }

    public boolean isSingleTarget() {
        return targets.size() == 1;
    }

    /** {@inheritDoc} */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(params, flags);
        // Targets go out as a typed list after params, matching the order readFromParcel reads
        // them with Uri.CREATOR.
        dest.writeTypedList(new ArrayList<Uri>(targets));
    }

    /** {@inheritDoc} */
    @Override
    public int describeContents() {
        return 0;
    }

    void readFromParcel(Parcel in, ClassLoader classLoader) {
        params = in.readParcelable(classLoader);
        // Read entries are added to the targets set already on the instance rather than replacing
        // it.
        for (Uri u: in.createTypedArrayList(Uri.CREATOR)) {
            targets.add(u);
        }
    }

    @Override
    public String toString() {
        return PACKER.pack(this).toString();
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
