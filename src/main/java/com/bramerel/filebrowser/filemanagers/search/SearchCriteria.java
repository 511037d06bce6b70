package com.bramerel.filebrowser.filemanagers.search;

import android.net.Uri;

import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;

import java.util.List;

import unnamed.Filterable;
import unnamed.MimeType;

/**
 * The criteria a FileInfo must meet to pass the filter. Size and date ranges are flat long arrays
 * of min/max pairs, and isRecursive may differ per target Uri.
 */
public interface SearchCriteria extends Filterable.Filter<FileInfo> {

	/** The include name patterns parameter. */
    public List<String> getNameInclude();

	/** The exclude name patterns parameter. */
	public List<String> getNameExclude();

	/** The include MIME types parameter. */
	public List<MimeType> getMimeInclude();

	/** The exclude MIME types parameter. */
	public List<MimeType> getMimeExclude();

	/** The include directory paths parameter. */
	public List<String> getDirInclude();

	/** The exclude directory paths parameter. */
	public List<String> getDirExclude();

	/** The include size ranges parameter. Ranges are represented as long pairs. */
	public long[] getSizeInclude();

	/** The include last modified date range parameter. Ranges are represented as long pairs. */
	public long[] getDateInclude();

	/** The include URI schemes parameter. */
	public List<String> getSchemeInclude();

	/** Should the search recurse into sub-directories? */
	public boolean isRecursive(Uri uri);
	
	/** Should the search be case insensitive? */
	public boolean isCaseInsensitive();

	/** Gets the limit on number of matches to return. */
	public int getLimit();


}
