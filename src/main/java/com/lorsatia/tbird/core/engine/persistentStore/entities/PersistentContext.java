/*
 * Key-value row in the persistent_context table. No id column is declared, and after construction
 * only the value can change because there is no key setter.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

import unnamed.Column;
import unnamed.DbTable;

@DbTable(tableName = "persistent_context")
public class PersistentContext {

    @Column(columnName = "key")
    private String key;

    @Column(columnName = "value")
    private String value;

    public PersistentContext() {
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // String concatenation prints a null key or value as the text null inside the quotes.
        return "PersistentContext{" +
                "mKey='" + key + '\'' +
                ", mValue='" + value + '\'' +
                '}';
    }

    public PersistentContext(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
