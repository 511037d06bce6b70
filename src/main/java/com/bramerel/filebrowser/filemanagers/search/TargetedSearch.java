package com.bramerel.filebrowser.filemanagers.search;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bramerel.filebrowser.filemanagers.json.JsonException;
import com.bramerel.filebrowser.filemanagers.json.JsonMapper;
import com.bramerel.filebrowser.filemanagers.json.JsonObject;
import com.bramerel.filebrowser.filemanagers.json.UriSet;

import java.util.ArrayList;
import java.util.List;

import unnamed.Logs;

/**
 * A SearchFilter with a set of target Uris. The targets are packed into the extras as a string
 * list under "targets".
 */
public class TargetedSearch extends SearchFilter implements TargetHolder {

    public final static String URI_PARAM_RECURSIVE = "recursive";

	public TargetedSearch() {
        super();
	}

	/** The targets to perform the search on. */
	public UriSet targets = new UriSet();
    public static final String EXTRA_JSON_TARGETS = "json_targets";

	public Uri getSingleTarget() {
		return getUri();
	}

	public JsonObject getTargetsAsJSON() {
		return JsonMapper.toJson(targets);
	}

	/**
	 * A single-target token uses only the targets' hash. Several targets add the filter hash, so
	 * equal criteria over equal targets give equal tokens.
	 */
	public String getToken() {
		int tHash = getTargets().hashCode();
		if (isSingleTarget()) {
			return String.valueOf(tHash);
		} else {
			return String.valueOf(getFileInfoHash()+tHash);
		}
	}

	/**
     * Get the first search target Uri.
     * @return the first search target Uri, or null if there is none
     */ 
	public Uri getUri() {
		// Which target is first follows the set's iteration order.
		if (targets.size() > 0) {
			return (Uri)(targets.toArray())[0];
		} else {
			Logs.error(this, "getUri no targets found");
			return null;
		}
	}

    /**
     * Get the search target Uris.
     * @return the search target Uris
     */ 
	@Override
	public UriSet getTargets() {
		return targets;
	}

    /**
     * Add a search target Uri.
     * @param target the target to add
     */ 
	public void addTarget(Uri target) {
		targets.add(target);
	}

    /**
     * Adds a set of search target Uris.
     * @param uris the search targets to add
     */ 
	public void addTargets(UriSet uris) {
		targets.addAll(uris);
	}

    public void addTargets(List<Uri> uris) {
        targets.addAll(uris);
    }

    /**
     * Add a search target Uri.
     * @param target the target to add
     */ 
    public void addTarget(String target) {
        targets.add(Uri.parse(target));
    }

    /**
     * Clears any search target Uris.
     */
    public void clearTargets() {
        targets.clear();
    }

	/**
     * Check to see if target is found in search targets.
     * @param target to check for
     * @return true if the target is in search targets
     */ 
	public boolean hasTarget(Uri target) {
		return targets.contains(target);

	}

	public void setTargets(UriSet ts) {
		targets.clear();
		targets.addAll(ts);
	}

    public void setTargets(List<Uri> ts) {
        targets.clear();
        targets.addAll(ts);
    }

    /**
     * A null list clears the targets. Otherwise the parsed Uris are added to the current set.
     */
    public void setTargets(ArrayList<String> ts) {
        if (ts == null) {
            targets.clear();
            return;
        }
        for (String t:ts) {
            targets.add(Uri.parse(t));
        }
    }

    public void setTargetsFromJSON(String json) throws JsonException {
		// Replaces the set object itself, not just its contents.
		targets = (UriSet) JsonMapper.fromJson(json);
	}

    public static Uri addRecurisveParam(Uri uri, boolean recursive) {
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter(URI_PARAM_RECURSIVE, recursive?"true":"false");
        return builder.build();
    }

    /** {@inheritDoc} */
    @Override
    public boolean isRecursive(Uri uri) {
        if (uri==null) {
            return isRecursive();
        }
        String recursive = uri.getQueryParameter(URI_PARAM_RECURSIVE);
        if (recursive == null) {
            return isRecursive();
        } else {
            return Boolean.valueOf(recursive);
        }
    }

    /** {@inheritDoc} */
	@Override
    public boolean equals(Object obj) {
    	if (!(obj instanceof TargetedSearch)) return false;
    	return obj.hashCode() == this.hashCode();
    }

    /** {@inheritDoc} */
	@Override
	public int hashCode() {
		int i = this.toString().hashCode();
		 Logs.verbose(TargetedSearch.class, "hashCode mine:", i);
		return i;
		
	}

	public boolean isSingleTarget() {
		return targets!=null && targets.size() == 1;
	}

	public boolean isMultiLocationSearch() {
        Logs.verbose(this, "isMultiLocaitonSearch");
		UriSet targets = getTargets();
        Logs.verbose(this, "isMultiLocaitonSearch targets:", targets.size());
        // Same scheme comparison as Search.isMultiLocationSearch, with logging added.
        if (targets!=null && targets.size() > 1) {
			String schemeP = null;
			for (Uri u: targets) {
				if (schemeP != null) {
                    Logs.verbose(this, "isMultiLocaitonSearch scheme:", schemeP);
                    Logs.verbose(this, "isMultiLocaitonSearch vs Scheme:", u.getScheme());
					if (!schemeP.equals(u.getScheme())) {
                        Logs.verbose(this, "isMultiLocaitonSearch DING DING DING! WINNER!");
						return true;
					}
				} else {
					schemeP = u.getScheme();
				}
			}
		}
        Logs.verbose(this, "isMultiLocaitonSearch NOPE YOU LOOSE");
        return false;
	}

    /** {@inheritDoc} */
	@Override
	public void onPackExtras() {
		// Targets go in after the superclass extras, under the key the Bundle constructor reads
		// back.
		super.onPackExtras();
        putStringArrayListExtra("targets", getTargets().asList());
	}
	
    /**
     * Construct a search from the given extras.
     * @param extras the search parameters
     */
    public TargetedSearch(Bundle extras) {
        super(extras);
        // Targets come from the "targets" list, and a null list leaves none.
        ArrayList<String> targetsAL = getStringArrayListExtra("targets");
        setTargets(targetsAL);
    }

    @Override
    public Intent toIntent() {
        Intent i = super.toIntent();

        // Only a single target sets the Intent's data and type; with several targets the data
        // stays unset.
        if (isSingleTarget()) {
            i.setDataAndType(getSingleTarget(), getType());
        }

        return i;
    }

}
