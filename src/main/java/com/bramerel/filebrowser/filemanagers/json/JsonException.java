package com.bramerel.filebrowser.filemanagers.json;

/**
 * Thrown when a JSON text cannot be parsed or mapped back to an object.
 */
public class JsonException extends Exception {

    public JsonException(String message) {
        super(message);
    }

    public JsonException(String message, Throwable cause) {
        super(message, cause);
    }
}
