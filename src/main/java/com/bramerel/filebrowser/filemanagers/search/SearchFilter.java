/*
 * Stores search criteria as typed extras under fixed keys through the SearchConfig base, and tests
 * FileInfo values against them. Setters write string lists or [min, max] long pairs, and getters
 * read them back, parsing MIME strings into MimeType on every call. check walks the criteria in a
 * fixed order, skips any that are empty, and rejects the file at the first one it fails, so an
 * empty filter accepts every file. Subclasses supply the per-Uri recursion rule, and the
 * no-argument isRecursive is its stored fallback.
 */
package com.bramerel.filebrowser.filemanagers.search;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;

import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.util.ArrayUtils;
import com.bramerel.filebrowser.filemanagers.util.StringHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

import unnamed.Logs;
import unnamed.MimeType;
import unnamed.SearchConfig;

@SuppressLint("DefaultLocale")
public abstract class SearchFilter extends SearchConfig implements SearchCriteria{

    public SearchFilter() { }

    public SearchFilter(Bundle extras) {
        super(extras);
    }

    /** {@inheritDoc} */
    @Override
    public ArrayList<String> getNameInclude() {
        // Patterns are matched against FileInfo.name by StringHelper.matches, honoring
        // isCaseInsensitive.
        return getStringArrayListExtra("name_include_ALS");
    }

    /** {@inheritDoc} */
    @Override
    public ArrayList<String> getNameExclude() {
        return getStringArrayListExtra("name_exclude_ALS");
    }

    /** {@inheritDoc} */
    @Override
    public ArrayList<MimeType> getMimeInclude() {
        // MIME types are stored as their string forms and parsed back here, so each call builds a
        // new list.
        ArrayList<String> extra = getStringArrayListExtra("mime_include_ALS");
        ArrayList<MimeType> mimes = new ArrayList<>(extra.size());
        for (String value: extra) {
            mimes.add(MimeType.parse(value));
        }
        return mimes;
    }

    /** {@inheritDoc} */
    @Override
    public ArrayList<MimeType> getMimeExclude() {
        ArrayList<String> extra = getStringArrayListExtra("mime_exclude_ALS");
        ArrayList<MimeType> mimes = new ArrayList<>(extra.size());
        for (String value: extra) {
            mimes.add(MimeType.parse(value));
        }
        return mimes;
    }

    /** {@inheritDoc} */
    @Override
    public ArrayList<String> getDirInclude() {
        return getStringArrayListExtra("dir_include_ALS");
    }

    /** {@inheritDoc} */
    @Override
    public ArrayList<String> getDirExclude() {
        return getStringArrayListExtra("dir_exclude_ALS");
    }

    /** {@inheritDoc} */
	@Override
    public long[] getSizeInclude() {
        // The array under size_include_min_AL holds both bounds as {min, max}; isSizeIncluded
        // reads it as consecutive inclusive pairs.
        return getLongArrayExtra("size_include_min_AL");
    }

    public long[] getSizeExclude() {
        // check reads this as inclusive pairs and rejects a file whose size falls inside any of
        // them.
        return getLongArrayExtra("size_exclude_max_AL");
    }

    /** {@inheritDoc} */
    @Override
    public long[] getDateInclude() {
        return getLongArrayExtra("date_include_min_AL");
    }

    public long[] getDateExclude() {
        // Compared with FileInfo.lastModified, in whatever units setDateExclude was given.
        return getLongArrayExtra("date_exclude_max_AL");
    }

    /** {@inheritDoc} */
    @Override
    public ArrayList<String> getSchemeInclude() {
        return emptyList(getStringArrayListExtra("scheme_include_ALS"));
    }

