/*
 * Tests GridPage's static helpers that pull the row array for an orientation out of a page JSON
 * string. PAGE has two portrait rows and one landscape row of two cells, so the row count or the
 * first row's width shows which orientation was used. The current-orientation variant reads the
 * orientation from the context set by the Config qualifiers. The explicit variant is given a null
 * context and an orientation name.
 */
package nl.bririlio.android.viva.category;

import static org.junit.Assert.assertEquals;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class GridPageTest {

    static final String PAGE = "{\"portrait\":{\"rows\":[[{\"external_id\":\"a\",\"width\":2}],"
            + "[{\"external_id\":\"b\",\"width\":1},{\"external_id\":\"c\",\"width\":1}]]},"
            + "\"landscape\":{\"rows\":[[{\"external_id\":\"a\",\"width\":2},{\"external_id\":\"b\",\"width\":1}]]}}";

    @Test
    @Config(qualifiers = "port")
    public void rowsFollowTheCurrentOrientation() throws JSONException {
        assertEquals(2, GridPage.getArticleRowsForCurrentOrientationWithPageString(RuntimeEnvironment.getApplication(), PAGE).length());
        assertEquals("b", GridPage.getArticleRowsForOrientationWithPageString(null, "portrait", PAGE)
                .getJSONArray(1).getJSONObject(0).getString("external_id"));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeRowsAreTakenInLandscape() throws JSONException {
        assertEquals(2, GridPage.getArticleRowsForCurrentOrientationWithPageString(RuntimeEnvironment.getApplication(), PAGE)
                .getJSONArray(0).length());
    }

    @Test
    public void malformedOrMissingPagesGiveNoRows() {
        // Unparseable JSON and a page without the requested orientation both give an empty array
        // rather than an exception.
        assertEquals(0, GridPage.getArticleRowsForOrientationWithPageString(null, "portrait", "{oops").length());
        assertEquals(0, GridPage.getArticleRowsForOrientationWithPageString(null, "portrait", "{\"landscape\":{}}").length());
    }
}
