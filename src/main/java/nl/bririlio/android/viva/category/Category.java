/*
 * Maps a category JSON object to a row in the "categories" table keyed by code. getString throws
 * when code, name or img is absent, while is_selected falls back to false when missing or null. id
 * is not a database column, and neither constructor sets it.
 */
package nl.bririlio.android.viva.category;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "categories")
public class Category {
    @DatabaseField(id = true)
    public String code;

    @DatabaseField
    public String name;

    @DatabaseField
    public String image;

    @DatabaseField
    public boolean is_selected = false;

    public String id;

    public Category() {}

    public Category(String jsonCategoryData) throws JSONException {
        JSONObject categoryObject = new JSONObject(jsonCategoryData);
        code =  categoryObject.getString("code");
        name =  categoryObject.getString("name");
        image = categoryObject.getString("img");
        is_selected = categoryObject.isNull("is_selected") ? false : categoryObject.getBoolean("is_selected");
    }
}
