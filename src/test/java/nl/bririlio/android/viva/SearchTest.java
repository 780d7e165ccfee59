/*
 * Drives the app's header search end to end through AppTestBase. The private search helper clicks
 * the search action, fills the header field, sends Enter and advances the simulated system one
 * step. waitForArticles then polls until the article store is idle and the list has the expected
 * size. One test searches from the category home: the results open in a new MainActivity, and
 * closing the search there returns to home. The other test searches inside an open category list:
 * the same activity shows its empty view, and closing the search restores its three articles.
 */
package nl.bririlio.android.viva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

public class SearchTest extends AppTestBase {

    /**
     * Opens the header's search field, types the query and presses Enter.
     */
    private void search(Activity activity, String query) {
        activity.findViewById(R.id.action_search).performClick();
        TextView input = (TextView) activity.findViewById(R.id.header_search);
        input.setText(query);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        system.step();
    }

    private void waitForArticles(MainActivity main, int count) {
        // Both conditions are needed, because a size check alone could pass on the old list before
        // a refresh has finished.
        system.waitFor(count + " articles", () -> !main.articleStore.isRefreshingData && main.articles.size() == count);
    }

    @Test
    public void searchFromHomeOpensResultsThatCloseWithTheSearch() {
        search(startHome(), "storm");
        system.waitFor("results", () -> system.top() instanceof MainActivity);
        MainActivity results = (MainActivity) system.top();
        waitForArticles(results, 1);
        assertEquals("Storm zorgt voor overlast in het noorden", results.articles.get(0).title);
        assertEquals("storm", ((TextView) results.findViewById(R.id.header_search_word)).getText().toString());

        results.findViewById(R.id.action_close_search).performClick();
        system.step();
        assertTrue(system.top() instanceof CategorySelectorActivity);
    }

    @Test
    public void searchInListShowsNoResultsAndClosingRestoresTheList() {
        MainActivity main = openCategory(1);
        search(main, "xyzzy");
        waitForArticles(main, 0);
        assertEquals(View.VISIBLE, main.noResultsView.getVisibility());

        main.findViewById(R.id.action_close_search).performClick();
        waitForArticles(main, 3);
        assertEquals(View.GONE, main.noResultsView.getVisibility());
    }
}
