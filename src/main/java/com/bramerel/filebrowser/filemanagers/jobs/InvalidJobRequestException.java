package com.bramerel.filebrowser.filemanagers.jobs;

/**
 * Thrown by a job that was given a request of another type than its own.
 */
public class InvalidJobRequestException extends JobException {

    public InvalidJobRequestException() {
        super("Invalid job request");
    }
}
