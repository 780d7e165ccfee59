/*
 * A key/value pair stored in the "next_offsets" table; the database generates id on insert, and
 * ORMLite uses the no-arg constructor when loading.
 */
package nl.bririlio.android.viva.category;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "next_offsets")
public class NextOffset {
    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField
    public String key;

    @DatabaseField
    public String value;

    public NextOffset() {}

    public NextOffset(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
