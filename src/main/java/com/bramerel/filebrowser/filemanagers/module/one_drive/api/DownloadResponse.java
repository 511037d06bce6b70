package com.bramerel.filebrowser.filemanagers.module.one_drive.api;

import java.io.InputStream;

/**
 * The content of a download. The caller owns the stream and must close it.
 */
public class DownloadResponse {
    public final InputStream inputStream;

    public DownloadResponse(InputStream inputStream) {
        this.inputStream = inputStream;
    }
}
