/*
 * Empty interface: it declares no methods or constants.
 */
package com.bramerel.filebrowser.filemanagers.tools.app_manager;

public interface AppManagerListener {

}
