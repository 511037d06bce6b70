/*
 * Gives access to the set of Uris that a search is aimed at.
 */
package com.bramerel.filebrowser.filemanagers.search;

import android.net.Uri;

import java.util.HashSet;

public interface TargetHolder {

    HashSet<Uri> getTargets();

}
