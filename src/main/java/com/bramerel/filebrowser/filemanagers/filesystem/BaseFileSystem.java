package com.bramerel.filebrowser.filemanagers.filesystem;

import android.net.Uri;

import com.google.common.base.MoreObjects;

import unnamed.UnsupportedUriException;
import unnamed.UriAccessException;
import unnamed.UriLoadException;

/**
 * Base {@link FileSystem} that provides base services for any URI based file system.
 */
public abstract class BaseFileSystem implements FileSystem {
    /**
     * The manager this file system was registered with
     */
    protected FileSystemManager manager;

    /**
     * Cached flags, computed on first use
     */
    private Integer flags;

    @Override
    public final void setManager(FileSystemManager manager) {
        this.manager = manager;
    }

    @Override
    public void checkAccess(Uri uri) throws UriLoadException, UriAccessException {
        // Do nothing.
    }

    /**
     * Returns the flags of this file system, computing them once
     */
    public final int getFlags() {
        // Computed on the first call and reused afterwards. Later changes in computeFlags results
        // are not seen.
        if (flags == null) {
            // If we don't have flags, we'll cache
            flags = computeFlags();
        }
        return flags;
    }

    /**
     * Computes the flag bits cached by {@link #getFlags()}
     */
    protected int computeFlags() {
        // 31 sets the five lowest bits, 0b11111.
        return 31;
    }

    /**
     * Checks that the scheme of the URI is supported by this file system
     *
     * @param uri to be validated
     * @return the uri passed in
     * @throws UnsupportedUriException if the scheme of the URI is not supported
     */
    public final Uri validateUri(Uri uri) {
        if (getSchemes().contains(uri.getScheme())) {
            return uri;
        }
        // Thrown unchecked, though the javadoc declares it.
        throw sneakyThrow(new UnsupportedUriException(uri));
    }

    /**
     * How many operations may run on this file system at once; no limit unless overridden
     */
    protected int getMaxConcurrency() {
        return Integer.MAX_VALUE;
    }

    @Override
    public final int hashCode() {
        // Identity equality and hash are final so that no subclass can make two instances equal.
        return super.hashCode();
    }

    @Override
    public final String toString() {
        MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this);
        for (String scheme : getSchemes()) {
            helper.add("scheme", scheme);
        }
        return helper.toString();
    }

    @Override
    public final boolean equals(Object o) {
        return this == o;
    }

    @Override
    public final FileSystemManager getManager() {
        return manager;
    }

    @Override
    public final FileNode getNode(Uri uri) {
        // Validation runs first, so createNode only sees supported schemes.
        return createNode(validateUri(uri));
    }

    /**
     * Creates the node for an already validated URI.
     *
     * @param uri the validated uri
     * @return a file node for this URI
     */
    abstract protected FileNode createNode(Uri uri);

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Lets checked exceptions pass through methods that do not declare them.
        throw (T) thrown;
    }
}
