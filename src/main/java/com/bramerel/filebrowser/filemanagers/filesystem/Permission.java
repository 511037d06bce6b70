package com.bramerel.filebrowser.filemanagers.filesystem;

import com.google.common.collect.ImmutableSet;

/**
 * Read, write and execute rights. EMPTY is a shared immutable set holding none of them.
 */
public enum Permission {
    /**
     * Indicates one is able to read the subject
     */
    READ,

    /**
     * Indicates one is able to write to the subject
     */
    WRITE,

    /**
     * Indicates one is able to execute the subject
     */
    EXECUTE;

    /**
     * The empty set of permissions
     */
    public static final ImmutableSet<Permission> EMPTY = ImmutableSet.of();
}
