package com.bramerel.filebrowser.filemanagers.futures;

/**
 * A piece of work that can be started, started again after a failure, and cancelled.
 */
public interface Future<T> {

    void start();

    void cancel();
}
