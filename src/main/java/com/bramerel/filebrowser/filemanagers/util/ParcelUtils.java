package com.bramerel.filebrowser.filemanagers.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;

/**
 * Parcel helpers: booleans as int, values flattened to bytes, and a creator base that hands the
 * class loader of the parcelled class to the read.
 */
public final class ParcelUtils {

    private ParcelUtils() {
        throw new UnsupportedOperationException();
    }

    public static boolean readBoolean(Parcel in) {
        return in.readInt() != 0;
    }

    public static void writeBoolean(Parcel dest, boolean value) {
        dest.writeInt(value ? 1 : 0);
    }

    /**
     * Flattens a value that Parcel.writeValue accepts (lists of Parcelables, strings, ...). Null
     * gives null.
     */
    public static byte[] toBytes(Object value) {
        if (value == null) {
            return null;
        }
        final Parcel parcel = Parcel.obtain();
        try {
            parcel.writeValue(value);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Reads back a value written by toBytes. Null or empty bytes give null.
     */
    public static Object fromBytes(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        final Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return parcel.readValue(ParcelUtils.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Creator for type T. Subclasses read the parcel with the class loader of T.
     */
    public abstract static class ParcelCreator<T> implements Parcelable.Creator<T> {
        private final Class<T> type;

        protected ParcelCreator(Class<T> type) {
            this.type = type;
        }

        protected abstract T createFromParcel(Parcel in, ClassLoader classLoader);

        @Override
        public T createFromParcel(Parcel in) {
            return createFromParcel(in, type.getClassLoader());
        }

        @SuppressWarnings("unchecked")
        @Override
        public T[] newArray(int size) {
            return (T[]) Array.newInstance(type, size);
        }
    }
}
