package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.gui.FileIcons.IconType;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every stored shortcut. All state lives in an extras Bundle, so a shortcut travels as an
 * Intent, in a Parcel, or as the text that ShortcutParser reads back (see toString). Subclasses
 * keep extra state in fields and write it to the extras in onPackExtras.
 */
public abstract class SearchConfig implements Parcelable {

    /** Categories of a shortcut; a shortcut may carry several. */
    public enum SearchType {
        DEFAULT, SEARCH, USER_SEARCH, NAV_SEARCHES, NAV_BOOKMARK, NAV_LOCATIONS, LOCATION, CLOUD,
        ACCOUNT, RECENT, HOME_FILE_TYPE, PRIMARY, USB_LOCATION, NETWORK_LOCATION
    }

    /** Extra naming the shortcut class, so that Intents and stored text can be turned back. */
    public static final String EXTRA_CLASS = "shortcut_class";

    public static final Creator<SearchConfig> CREATOR = new Creator<SearchConfig>() {
        @Override
        public SearchConfig createFromParcel(Parcel in) {
            String className = in.readString();
            long id = in.readLong();
            Bundle extras = in.readBundle(SearchConfig.class.getClassLoader());
            SearchConfig config = ShortcutParser.create(className, extras);
            if (config != null) {
                config.setDatabaseId(id);
            }
            return config;
        }

        @Override
        public SearchConfig[] newArray(int size) {
            return new SearchConfig[size];
        }
    };

    protected final Bundle extras;
    private long databaseId = -1;

    public SearchConfig() {
        this.extras = new Bundle();
    }

    public SearchConfig(Bundle extras) {
        this.extras = extras != null ? new Bundle(extras) : new Bundle();
        this.extras.remove(EXTRA_CLASS);
    }

    public SearchConfig(SearchType... categories) {
        this();
        addCategories(categories);
    }

    /** Writes field state into the extras; subclasses call super first. */
    public void onPackExtras() {
    }

    public Bundle getExtras() {
        return extras;
    }

    /** The extras with all field state written, plus the class name. */
    public Bundle packExtras() {
        onPackExtras();
        Bundle packed = new Bundle(extras);
        packed.putString(EXTRA_CLASS, getClass().getName());
        return packed;
    }

    public static <T> ArrayList<T> emptyList(ArrayList<T> list) {
        return list != null ? list : new ArrayList<T>();
    }

    // Typed extras

    public void putExtra(String key, String value) {
        extras.putString(key, value);
    }

    public void putExtra(String key, boolean value) {
        extras.putBoolean(key, value);
    }

    public void putExtra(String key, int value) {
        extras.putInt(key, value);
    }

    public void putExtra(String key, long value) {
        extras.putLong(key, value);
    }

    public void putExtra(String key, long[] value) {
        extras.putLongArray(key, value);
    }

    public void putStringArrayListExtra(String key, ArrayList<String> value) {
        extras.putStringArrayList(key, value);
    }

    /** Never null: a missing list reads as a new empty one. */
    public ArrayList<String> getStringArrayListExtra(String key) {
        return emptyList(extras.getStringArrayList(key));
    }

    public long[] getLongArrayExtra(String key) {
        return extras.getLongArray(key);
    }

    public boolean getBooleanExtra(String key, boolean defaultValue) {
        return extras.getBoolean(key, defaultValue);
    }

    public int getIntExtra(String key, int defaultValue) {
        return extras.getInt(key, defaultValue);
    }

    public long getLongExtra(String key, long defaultValue) {
        return extras.getLong(key, defaultValue);
    }

    public String getStringExtra(String key) {
        return extras.getString(key);
    }

    public boolean hasExtra(String key) {
        return extras.containsKey(key);
    }

    public void removeExtra(String key) {
        extras.remove(key);
    }

    // Categories

    /** Category names, in the order they were added. */
    public ArrayList<String> getCategories() {
        return getStringArrayListExtra("categories_ALS");
    }

    public void addCategory(SearchType category) {
        ArrayList<String> categories = getCategories();
        if (!categories.contains(category.name())) {
            categories.add(category.name());
        }
        putStringArrayListExtra("categories_ALS", categories);
    }

    public void addCategories(SearchType... categories) {
        if (categories != null) {
            for (SearchType category : categories) {
                addCategory(category);
            }
        }
    }

    /** Adds the categories given by their names. */
    public void addCategories(List<String> names) {
        for (String name : names) {
            addCategory(SearchType.valueOf(name));
        }
    }

