/*
 * Database row for an app, mapped to the app table, with a store-generated id, package name, uid,
 * launcher flag and display name. Only equals adds logic beyond plain getters and setters.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

import unnamed.Column;
import unnamed.DbTable;

@DbTable(tableName = "app")
public class App {

    @Column(columnName = "id", generatedId = true)
    private int id;

    @Column(columnName = "package_name")
    private String packageName;

    @Column(columnName = "uid")
    private int uid;

    @Column(columnName = "is_launcher")
    private boolean launcher;

    @Column(columnName = "display_name")
    private String displayName;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public boolean isLauncher() {
        return launcher;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getUid() {
        return uid;
    }

    @Override
    public boolean equals(Object o) {
        // While either side has id 0 (not yet stored), two apps match on package name, uid and
        // launcher flag. Once both have ids, only the ids are compared, and the display name never
        // takes part. Example: two unsaved objects with uid 10, launcher false and the same
        // package name are equal even when their display names differ.
        return
                o != null &&
                        o instanceof App &&
                        (this.id == 0 || ((App) o).getId() == 0 ? this.packageName
                                .equals(((App) o).getPackageName())
                                && this.uid == ((App) o).getUid()
                                && this.launcher == ((App) o).isLauncher() : this.id
                                == ((App) o).getId());
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
