package com.bramerel.filebrowser.filemanagers.filesystem;

import java.util.List;

/**
 * Serves as a callback to pass search results back to a client that initiated the search.
 */
public interface SearchCallback {
    /**
     * Return the results from a search request back to the client.
     * @param results The file references returned from the search
     */
    void onResults(List<FileInfo> results);
}
