package com.bramerel.filebrowser.filemanagers.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * A list preference that shows the label of its choice as the summary.
 */
public class ListLabelPreference extends ListPreference {

    public ListLabelPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The label of an enum constant: the string resource named like the constant in lower case
     * (GRID: R.string.grid), else the name itself.
     */
    public static String getLabel(Context context, String name) {
        int id = context.getResources().getIdentifier(name.toLowerCase(Locale.ROOT), "string",
                context.getPackageName());
        return id != 0 ? context.getString(id) : name;
    }

    public void setLabel(String label) {
        setSummary(label);
    }

    /**
     * Marks entry index as chosen; an index outside the entries is ignored.
     */
    public void setSelectedIndex(int index) {
        if (getEntryValues() != null && index >= 0 && index < getEntryValues().length) {
            setValueIndex(index);
        }
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        if (getEntry() != null) {
            setLabel(getEntry().toString());
        }
    }
}
