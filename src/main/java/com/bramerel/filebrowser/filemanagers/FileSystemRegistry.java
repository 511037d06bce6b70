package com.bramerel.filebrowser.filemanagers;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.bramerel.filebrowser.filemanagers.filesystem.FileSystem;
import com.bramerel.filebrowser.filemanagers.module.dropbox.DropboxModule;

import java.util.HashMap;
import java.util.Map;

import unnamed.FacebookPlugin;
import unnamed.FileManagerPlugin;
import unnamed.GoogleDrivePlugin;
import unnamed.PluginBase;

/**
 * The plugins of the app, and the file system classes that they register by uri scheme.
 */
public final class FileSystemRegistry {

    private static final ImmutableList<PluginBase> PLUGINS = ImmutableList.<PluginBase>of(new FileManagerPlugin(),
            new DropboxModule(), new GoogleDrivePlugin(), new FacebookPlugin());

    private FileSystemRegistry() {
    }

    public static ImmutableList<PluginBase> getPlugins() {
        return PLUGINS;
    }

    /**
     * The file system class of every scheme; a later plugin replaces an earlier one's scheme.
     */
    public static ImmutableMap<String, Class<? extends FileSystem>> getFileSystemClasses() {
        Map<String, Class<? extends FileSystem>> classes = new HashMap<>();
        for (PluginBase plugin : PLUGINS) {
            classes.putAll(plugin.getFileSystems());
        }
        return ImmutableMap.copyOf(classes);
    }
}
