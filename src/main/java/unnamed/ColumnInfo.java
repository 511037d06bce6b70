package unnamed;

import java.lang.reflect.Field;

/**
 * One column of an EntityTable: the entity field and how it is stored.
 */
public class ColumnInfo {

    final Field field;
    final String columnName;
    boolean nullable;
    boolean persisted;
    boolean generatedId;
    int dataType;

    public ColumnInfo(Field field, String columnName) {
        this.field = field;
        this.columnName = columnName;
    }
}
