/*
 * Maps a file's mime type or a location's uri scheme to an IconType, and draws that type's
 * drawable into a square bitmap at one of three sizes. getIconType picks the type, and getIcon
 * turns it into a BitmapDrawable whose pixel size comes from DimensionUtils.
 */
package com.bramerel.filebrowser.filemanagers.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.bramerel.filebrowser.filemanagers.R;

import unnamed.MimeType;

/**
 * Icons for file types and locations.
 */
public final class FileIcons {

    /** An icon and the drawable that shows it. */
    public enum IconType {
        /**
         * Several constants share one drawable (DIR and MY_FILES both show ic_folder), so an equal
         * resourceId does not mean an equal constant.
         */
        DIR(R.drawable.ic_folder),
        FILE(R.drawable.ic_file),
        DOC(R.drawable.ic_document),
        IMAGE(R.drawable.ic_image),
        AUDIO(R.drawable.ic_audio),
        VIDEO(R.drawable.ic_video),
        APK(R.drawable.ic_robot_grey),
        ZIP(R.drawable.ic_compress),
        SEARCH(R.drawable.ic_search),
        MY_FILES(R.drawable.ic_folder),
        MY_PICTURE(R.drawable.ic_image),
        MY_MUSIC(R.drawable.ic_audio),
        MY_VIDEOS(R.drawable.ic_video),
        MY_DOCUMENTS(R.drawable.ic_document),
        PHONE(R.drawable.ic_storage_black_24dp),
        SDCARD(R.drawable.ic_sd_card),
        USB(R.drawable.ic_usb),
        NETWORK(R.drawable.ic_network),
        LOCAL_NETORK(R.drawable.ic_network),
        FTP(R.drawable.ic_ftp),
        SFTP(R.drawable.ic_sftp_grey),
        DRIVE(R.drawable.ic1_drive),
        DROPBOX(R.drawable.ic1_dropbox),
        ONEDRIVE(R.drawable.ic_onedrive),
        BOX(R.drawable.ic_box),
        FACEBOOK(R.drawable.ic1_facebook),
        IC_DRIVE(R.drawable.ic1_drive),
        IC_DROPBOX(R.drawable.ic1_dropbox),
        IC_ONE_DRIVE(R.drawable.ic_onedrive),
        IC_BOX(R.drawable.ic_box),
        IC_FACEBOOK(R.drawable.ic1_facebook),
        IC_HOME_APPS(R.drawable.ic_apps),
        IC_HOME_DOWNLOAD(R.drawable.ic_download),
        IC_HOME_IMAGES(R.drawable.ic_image),
        IC_HOME_MUSIC(R.drawable.ic_audio),
        IC_HOME_VIDEO(R.drawable.ic_video),
        IC_HOME_DOCS(R.drawable.ic_document);

        public final int resourceId;

        IconType(int resourceId) {
            this.resourceId = resourceId;
        }
    }

    /** Icon edge lengths in dp. */
    public enum IconSize {
        /**
         * Edge lengths are in dp; getIcon converts them to pixels for the current display, rounded
         * to the nearest pixel.
         */
        SMALL(24), MEDIUM(48), LARGE(72);

        public final int dp;

        IconSize(int dp) {
            this.dp = dp;
        }
    }

    private FileIcons() {
        throw new UnsupportedOperationException();
    }

    public static IconType getIconType(MimeType mime) {
        // Checks run top to bottom and the first match wins, so a type accepted by two checks gets
        // the earlier icon. Null and anything unmatched get FILE.
        if (mime == null) {
            return IconType.FILE;
        } else if (mime.isDirectory()) {
            return IconType.DIR;
        } else if (MimeType.isAPK(mime)) {
            return IconType.APK;
        } else if (MimeType.isImage(mime)) {
            return IconType.IMAGE;
        } else if (MimeType.isVideo(mime)) {
            return IconType.VIDEO;
        } else if ("audio".equals(mime.type)) {
            return IconType.AUDIO;
        } else if (PanelCategory.OTHER_TYPES.contains(mime)) {
            return IconType.ZIP;
        }
        for (MimeType doc : PanelCategory.DOCUMENT_MIME_TYPES) {
            if (doc.matches(mime)) {
                return IconType.DOC;
            }
        }
        return IconType.FILE;
    }

    /** The location icon for a Uri scheme; unknown schemes get the folder icon. */
    public static IconType forScheme(String scheme) {
        // Needed because a switch on a null String throws NullPointerException.
        if (scheme == null) {
            return IconType.DIR;
        }
        // Example: "smb" gives NETWORK, while a scheme that is not listed, such as "content",
        // falls through to DIR.
        switch (scheme) {
            case "file":
                return IconType.PHONE;
            case "smb":
                return IconType.NETWORK;
            case "ftp":
                return IconType.FTP;
            case "sftp":
                return IconType.SFTP;
            case "googledrive":
                return IconType.DRIVE;
            case "dropbox":
                return IconType.DROPBOX;
            case "onedrive":
                return IconType.ONEDRIVE;
            case "box":
                return IconType.BOX;
            case "facebook":
                return IconType.FACEBOOK;
            default:
                return IconType.DIR;
        }
    }

    public static BitmapDrawable getIcon(Context context, MimeType mime) {
        return getIcon(context, mime, IconSize.MEDIUM);
    }

    /** The icon of the type drawn into a square bitmap of the given size. */
    public static BitmapDrawable getIcon(Context context, MimeType mime, IconSize size) {
        final Drawable drawable = ContextCompat.getDrawable(context, getIconType(mime).resourceId);
        // Example: MEDIUM (48 dp) at density 2.0 gives a 96 by 96 ARGB_8888 bitmap of 4 bytes per
        // pixel, 36864 bytes.
        final int px = DimensionUtils.dpToPx(context.getResources(), size.dp);
        final Bitmap bitmap = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888);
        // A new bitmap starts fully transparent, so a null drawable yields a blank icon. setBounds
        // is required because a drawable paints only inside its bounds.
        if (drawable != null) {
            drawable.setBounds(0, 0, px, px);
            drawable.draw(new Canvas(bitmap));
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
