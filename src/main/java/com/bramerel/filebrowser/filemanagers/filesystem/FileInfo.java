/*
 * Holds the metadata of one file as an immutable value and carries it through a Parcel.
 * FileInfoBuilder gathers the fields in mutable public members. build() copies them into a
 * FileInfo whose permission set and extras map are immutable copies, and builder(FileInfo) goes
 * the other way to derive a changed copy. writeToParcel and CREATOR must write and read the same
 * fields in the same order. FileComparator sorts lists of these values by name.
 */
package com.bramerel.filebrowser.filemanagers.filesystem;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.bramerel.filebrowser.filemanagers.util.UriUtils;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import unnamed.MimeType;

/**
 * Immutable metadata of one file, made by a {@link FileInfoBuilder}. Parcelable, as dialog
 * arguments and job requests carry it.
 */
public final class FileInfo implements Parcelable {

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them; adding, dropping or
     * moving a field on one side only shifts every later read onto the wrong value.
     */
    public static final Parcelable.Creator<FileInfo> CREATOR = new Parcelable.Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel in) {
            FileInfoBuilder builder = new FileInfoBuilder().setUri(Uri.CREATOR.createFromParcel(in));
            builder.name = in.readString();
            String mime = in.readString();
            builder.mimetype = mime == null ? null : MimeType.parse(mime);
            builder.path = in.readString();
            builder.size = in.readLong();
            builder.lastModified = in.readLong();
            // The nine flags travel as one boolean array whose index order (isDir, isFile, exists,
            // hidden, typeKnown, isVirtual, canRename, canDelete, canCopy) must match the array
            // built in writeToParcel.
            boolean[] flags = in.createBooleanArray();
            builder.isDir = flags[0];
            builder.isFile = flags[1];
            builder.exists = flags[2];
            builder.hidden = flags[3];
            builder.typeKnown = flags[4];
            builder.isVirtual = flags[5];
            builder.canRename = flags[6];
            builder.canDelete = flags[7];
            builder.canCopy = flags[8];
            // Permissions travel as enum constant names, and Permission.valueOf throws
            // IllegalArgumentException for a name that no constant has.
            for (String permission : in.createStringArray()) {
                builder.permissions.add(Permission.valueOf(permission));
            }
            // Fills the builder's own HashMap in place, and build() then copies it into the
            // immutable extras.
            in.readMap(builder.extras, FileInfo.class.getClassLoader());
            return builder.build();
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };

    /**
     * Joins path segments with '/'
     */
    public static final Joiner PATH_JOINER = Joiner.on('/');

    private final Uri uri;
    public final String name;
    public final MimeType mimetype;
    public final String path;
    public final long size;
    public final long lastModified;
    public final boolean isDir;
    public final boolean isFile;
    public final boolean exists;
    public final boolean hidden;
    public final boolean typeKnown;
    public final boolean isVirtual;
    public final boolean canRename;
    public final boolean canDelete;
    public final boolean canCopy;
    public final ImmutableSet<Permission> permissions;
    public final ImmutableMap<String, String> extras;

    private FileInfo(FileInfoBuilder builder) {
        uri = builder.uri;
        name = builder.name;
        mimetype = builder.mimetype;
        path = builder.path;
        size = builder.size;
        lastModified = builder.lastModified;
        isDir = builder.isDir;
        isFile = builder.isFile;
        exists = builder.exists;
        hidden = builder.hidden;
        typeKnown = builder.typeKnown;
        isVirtual = builder.isVirtual;
        canRename = builder.canRename;
        canDelete = builder.canDelete;
        canCopy = builder.canCopy;
        // A null set becomes Permission.EMPTY and a null map an empty map. ImmutableMap.copyOf
        // throws NullPointerException on a null key or value, so build() fails if any extra holds
        // null.
        permissions = builder.permissions == null ? Permission.EMPTY : ImmutableSet.copyOf(builder.permissions);
        extras = builder.extras == null ? ImmutableMap.<String, String>of() : ImmutableMap.copyOf(builder.extras);
    }

    public static FileInfoBuilder builder() {
        return new FileInfoBuilder();
    }

    public static FileInfoBuilder builder(Uri uri) {
        return new FileInfoBuilder().setUri(uri);
    }

    /**
     * A builder holding a copy of every field of the given info
     */
    public static FileInfoBuilder builder(FileInfo info) {
        // The new builder gets its own EnumSet and HashMap, so addPermission and putExtra on it
        // change nothing in info.
        FileInfoBuilder builder = new FileInfoBuilder().setUri(info.uri);
        builder.name = info.name;
        builder.mimetype = info.mimetype;
        builder.path = info.path;
        builder.size = info.size;
        builder.lastModified = info.lastModified;
        builder.isDir = info.isDir;
        builder.isFile = info.isFile;
        builder.exists = info.exists;
        builder.hidden = info.hidden;
        builder.typeKnown = info.typeKnown;
        builder.isVirtual = info.isVirtual;
        builder.canRename = info.canRename;
        builder.canDelete = info.canDelete;
        builder.canCopy = info.canCopy;
        builder.permissions = EnumSet.noneOf(Permission.class);
        builder.permissions.addAll(info.permissions);
        builder.extras = new HashMap<>(info.extras);
        return builder;
    }

    public Uri uri() {
        return uri;
    }

    /**
     * The uri of the folder holding this file
     */
    public Uri getParent() {
        return UriUtils.parentUri(uri);
    }

    /**
     * Absent only when the key is missing, since the immutable extras map cannot hold null values.
     */
    public Optional<String> getStringExtra(String key) {
        return Optional.fromNullable(extras.get(key));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract for createFromParcel. The mime type goes out as its
        // string form, with null staying null, and is parsed again on reading.
        Uri.writeToParcel(dest, uri);
        dest.writeString(name);
        dest.writeString(mimetype == null ? null : mimetype.toString());
        dest.writeString(path);
        dest.writeLong(size);
        dest.writeLong(lastModified);
        dest.writeBooleanArray(new boolean[] {isDir, isFile, exists, hidden, typeKnown, isVirtual, canRename, canDelete,
                canCopy});
        // Each permission goes out as its constant name, the form that Permission.valueOf reads
        // back in createFromParcel.
        String[] names = new String[permissions.size()];
        int i = 0;
        for (Permission permission : permissions) {
            names[i++] = permission.name();
        }
        dest.writeStringArray(names);
        dest.writeMap(extras);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "FileInfo{" + uri + ", " + mimetype + ", size=" + size + "}";
    }

    /**
     * Fills a {@link FileInfo}. One builder may be reused: {@link #build()} copies its state.
     */
    public static final class FileInfoBuilder {
        /**
         * Fields start as null, zero and false, except canRename, canDelete and canCopy, which
         * start true. A builder that never clears them yields a file that may be renamed, deleted
         * and copied.
         */
        private Uri uri;
        public String name;
        public MimeType mimetype;
        public String path;
        public long size;
        public long lastModified;
        public boolean isDir;
        public boolean isFile;
        public boolean exists;
        public boolean hidden;
        public boolean typeKnown;
        public boolean isVirtual;
        public boolean canRename = true;
        public boolean canDelete = true;
        public boolean canCopy = true;
        /**
         * Both collections start empty rather than null, so callers may add to them directly.
         * Assigning null is still allowed, and build() then uses empty ones.
         */
        public Set<Permission> permissions = EnumSet.noneOf(Permission.class);
        public Map<String, String> extras = new HashMap<>();

        FileInfoBuilder() {
        }

        public FileInfoBuilder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        /**
         * Adds to a fresh EnumSet copy and replaces the field, so a set assigned from outside,
         * possibly unmodifiable or shared, is never changed.
         */
        public FileInfoBuilder addPermission(Permission permission) {
            Set<Permission> copy = EnumSet.noneOf(Permission.class);
            copy.addAll(permissions);
            copy.add(permission);
            permissions = copy;
            return this;
        }

        public FileInfoBuilder putExtra(String key, String value) {
            // A map assigned from outside may be unmodifiable, so anything that is not a HashMap
            // is first copied into one before the put.
            if (!(extras instanceof HashMap)) extras = new HashMap<>(extras);
            extras.put(key, value);
            return this;
        }

        /**
         * Stores a checksum of the given kind (e.g. "md5sum") as an extra
         */
        public FileInfoBuilder addChecksum(String kind, String value) {
            // For example, addChecksum("md5sum", v) stores v under "checksum.md5sum".
            return putExtra("checksum." + kind, value);
        }

        public FileInfo build() {
            return new FileInfo(this);
        }
    }

    /**
     * Orders files by name; folders first when dirsFirst is set
     */
    public static class FileComparator implements Comparator<FileInfo> {
        private final boolean dirsFirst;
        private final boolean ignoreCase;

        public FileComparator(boolean dirsFirst, boolean ignoreCase) {
            this.dirsFirst = dirsFirst;
            this.ignoreCase = ignoreCase;
        }

        @Override
        public int compare(FileInfo a, FileInfo b) {
            // With dirsFirst set and only one side a folder, the folder sorts first whatever the
            // names: a folder "z" against a file "a" returns -1.
            if (dirsFirst && a.isDir != b.isDir) return a.isDir ? -1 : 1;
            // A null name compares as the empty string, so it sorts before every non-empty name.
            String n1 = a.name == null ? "" : a.name;
            String n2 = b.name == null ? "" : b.name;
            // With ignoreCase, "Apple" and "apple" compare equal; without it "Apple" comes first,
            // as 'A' (65) is below 'a' (97).
            return ignoreCase ? n1.compareToIgnoreCase(n2) : n1.compareTo(n2);
        }
    }
}