    public void removeCategory(SearchType category) {
        ArrayList<String> categories = getCategories();
        categories.remove(category.name());
        putStringArrayListExtra("categories_ALS", categories);
    }

    public boolean hasCategory(SearchType category) {
        return getCategories().contains(category.name());
    }

    /** True when the shortcut carries every one of the given categories. */
    public boolean hasCategories(SearchType... categories) {
        List<String> own = getCategories();
        for (SearchType category : categories) {
            if (!own.contains(category.name())) {
                return false;
            }
        }
        return true;
    }

    // Descriptive fields

    public String getLabelName() {
        return extras.getString("label_name_S");
    }

    public void setLabelName(String labelName) {
        extras.putString("label_name_S", labelName);
    }

    public String getPanelTitle() {
        return extras.getString("panel_title_S");
    }

    public void setPanelTitle(String panelTitle) {
        extras.putString("panel_title_S", panelTitle);
    }

    /** The label, or the panel title when there is no label. */
    public String resolveName(Context context) {
        String name = getLabelName();
        return name == null || name.isEmpty() ? getPanelTitle() : name;
    }

    public IconType getIconType(IconType defaultType) {
        String name = extras.getString("icon_type_S");
        return name == null ? defaultType : IconType.valueOf(name);
    }

    public void setIconType(IconType iconType) {
        extras.putString("icon_type_S", iconType.name());
    }

    public IconType getHomeScreenIcon() {
        String name = extras.getString("home_icon_S");
        return name == null ? null : IconType.valueOf(name);
    }

    /** The drawable of the home screen icon, or 0 when none was set. */
    public int getHomeScreenIconResId() {
        IconType icon = getHomeScreenIcon();
        return icon == null ? 0 : icon.resourceId;
    }

    public void setHomeScreenIconResId(IconType iconType) {
        extras.putString("home_icon_S", iconType.name());
    }

    /** True unless set otherwise: the fixed entries (volumes, breadcrumbs, recents) are made read-only. */
    public boolean isEditable() {
        return extras.getBoolean("editable_B", true);
    }

    public void setEditable(boolean editable) {
        extras.putBoolean("editable_B", editable);
    }

    public long getTimeStamp() {
        return extras.getLong("time_stamp_L", 0);
    }

    public void setTimeStamp(long timeStamp) {
        extras.putLong("time_stamp_L", timeStamp);
    }

    /** Stamps the shortcut with the current time. */
    public void setTimeStamp() {
        setTimeStamp(System.currentTimeMillis());
    }

    public long getDatabaseId() {
        return databaseId;
    }

    public void setDatabaseId(long databaseId) {
        this.databaseId = databaseId;
    }

    public String getType() {
        return extras.getString("type_S");
    }

    public void setType(String type) {
        extras.putString("type_S", type);
    }

    public void setType(MimeType type) {
        setType(type == null ? null : type.toString());
    }

    public MimeType getMimeType() {
        return getType() == null ? MimeType.UNKNOWN : MimeType.parse(getType());
    }

    // Intent fields

    public String getAction() {
        return extras.getString("action_S");
    }

    public void setAction(String action) {
        extras.putString("action_S", action);
    }

    public String getComponent() {
        return extras.getString("component_S");
    }

    public void setComponent(Class<?> component) {
        extras.putString("component_S", component == null ? null : component.getName());
    }

    /**
     * An Intent that opens this shortcut: its action and component, and the packed extras under
     * which ShortcutParser.fromIntent finds the shortcut again.
     */
    public Intent toIntent() {
        Intent intent = new Intent(getAction());
        String component = getComponent();
        if (component != null) {
            intent.setComponent(new ComponentName(ASTRO.getInstance().getPackageName(), component));
        }
        intent.putExtras(packExtras());
        return intent;
    }

    /**
     * Starts the shortcut's Intent. A context that is no activity starts it in a new task.
     *
     * @param extra added to the Intent's extras when not null
     */
    public void follow(Context context, Bundle extra) {
        Intent intent = toIntent();
        if (getComponent() == null && intent.getComponent() == null) {
            intent.setClassName(context, "com.bramerel.filebrowser.filemanagers.MainActivity2");
        }
        if (extra != null) {
            intent.putExtras(extra);
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getClass().getName());
        dest.writeLong(databaseId);
        onPackExtras();
        dest.writeBundle(extras);
    }

    /** The stored form: JSON of the class name and the packed extras. */
    @Override
    public String toString() {
        return ShortcutParser.toText(this);
    }
}
