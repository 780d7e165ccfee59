/*
 * Stores one page of the article grid layout as raw JSON, keyed by the page's position in the
 * sequence.
 */
package nl.bririlio.android.viva.category;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import nl.bririlio.android.viva.common.DisplayUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "gridpages")
public class GridPage {
    @DatabaseField(id = true)
    public int position;
    @DatabaseField
    public String jsonString;

    public GridPage() {}


    public GridPage(int position, String pageString) {
        this.position = position;
        this.jsonString = pageString;
    }

    /**
     * Page JSON holds one object per orientation name, each with a "rows" array; DisplayUtils
     * supplies the current orientation's name.
     */
    public static JSONArray getArticleRowsForCurrentOrientationWithPageString(Context context, String pageString) {
        return getArticleRowsForOrientationWithPageString(context, DisplayUtils.getOrientationName(context), pageString);
    }

    /**
     * Malformed JSON, or a missing orientation or "rows" key, gives an empty array instead of an
     * exception, so callers see a page with no rows.
     */
    public static JSONArray getArticleRowsForOrientationWithPageString(Context context, String orientationName, String pageString) {
        JSONArray result;

        try {
            JSONObject pageObject = new JSONObject(pageString);
            JSONObject orientationObject = pageObject.getJSONObject(orientationName);
            result = orientationObject.getJSONArray("rows");

        } catch (JSONException e) {
            e.printStackTrace();
            result = new JSONArray();
        }

        return result;
    }
}
