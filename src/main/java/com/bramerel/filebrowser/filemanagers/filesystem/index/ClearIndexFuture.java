/*
 * Runs IndexManager.clearIndex, which drops and recreates the index table, as an AsyncFuture and
 * then reports true.
 */
package com.bramerel.filebrowser.filemanagers.filesystem.index;

import com.bramerel.filebrowser.filemanagers.futures.AsyncFuture;

public class ClearIndexFuture extends AsyncFuture<Boolean> {

    @Override
    protected void computeResult() {
        IndexManager.getInstance().clearIndex();

        setResult(true);
    }
}
