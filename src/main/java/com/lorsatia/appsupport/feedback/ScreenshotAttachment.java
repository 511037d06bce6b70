/*
 * Holds one attachment: its content URI, display name, MIME type and raw bytes. The constructor
 * rejects null for all four fields. equals and hashCode use all four fields and compare the bytes
 * by content, so two instances read from the same file into separate arrays are equal.
 * FeedbackViewModel.removeScreenshot depends on this through indexOf and remove. toString prints
 * every byte, so a large image gives a very long string.
 */
package com.lorsatia.appsupport.feedback;

import android.net.Uri;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class ScreenshotAttachment {

    public ScreenshotAttachment(Uri contentUri, String filename, String mimeType, byte[] data) {
        Intrinsics.checkNotNullParameter(contentUri, "contentUri");
        Intrinsics.checkNotNullParameter(filename, "filename");
        Intrinsics.checkNotNullParameter(mimeType, "mimeType");
        Intrinsics.checkNotNullParameter(data, "data");

        this.contentUri = contentUri;
        this.filename = filename;
        this.mimeType = mimeType;
        this.data = data;
    }

    private final Uri contentUri;

    private final byte[] data;


    private final String filename;


    private final String mimeType;

    public final Uri getContentUri() {
        return contentUri;
    }

    public final byte[] getData() {
        return data;
    }

    public final String getFilename() {
        return filename;
    }

    public final String getMimeType() {
        return mimeType;
    }

    /**
     * Checks identity first. Otherwise, equality needs another ScreenshotAttachment whose four
     * fields all match, with the bytes compared element by element.
     */
    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ScreenshotAttachment) {
                ScreenshotAttachment attachment = (ScreenshotAttachment) other;
                if (Intrinsics.areEqual(contentUri, attachment.contentUri) && Intrinsics.areEqual((Object) filename, (Object) attachment.filename) && Intrinsics.areEqual((Object) mimeType, (Object) attachment.mimeType) && Arrays.equals(data, attachment.data)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        Uri uri = contentUri;
        int result = (uri != null ? uri.hashCode() : 0) * 31;
        String text = filename;
        result = (result + (text != null ? text.hashCode() : 0)) * 31;
        text = mimeType;
        byte[] bytes = data;
        return (result + (text != null ? text.hashCode() : 0)) * 31 + (bytes != null ? Arrays.hashCode(bytes) : 0);
    }

    @Override
    public String toString() {
        return "ZendeskAttachment(contentUri=" + contentUri + ", filename=" + filename + ", mimeType=" + mimeType + ", data=" + Arrays.toString(data) + ")";
    }
}
