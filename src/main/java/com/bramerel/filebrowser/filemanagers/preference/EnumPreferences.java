/*
 * Stores enum values in SharedPreferences as their constant names. getEnum reads the name, falling
 * back to the default's name, and converts it with Enum.valueOf. An unknown or null name is logged
 * and returns the default. edit returns an editor that adds putEnum.
 */
package com.bramerel.filebrowser.filemanagers.preference;

import android.content.SharedPreferences;

import unnamed.Logs;

public class EnumPreferences extends SharedPreferencesWrapper {
    public EnumPreferences(SharedPreferences preferences) {
        super(preferences);
    }

    public <E extends Enum<E>> E getEnum(String aKey, E aDefaultValue) {
        // getDeclaringClass gives the enum type even for a constant with its own body. The default
        // must therefore be non-null.
        Class<E> enumType = aDefaultValue.getDeclaringClass();
        String enumName = getString(aKey, aDefaultValue.name());
        try {
            return Enum.valueOf(enumType, enumName);
        } catch (IllegalArgumentException ex) {
            Logs.error(this, ex);
            return aDefaultValue;
        } catch (NullPointerException ex) {
            Logs.error(this, ex);
            return aDefaultValue;
        }
    }

    @Override
    public EnumPreferencesEditor edit() {
        return new EnumPreferencesEditor(super.edit());
    }

    public static class EnumPreferencesEditor extends SharedPreferencesWrapper.EditorWrapper {
        public EnumPreferencesEditor(SharedPreferences.Editor editor) {
            super(editor);
        }

        /**
         * Renaming a constant makes older stored values unknown, so getEnum then returns its
         * default.
         */
        public EnumPreferencesEditor putEnum(String key, Enum<?> aValue) {
            putString(key, aValue.name());
            return this;
        }
    }
}
