package com.bramerel.filebrowser.filemanagers.module.box.filesystem;

import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpMediaType;

/**
 * A multipart/form-data body, as the Box upload endpoint reads it: each part names its form field
 * and, for file parts, the file name.
 */
public class MultipartContent extends com.google.api.client.http.MultipartContent {

    public MultipartContent() {
        setMediaType(new HttpMediaType("multipart/form-data").setParameter("boundary", getBoundary()));
    }

    /** Adds the part with its Content-Disposition header. */
    public MultipartContent addPart(Part part) {
        StringBuilder disposition = new StringBuilder("form-data; name=\"").append(part.name).append('"');
        if (part.filename != null) {
            disposition.append("; filename=\"").append(part.filename.replace("\"", "%22")).append('"');
        }
        HttpHeaders headers = new HttpHeaders().set("Content-Disposition", disposition.toString());
        addPart(new com.google.api.client.http.MultipartContent.Part(headers, part.content));
        return this;
    }

    /** One form field: its name, the file name of a file field, and its content. */
    public static class Part {
        private HttpContent content;
        private String name;
        private String filename;

        public Part setContent(HttpContent content) {
            this.content = content;
            return this;
        }

        public Part setName(String name) {
            this.name = name;
            return this;
        }

        public Part setFilename(String filename) {
            this.filename = filename;
            return this;
        }
    }
}
