/*
 * Holds a search's recursion flag and file filter, and moves them through a Parcel or a JSON
 * object. writeToParcel and readFromParcel handle the flag first and the filter second, so the two
 * must change together. Unpacking starts from the defaults, non-recursive with a new
 * FileInfoFilter, and keeps them for any missing key.
 */
package com.bramerel.filebrowser.filemanagers.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.filebrowser.filemanagers.json.JsonException;
import com.bramerel.filebrowser.filemanagers.json.JsonObject;
import com.bramerel.filebrowser.filemanagers.json.JsonPacker;
import com.bramerel.filebrowser.filemanagers.json.JsonSerializable;
import com.bramerel.filebrowser.filemanagers.util.ParcelUtils;

public class SearchParams implements Parcelable, JsonSerializable {

    public static final String TAG = "SearchParams";

    /**
     * Builds an empty instance and fills it from the Parcel in the order writeToParcel used.
     */
    public static final Creator<SearchParams> CREATOR = new ParcelUtils.ParcelCreator<SearchParams>(SearchParams.class) {
        @Override
        protected SearchParams createFromParcel(Parcel in, ClassLoader classLoader) {
            SearchParams sp = new SearchParams();
            sp.readFromParcel(in, classLoader);
            return sp;
        }
    };

    public static final JsonPacker<SearchParams> PACKER = new JsonPacker<SearchParams>() {
        @Override
        public JsonObject pack(SearchParams src) {
            JsonObject json = new JsonObject();
            // The flag is boxed so it can be stored as a JSON value; unpack reads it back with the
            // current value as the fallback.
            json.put("recursive", Boolean.valueOf(src.recursive));
            json.put("filter", src.filter);
            return json;
        }

        @Override
        public SearchParams unpack(JsonObject json) throws JsonException {
            SearchParams sp = new SearchParams();
            sp.recursive = json.get("recursive", sp.recursive);
            sp.filter = (FileInfoFilter) json.get("filter", sp.filter);

            return sp;
        }
    };

    public FileInfoFilter filter = new FileInfoFilter();

    public boolean recursive = false;

    void readFromParcel(Parcel in, ClassLoader classLoader) {
        recursive = ParcelUtils.readBoolean(in);
        // The class loader is passed so that the filter's own Parcelable type can be resolved.
        filter = in.readParcelable(classLoader);
    }

    /** {@inheritDoc} */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeBoolean(dest, recursive);
        dest.writeParcelable(filter, flags);
    }

    /** {@inheritDoc} */
    @Override
    public int describeContents() {
        return 0;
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
