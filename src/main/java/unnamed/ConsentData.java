/*
 * Holds the two consent values, the consent version they were given for and whether they were
 * confirmed. It moves them between two forms: a JSON string through toString and the String
 * constructor, and an Android Parcel through writeToParcel and CREATOR. Both forms carry the same
 * four fields. The parcel writes them in a fixed order, and the private Parcel constructor reads
 * them back in that same order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's consent choices. Each consent is 0 (not asked), 1 (declined) or 2 (granted). toString()
 * is the stored form that the String constructor reads back.
 */
public class ConsentData implements Parcelable {

    private int appConsent;
    private int intelligenceConsent;
    private int version;
    private boolean tracked;

    public ConsentData() {
    }

    /**
     * Reads the stored form; text that does not parse gives a record with nothing asked.
     */
    public ConsentData(String stored) {
        // Only text that is not a JSON object reaches the catch, which leaves every field at its
        // default. Inside a parsed object, optInt and optBoolean give 0 or false for a missing
        // key, so an absent consent reads as not asked.
        try {
            JSONObject json = new JSONObject(stored);
            appConsent = json.optInt("app_consent");
            intelligenceConsent = json.optInt("intelligence_consent");
            version = json.optInt("version");
            tracked = json.optBoolean("tracked");
        } catch (JSONException e) {
            Logs.warn(this, "Unreadable consent record: ", stored);
        }
    }

    /**
     * Must read in exactly the order writeToParcel writes: app consent, intelligence consent,
     * version, then tracked as 1 or 0.
     */
    private ConsentData(Parcel in) {
        appConsent = in.readInt();
        intelligenceConsent = in.readInt();
        version = in.readInt();
        tracked = in.readInt() != 0;
    }

    public int getAppConsent() {
        return appConsent;
    }

    public void setAppConsent(int appConsent) {
        this.appConsent = appConsent;
    }

    public int getIntelligenceConsent() {
        return intelligenceConsent;
    }

    public void setIntelligenceConsent(int intelligenceConsent) {
        this.intelligenceConsent = intelligenceConsent;
    }

    /** The consent version these choices were given for. */
    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /** True once the user has confirmed these choices. */
    public boolean isTracked() {
        return tracked;
    }

    public void trackConsent(boolean tracked) {
        this.tracked = tracked;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("app_consent", appConsent);
            json.put("intelligence_consent", intelligenceConsent);
            json.put("version", version);
            json.put("tracked", tracked);
        } catch (JSONException e) {
            // toString cannot declare the checked JSONException, so it is rethrown unchecked. The
            // keys here are fixed strings and the values are ints and a boolean.
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(appConsent);
        dest.writeInt(intelligenceConsent);
        dest.writeInt(version);
        dest.writeInt(tracked ? 1 : 0);
    }

    public static final Creator<ConsentData> CREATOR = new Creator<ConsentData>() {
        @Override
        public ConsentData createFromParcel(Parcel in) {
            return new ConsentData(in);
        }

        @Override
        public ConsentData[] newArray(int size) {
            return new ConsentData[size];
        }
    };
}
