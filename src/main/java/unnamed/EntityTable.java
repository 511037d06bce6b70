/*
 * Maps an annotated class to a database table by reflection. The constructor reads the table name
 * from @DbTable and builds one ColumnInfo per @Column field, and every other method walks that
 * same columns array in the same order. createTableSql turns the array into a CREATE TABLE
 * statement, toContentValues copies an object's fields out for writing, and readRow or
 * readRowWithPrefix copy a Cursor row back into an existing object. Both directions use matching
 * conversions, such as enums by constant name and Date fields as epoch milliseconds in long
 * columns.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EntityTable<T> {

    /**
     * Built once in the constructor and not changed afterwards. Its order, taken from
     * getDeclaredFields, sets the order of getColumnNames and of the columns in createTableSql,
     * and foreign columns stay in it even though they are not persisted.
     */
    private ColumnInfo[] columns;

    private String tableName;

    public EntityTable(final Class<T> tableClass)
    {

        if(tableClass.isAnnotationPresent(DbTable.class))
        {
            final DbTable tableAnnotation = tableClass.getAnnotation(DbTable.class);
            tableName = tableAnnotation.tableName();
        }

        List<ColumnInfo> columnsList = new ArrayList<ColumnInfo>();

        // getDeclaredFields returns only fields declared on this class itself, so annotated fields
        // of a superclass are not mapped.
        for(final Field field : tableClass.getDeclaredFields())
        {
            if(field.isAnnotationPresent(Column.class))
            {
                final Column columnAnnotation = field.getAnnotation(Column.class);
                // Lets the later reflective get and set calls reach private fields.
                field.setAccessible(true);

                final ColumnInfo columnInfo = new ColumnInfo(field, columnAnnotation.columnName());

                columnInfo.nullable = columnAnnotation.canBeNull();
                columnInfo.persisted = true;
                columnInfo.generatedId = columnAnnotation.generatedId();

                // Type codes: 0 VARCHAR, 1 TEXT, 2 TINYINT, 3/4/6 BIGINT, 5 INTEGER, 7 REAL,
                // 8 means the type is taken from the field's Java type
                if (columnInfo.generatedId) {
                    // A generated id is always code 5, whatever dataType the annotation gives.
                    columnInfo.dataType = 5;
                }
                else
                {
                    final int dataType = columnAnnotation.dataType();

                    // Foreign columns are marked not persisted, so readRowWithPrefix and
                    // toContentValues skip them, but they still appear in getColumnNames and as
                    // INTEGER in createTableSql.
                    if(columnAnnotation.foreign())
                    {
                        columnInfo.persisted = false;
                        columnInfo.dataType = 5;
                    }
                    else if(dataType != 8)
                    {
                        // Any explicit code other than 8 is taken as given.
                        columnInfo.dataType = columnAnnotation.dataType();
                    }
                    else if(field.getType().equals(boolean.class))
                    {
                        // With code 8 the field's Java type decides: for example an int field
                        // becomes 5 (INTEGER) and a long becomes 6 (BIGINT); any Java type not
                        // listed here gets no code assigned in this branch.
                        columnInfo.dataType = 2;
                    }
                    else if(field.getType().equals(int.class))
                    {
                        columnInfo.dataType = 5;
                    }
                    else if(field.getType().equals(String.class))
                    {
                        columnInfo.dataType = 0;
                    }
                    else if(field.getType().equals(long.class))
                    {
                        columnInfo.dataType = 6;
                    }
                    else if(field.getType().equals(float.class))
                    {
                        columnInfo.dataType = 7;
                    }
                }

                columnsList.add(columnInfo);
            }
        }

        columns = columnsList.toArray(new ColumnInfo[columnsList.size()]);
    }

    /**
     * Text columns hold strings, or the constant name of an enum field.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object fromText(Field field, String text)
    {
        // Enum.valueOf throws IllegalArgumentException when the text matches no constant, and
        // readRowWithPrefix catches that and stops filling the row.
        return field.getType().isEnum() ? Enum.valueOf((Class<Enum>) field.getType(), text) : text;
    }

    public String getTableName()
    {
        return tableName;
    }

    public String[] getColumnNames()
    {
        // Includes every mapped column, foreign ones too, in the order of columns.
        String[] columnNames = new String[columns.length];

        for(int i = 0; i < columns.length; ++i)
        {
            columnNames[i] = columns[i].columnName;
        }

        return columnNames;
    }

    public String createTableSql()
    {
        StringBuilder builder = new StringBuilder();

        builder.append("CREATE TABLE ");
        builder.append(tableName);
        builder.append(" (");

        boolean first = true;

        for(ColumnInfo columnInfo : columns)
        {
            final String dataType;

            // The generated id's type string replaces the code-based one, and NOT NULL is still
            // appended below when canBeNull is false.
            if (columnInfo.generatedId) {
                dataType = "INTEGER PRIMARY KEY AUTOINCREMENT";
            }
            else
            {
                switch (columnInfo.dataType) {
                    case 2:
                        dataType = "TINYINT";
                        break;
                    case 5:
                        dataType = "INTEGER";
                        break;
                    case 3:
                    case 4:
                    case 6:
                        dataType = "BIGINT";
                        break;
                    case 0:
                        dataType = "VARCHAR";
                        break;
                    case 1:
                        dataType = "TEXT";
                        break;
                    case 7:
                        dataType = "REAL";
                        break;
                    default:
                        // An unrecognised code leaves the column with no type name, only its name
                        // and any NOT NULL.
                        dataType = "";
                        break;
                }
            }

            final String nullable;

            if(columnInfo.nullable)
            {
                nullable = dataType;
            }
            else
            {
                nullable = dataType + " NOT NULL";
            }

            // Example: with columns id (generated, not nullable) and title (code 0, nullable) on
            // table notes, the result is "CREATE TABLE notes (id INTEGER PRIMARY KEY AUTOINCREMENT
            // NOT NULL, title VARCHAR )".
            if(first)
            {
                builder.append(columnInfo.columnName);
                builder.append(" ");
                builder.append(nullable);

                first = false;
            }
            else
            {
                builder.append(", ");
                builder.append(columnInfo.columnName);
                builder.append(" ");
                builder.append(nullable);
            }
        }

        builder.append(" )");

        return builder.toString();
    }

    public void readRow(final T object, final Cursor cursor)
    {
        // Matches cursor columns by bare column name.
        readRowWithPrefix(object, cursor, false);
    }

    public void readRowWithPrefix(final T object, final Cursor cursor, boolean includePrefix)
    {
        // The try wraps the whole loop, so one failing column, such as a type mismatch or an
        // unknown enum name, leaves the remaining fields unread, and the exception is only
        // printed.
        try
        {
            for(final ColumnInfo columnInfo : columns)
            {
                if(columnInfo.persisted)
                {
                    // With the prefix, column title in table notes is looked up as notes_title.
                    final String columnName = (includePrefix ? tableName + "_" : "") + columnInfo.columnName;
                    int colIndex = cursor.getColumnIndex(columnName);
                    // A missing column or SQL NULL leaves the field at its current value instead of
                    // writing 0 or null.
                    if (colIndex == -1 || cursor.isNull(colIndex)) continue;

                    switch (columnInfo.dataType) {
                        case 0:
                        case 1:
                            columnInfo.field.set(object, fromText(columnInfo.field, cursor.getString(colIndex)));
                            break;
                        case 2:
                            // Only a stored 1 reads as true; 0 or any other integer gives false.
                            columnInfo.field.setBoolean(object, cursor.getInt(colIndex) == 1);
                            break;
                        case 5:
                            columnInfo.field.setInt(object, cursor.getInt(colIndex));
                            break;
                        case 3:
                        case 4:
                        case 6:
                            // Date fields in long columns are rebuilt from epoch milliseconds, the
                            // form toContentValues writes.
                            if (columnInfo.field.getType().equals(Date.class)) {
                                columnInfo.field.set(object, new Date(cursor.getLong(colIndex)));
                            } else {
                                columnInfo.field.setLong(object, cursor.getLong(colIndex));
                            }
                            break;
                        case 7:
                            columnInfo.field.setFloat(object, cursor.getFloat(colIndex));
                            break;
                        // Codes outside the known set are left unread.
                        default:
                            break;
                    }
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public ContentValues toContentValues( T object)
    {
        try {
            final ContentValues values = new ContentValues();

            for (final ColumnInfo columnInfo : columns)
            {
                // Generated ids are left out so the database assigns them, and foreign columns are
                // left out because they are not persisted.
                if (columnInfo.persisted && !columnInfo.generatedId)
                {
                    switch (columnInfo.dataType)
                    {
                        case 0:
                        case 1:
                            Object text = columnInfo.field.get(object);
                            // Enums are written by name() so fromText can restore them with
                            // valueOf; other objects use toString(), and null stays SQL NULL.
                            values.put(columnInfo.columnName, text == null ? null : text instanceof Enum ? ((Enum<?>) text).name() : text.toString());
                            break;
                        case 2:
                            values.put(columnInfo.columnName, columnInfo.field.getBoolean(object));
                            break;
                        case 5:
                            values.put(columnInfo.columnName, columnInfo.field.getInt(object));
                            break;
                        case 3:
                        case 4:
                        case 6:
                            if (columnInfo.field.getType().equals(Date.class)) {
                                Date date = (Date) columnInfo.field.get(object);
                                // A null Date is written as NULL rather than 0.
                                values.put(columnInfo.columnName, date == null ? null : date.getTime());
                            } else {
                                values.put(columnInfo.columnName, columnInfo.field.getLong(object));
                            }
                            break;
                        case 7:
                            values.put(columnInfo.columnName, columnInfo.field.getFloat(object));
                            break;
                        default:
                            break;
                    }
                }
            }

            return values;
        }
        catch (final IllegalAccessException e)
        {
            e.printStackTrace();
            // An IllegalAccessException yields null instead of a partial set, so callers must
            // check for null.
            return null;
        }
    }
}
