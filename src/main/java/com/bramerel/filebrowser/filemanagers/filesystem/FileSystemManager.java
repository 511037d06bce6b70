/*
 * Maps uri schemes to file systems through a Guava LoadingCache built from the registry's
 * scheme-to-class map. Each scheme's file system is created on first request with its no-argument
 * constructor, given this manager, then reused. getNode takes a uri's scheme, gets the file system
 * for it and lets that file system create the node. The constructor needs the application context
 * from ASTRO and stores itself in the static instance.
 */
package com.bramerel.filebrowser.filemanagers.filesystem;

import android.content.Context;
import android.net.Uri;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableMap;
import com.google.common.util.concurrent.UncheckedExecutionException;
import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.FileSystemRegistry;

import java.util.concurrent.ExecutionException;

import unnamed.ByteSources;
import unnamed.Codec;
import unnamed.Logs;
import unnamed.NotSupportedException;
import unnamed.SettingsStore;
import unnamed.UnsupportedUriException;

/**
 * Manages the registered {@link FileSystem}s, keyed by uri scheme.
 */
public final class FileSystemManager {

    /**
     * Assigned by every constructor, so the most recently built manager is the one shared.
     */
    public static FileSystemManager instance;

    private final LoadingCache<String, FileSystem> fileSystemCache;
    public final Codec cache;
    public final FilePathResolver resolver = new FilePathResolver();
    public final SettingsStore settings;

    public FileSystemManager() {
        super();
        final Context context = ASTRO.getContext();
        settings = new SettingsStore(context.getApplicationContext());
        cache = ByteSources.getDefaultCodec();
        fileSystemCache = buildCache(FileSystemRegistry.getFileSystemClasses());
        instance = this;
    }

    public static FileSystemManager getInstance() {
        // Relies on the constructor's side effect of assigning instance.
        if(instance == null) new FileSystemManager();
        return instance;
    }

    final FileSystem getFileSystemForUri(Uri uri) throws NotSupportedException {
        Preconditions.checkNotNull(uri);
        return getFileSystem(uri.getScheme());
    }

    /**
     * Gets a FileNode for a particular URI.
     *
     * @param uri the uri of the node
     **/
    public FileNode getNode(Uri uri) {
        // A null uri or a uri with no scheme is thrown as UnsupportedUriException without a throws
        // clause.
        if (uri == null || uri.getScheme() == null) throw sneakyThrow(new UnsupportedUriException(uri));
        String scheme = uri.getScheme();
        uri.getAuthority();
        FileSystem fileSystem = getFileSystem(scheme);

        if (fileSystem == null) {
            throw sneakyThrow(new NotSupportedException());
        }

        return fileSystem.getNode(uri);
    }

    /**
     * Convenience method to get a {@link FileSystem} instance
     *
     * @param scheme desired {@link FileSystem}
     * @return valid FileSystem instance
     * @throws NotSupportedException if no {@link FileSystem} is
     *                               registered for requested scheme
     */
    public final FileSystem getFileSystem(String scheme) {
        try {
            // Guava wraps loader failures, checked ones in ExecutionException and unchecked ones
            // in UncheckedExecutionException, so the cause is unwrapped below.
            return fileSystemCache.get(Preconditions.checkNotNull(scheme));
        } catch (ExecutionException | UncheckedExecutionException e) {
            Throwable cause = e.getCause();
            Logs.error(this, cause);
            // An unsupported scheme is passed on unchanged
            if (cause instanceof NotSupportedException) {
                // A missing scheme reaches callers as NotSupportedException, which FileSystemFlags
                // catches.
                throw sneakyThrow(cause);
            }
            Logs.error(this, "Exception besides UnsupportedException thrown, propogating exception");
            Logs.verbose(this, "Can't get filesystem for scheme:", scheme);
            // Runtime causes are rethrown unchanged and checked reflection failures are wrapped in
            // a RuntimeException.
            Throwables.propagate(cause);
            // Never reached; it only lets the method compile without a return.
            throw new AssertionError();
        }
    }

    /**
     * Builds the cache filesystem cache
     *
     * @param fileSystemClasses scheme to fs class map
     * @return a <scheme,fs> cache
     */
    final LoadingCache<String, FileSystem> buildCache(ImmutableMap<String, Class<? extends FileSystem>> fileSystemClasses) {
        // No size bound or expiry is set, so each created file system lives as long as this
        // manager.
        return CacheBuilder.newBuilder().build(new FileSystemLoader(fileSystemClasses));
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private final class FileSystemLoader extends CacheLoader<String, FileSystem> {
        final ImmutableMap<String, Class<? extends FileSystem>> classes;

        FileSystemLoader(ImmutableMap<String, Class<? extends FileSystem>> classes) {
            this.classes = classes;
        }

        @Override
        public FileSystem load(String scheme) throws IllegalAccessException, InstantiationException, NotSupportedException {
            Class<? extends FileSystem> fileSystemClass = classes.get(scheme);
            // Guava does not cache failed loads, so an unknown scheme is looked up again on every
            // request.
            if (fileSystemClass == null) {
                Logs.error(this, "Filesystem not found for ", scheme);
                throw new NotSupportedException();
            }
            FileSystem fs = fileSystemClass.newInstance();
            // The manager is set before the instance is cached, so it is in place the first time
            // the file system is used.
            fs.setManager(FileSystemManager.this);
            return fs;
        }
    }
}