    public boolean isRecursive() {
        // Defaults to false when never set; TargetedSearch.isRecursive(Uri) falls back to this
        // when the Uri has no recursive query parameter.
        return getBooleanExtra("recursive_B", false);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isCaseInsensitive() {
        return getBooleanExtra("case_insensitive_B", false);
    }

    /** {@inheritDoc} */
    @Override
    public int getLimit() {
        // Defaults to 0 when no limit has been stored.
        return getIntExtra("limit_I", 0);
    }

    public void setNameInclude(ArrayList<String> nameTests) {
        putStringArrayListExtra("name_include_ALS", nameTests);
    }

    /**
     * Replaces any stored include patterns with this single pattern.
     */
    public void setNameInclude(String nameTest) {
        ArrayList<String> nts = new ArrayList<String>();
        nts.add(nameTest);
        setNameInclude(nts);
    }

    public void setNameExclude(ArrayList<String> nameTests) {
        putStringArrayListExtra("name_exclude_ALS", nameTests);
    }

    /**
     * Replaces the stored include list with just this type; the ArrayList and Set overloads do the
     * same with their whole contents.
     */
    public void setMimeInclude(MimeType mime) {
        ArrayList<String> mts = new ArrayList<String>();
        mts.add(mime.toString());
        putStringArrayListExtra("mime_include_ALS", mts);
    }

    /**
     * Unlike the single-type include setter, this one delegates to the ArrayList overload to build
     * the stored strings.
     */
    public void setMimeExclude(MimeType mime) {
        ArrayList<MimeType> mts = new ArrayList<MimeType>();
        mts.add(mime);
        setMimeExclude(mts);
    }

    public void setMimeInclude(ArrayList<MimeType> mimeTests) {
        ArrayList<String> extra = new ArrayList<>(mimeTests.size());
        for (MimeType mime: mimeTests) {
            extra.add(mime.toString());
        }
        putStringArrayListExtra("mime_include_ALS", extra);
    }

    public void setMimeExclude(ArrayList<MimeType> mimeTests) {
        ArrayList<String> extra = new ArrayList<>(mimeTests.size());
        for (MimeType mime: mimeTests) {
            extra.add(mime.toString());
        }
        putStringArrayListExtra("mime_exclude_ALS", extra);
    }

    public void setDirInclude(ArrayList<String> dirTests) {
        putStringArrayListExtra("dir_include_ALS", dirTests);
    }

    public void setDirExclude(ArrayList<String> dirTests) {
        putStringArrayListExtra("dir_exclude_ALS", dirTests);
    }

    /**
     * Each range setter overwrites its key with one inclusive pair, so calling it twice keeps only
     * the second range.
     */
    public void setSizeInclude(long minSize, long maxSize) {
        putExtra("size_include_min_AL", new long[] { minSize, maxSize });
    }

    public void setSizeExclude(long minSize, long maxSize) {
        putExtra("size_exclude_max_AL", new long[] { minSize, maxSize });
    }

    public void setDateInclude(long minDate, long maxDate) {
        putExtra("date_include_min_AL", new long[] { minDate, maxDate });
    }

    public void setDateExclude(long minDate, long maxDate) {
        putExtra("date_exclude_max_AL", new long[] { minDate, maxDate });
    }

	public void addSchemeInclude(String scheme) {
		getSchemeInclude().add(scheme);
	}

    public void setSchemeInclude(ArrayList<String> schemes) {
        putStringArrayListExtra("scheme_include_ALS", schemes);
    }

    public void setRecursive(boolean recursive) {
        putExtra("recursive_B", recursive);
    }

    public void setCaseInsensitive(boolean insensitive) {
        putExtra("case_insensitive_B", insensitive);
    }

    public void setLimit(int limit) {
        putExtra("limit_I", limit);
    }

    /**
     * Sums the hash of every criterion, with each flag adding 0 when set and 1 when clear; arrays
     * hash by content through Arrays.hashCode. TargetedSearch.getToken adds this to the targets'
     * hash for searches with more than one target.
     */
    public int getFileInfoHash() {
        return (isCaseInsensitive() ? 0 : 1) +
               (isRecursive() ? 0 : 1) +
               getNameInclude().hashCode() +
               getNameExclude().hashCode() +
               getMimeInclude().hashCode() +
               getMimeExclude().hashCode() +
               Arrays.hashCode(getSizeInclude()) +
               Arrays.hashCode(getSizeExclude()) +
               Arrays.hashCode(getDateInclude()) +
               Arrays.hashCode(getDateExclude()) +
               getSchemeInclude().hashCode() +
               getDirInclude().hashCode() +
               getDirExclude().hashCode();
    }

    /**
     * The Set overloads store the MIME strings in the set's iteration order.
     */
    public void setMimeExclude(Set<MimeType> mimes) {
		ArrayList<String> extra = new ArrayList<>(mimes.size());
		for (MimeType mime: mimes) {
			extra.add(mime.toString());
		}
		putStringArrayListExtra("mime_exclude_ALS", extra);
	}

	public void setMimeInclude(Set<MimeType> mimes) {
		ArrayList<String> extra = new ArrayList<>(mimes.size());
		for (MimeType mime: mimes) {
			extra.add(mime.toString());
		}
		putStringArrayListExtra("mime_include_ALS", extra);
	}

	/** {@inheritDoc} */
    @Override
    public boolean check(FileInfo file) {
        if (!getNameInclude().isEmpty()) {
            if (!isNameIncluded(file)) {
                return false;
            }
        }
        if (!getNameExclude().isEmpty()) {
            if (!isNameExcluded(file)) {
                return false;
            }
        }

        if (!getMimeInclude().isEmpty()) {
            if (!isMimeIncluded(file)) {
                return false;
            }
        }
        if (!getMimeExclude().isEmpty()) {
            if (!isMimeExcluded(file)) {
                return false;
            }
        }

        if (!getDirInclude().isEmpty()) {
            if (!isDirIncluded(file)) {
                return false;
            }
        }
        if (!getDirExclude().isEmpty()) {
            if (!isDirExcluded(file)) {
                return false;
            }
        }

        // A file passes when it falls inside any one of the stored include ranges and outside
        // every stored exclude range.
        if (!ArrayUtils.isEmpty(getSizeInclude())) {
            if (!isSizeIncluded(file)) {
                return false;
            }
        }
        long[] sizeExclude = getSizeExclude();
        if (!ArrayUtils.isEmpty(sizeExclude)) {
            // Stepping by two while i + 1 stays in range ignores a trailing unpaired value; for
            // example, {10, 20} rejects sizes 10 through 20 inclusive.
            for (int i = 0; i + 1 < sizeExclude.length; i += 2) {
                if (sizeExclude[i] <= file.size && sizeExclude[i + 1] >= file.size) {
                    return false;
                }
            }
        }

        if (!ArrayUtils.isEmpty(getDateInclude())) {
            if (!isDateIncluded(file)) {
                return false;
            }
        }
        long[] dateExclude = getDateExclude();
        if (!ArrayUtils.isEmpty(dateExclude)) {
            for (int i = 0; i + 1 < dateExclude.length; i += 2) {
                if (dateExclude[i] <= file.lastModified && dateExclude[i + 1] >= file.lastModified) {
                    return false;
                }
            }
        }

        // Tested last; a file passes only if its Uri's scheme equals one listed scheme exactly.
        if (!getSchemeInclude().isEmpty()) {
            if (!isSchemeIncluded(file)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true at the first pattern that matches the file name, and false if none does.
     */
    boolean isNameIncluded(FileInfo file) {
        String filename = file.name;
        boolean caseInsensitive = isCaseInsensitive();
        for (String pattern: getNameInclude()) {
            if (StringHelper.matches(filename, pattern, caseInsensitive)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false as soon as an exclude pattern matches, so true means the name escaped every
     * pattern, which is what check requires.
     */
    boolean isNameExcluded(FileInfo file) {
        String filename = file.name;
        boolean caseInsensitive = isCaseInsensitive();
        for (String pattern: getNameExclude()) {
            if (StringHelper.matches(filename, pattern, caseInsensitive)) {
                return false;
            }
        }
        return true;
    }

    boolean isMimeIncluded(FileInfo file) {
        for (MimeType mime: getMimeInclude()) {
            if (mime.matches(file.mimetype)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Follows the same sense as isNameExcluded: true means no excluded type matches file.mimetype.
     */
    boolean isMimeExcluded(FileInfo file) {
        for (MimeType mime: getMimeExclude()) {
            if (mime.matches(file.mimetype)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Matches the path of the file's parent Uri, not the file's own path, against the patterns; a
     * file under /sdcard/DCIM is tested with /sdcard/DCIM.
     */
    boolean isDirIncluded(FileInfo file) {
        Uri u = file.getParent();
        boolean caseInsensitive = isCaseInsensitive();
        String name = u.getPath();
        for (String pattern: getDirInclude()) {
            if (StringHelper.matches(name, pattern, caseInsensitive)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when the parent path matches no exclude pattern.
     */
    boolean isDirExcluded(FileInfo file) {
        Uri u = file.getParent();
        boolean caseInsensitive = isCaseInsensitive();
        String name = u.getPath();
        for (String pattern: getDirExclude()) {
            if (StringHelper.matches(name, pattern, caseInsensitive)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Scans {min, max} pairs inclusively and returns true at the first pair that contains
     * file.size. With {0, 100, 500}, size 50 matches the first pair, but size 600 reads past the
     * end, the exception is caught, and the result is false.
     */
    boolean isSizeIncluded(FileInfo file) {
        long[] pairs = getSizeInclude();
        if (ArrayUtils.isEmpty(pairs)) {
            return true;
        }
        try {
          for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i] <= file.size && pairs[i + 1] >= file.size) {
              return true;
            }
          }
        } catch (ArrayIndexOutOfBoundsException e) {
            Logs.verbose(this, "size_include_min_AL missing matching parameter");
            return false;
        }

        return false;
    }

    /**
     * Works like isSizeIncluded on file.lastModified, but has no empty check of its own, so it
     * relies on check calling it only when date pairs exist.
     */
    boolean isDateIncluded(FileInfo file) {
        long[] pairs = getDateInclude();
        try {
          for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i] <= file.lastModified && pairs[i + 1] >= file.lastModified) {
              return true;
            }
          }
        } catch (ArrayIndexOutOfBoundsException e) {
            Logs.verbose(this, "size_include_min_AL missing matching parameter");
            return false;
        }

        return false;
    }

    /**
     * Compares with String.equals, so the test is case-sensitive and a Uri with no scheme never
     * matches.
     */
    boolean isSchemeIncluded(FileInfo file) {
        Uri u = file.uri();
        String scheme = u.getScheme();
        ArrayList<String> schemes = getSchemeInclude();
        for (String s: schemes) {
            if (s.equals(scheme)) {
                return true;
            }
        }
        return false;
    }
}
