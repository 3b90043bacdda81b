/*
 * Stand-in for org.miralio.microorm, which no registry serves: maps the current row of a Cursor
 * onto a new object, one @Column field at a time.
 */
package org.miralio.microorm;

import android.database.Cursor;

import org.miralio.microorm.annotations.Column;

import java.lang.reflect.Field;

public class MicroOrm {

    public <T> T fromCursor(Cursor cursor, Class<T> type) {
        try {
            T object = type.newInstance();
            for (Field field : type.getFields()) {
                Column column = field.getAnnotation(Column.class);
                int index = column == null ? -1 : cursor.getColumnIndex(column.value());
                if (index < 0) {
                    continue;
                }
                if (field.getType() == int.class) {
                    field.setInt(object, cursor.getInt(index));
                } else {
                    field.set(object, cursor.getString(index));
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
