/*
 * Sorts files into panel categories by MIME type. The enum lists the categories, and the static
 * sets hold the MIME patterns for each one. getCategory tests folders, pictures, music, videos and
 * documents in that order, so the first set that a type matches decides the category, and a type
 * that matches none of them is OTHER. The button sets are the same set objects as the category
 * sets.
 */
package com.bramerel.filebrowser.filemanagers.gui;

import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.google.common.collect.ImmutableSet;

import unnamed.MimeType;

/**
 * The kind of content a panel shows, with the MIME types that make up each kind. The filter
 * dialog's buttons one to four stand for pictures, music, videos and documents.
 */
public enum PanelCategory {
    DIRECTORY, RECENTS, PICTURES, MUSIC, VIDEOS, DOCUMENTS, OTHER;

    public static final ImmutableSet<MimeType> PICTURE_MIME_TYPES = ImmutableSet.of(MimeType.parse("image/*"));

    public static final ImmutableSet<MimeType> MUSIC_MIME_TYPES = ImmutableSet.of(MimeType.parse("audio/*"));

    public static final ImmutableSet<MimeType> VIDEO_MIME_TYPES = ImmutableSet.of(MimeType.parse("video/*"));

    public static final ImmutableSet<MimeType> DOCUMENT_MIME_TYPES = ImmutableSet.of(
            MimeType.parse("text/*"),
            MimeType.parse("application/pdf"),
            MimeType.parse("application/rtf"),
            MimeType.parse("application/msword"),
            MimeType.parse("application/vnd.ms-excel"),
            MimeType.parse("application/vnd.ms-powerpoint"),
            MimeType.parse("application/vnd.openxmlformats-officedocument.wordprocessingml.document"),
            MimeType.parse("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"),
            MimeType.parse("application/vnd.openxmlformats-officedocument.presentationml.presentation"),
            MimeType.parse("application/vnd.oasis.opendocument.text"),
            MimeType.parse("application/vnd.oasis.opendocument.spreadsheet"),
            MimeType.parse("application/vnd.oasis.opendocument.presentation"));

    /** Apps and archives, which belong to none of the four buttons. */
    public static final ImmutableSet<MimeType> OTHER_TYPES = ImmutableSet.of(
            MimeType.APK,
            MimeType.COMPRESS,
            MimeType.parse("application/x-rar-compressed"),
            MimeType.parse("application/x-7z-compressed"),
            MimeType.parse("application/x-tar"),
            MimeType.parse("application/gzip"));

    /**
     * Plain references, not copies, so the filter buttons and getCategory always use the same
     * patterns.
     */
    public static final ImmutableSet<MimeType> BUTTON_ONE_TYPES = PICTURE_MIME_TYPES;
    public static final ImmutableSet<MimeType> BUTTON_TWO_TYPES = MUSIC_MIME_TYPES;
    public static final ImmutableSet<MimeType> BUTTON_THREE_TYPES = VIDEO_MIME_TYPES;
    public static final ImmutableSet<MimeType> BUTTON_FOUR_TYPES = DOCUMENT_MIME_TYPES;

    /** Recents list files only. */
    public static final ImmutableSet<MimeType> RECENTS_MIME_EXCLUDES = ImmutableSet.of(MimeType.DIRECTORY);

    /** The category of a file by its MIME type; folders are DIRECTORY. */
    public static PanelCategory getCategory(FileInfo info) {
        // The folder flag is checked before any pattern, so an entry with isDir set is DIRECTORY
        // whatever its mimetype says.
        if (info.isDir || MimeType.DIRECTORY.equals(info.mimetype)) {
            return DIRECTORY;
        } else if (matchesAny(PICTURE_MIME_TYPES, info.mimetype)) {
            return PICTURES;
        } else if (matchesAny(MUSIC_MIME_TYPES, info.mimetype)) {
            return MUSIC;
        } else if (matchesAny(VIDEO_MIME_TYPES, info.mimetype)) {
            return VIDEOS;
        } else if (matchesAny(DOCUMENT_MIME_TYPES, info.mimetype)) {
            return DOCUMENTS;
        }
        return OTHER;
    }

    /**
     * Asks each pattern whether it matches mime and stops at the first that does; an empty set
     * gives false.
     */
    private static boolean matchesAny(ImmutableSet<MimeType> patterns, MimeType mime) {
        for (MimeType pattern : patterns) {
            if (pattern.matches(mime)) {
                return true;
            }
        }
        return false;
    }
}
