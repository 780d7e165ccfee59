/*
 * Checks the phone article list and the tablet grid pager of MainActivity. It covers row contents,
 * dimming of opened articles, loading more, reloading after a stale timestamp, and the error
 * dialogs. Loading more starts when the list is scrolled to its last row or the grid is paged near
 * its end. Each round adds six articles until the store reports that no more data is available.
 * Loads finish asynchronously, so the tests wait through the simulated system and read
 * MainActivity's articles, articleStore and pageFragments directly.
 */
package nl.bririlio.android.viva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import nl.bririlio.android.viva.article.ArticleGridFragment;
import nl.bririlio.android.viva.common.PrefsHelper;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class ArticleListTest extends AppTestBase {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void scrollToEnd(ListView list) {
        // Selecting the last row makes the list bind it, which starts the next load; step lets
        // that happen.
        list.setSelection(list.getAdapter().getCount() - 1);
        system.step();
    }

    @Test
    public void listShowsArticlesAndDimsAnOpenedOneOnRedraw() {
        MainActivity main = openCategory(0);
        ListView list = (ListView) main.findViewById(R.id.articleList);
        View first = list.getChildAt(0);
        assertEquals("Gemeente opent nieuw fietspad langs de rivier", text(first, R.id.tvTitle));
        assertEquals("Noor de Boer", text(first, R.id.tvAuthor));
        assertEquals("Nieuws", text(first, R.id.tvCategory));
        // The newest article shows a relative time text instead of a clock time.
        assertEquals("net binnen", text(first, R.id.tvTime));

        list.performItemClick(first, 0, 0);
        system.waitFor("detail", () -> system.top() instanceof ArticleDetailActivity);
        system.back();
        scrollToEnd(list);
        // The first six articles plus one more round of six give twelve.
        system.waitFor("more articles", () -> main.articles.size() == 12);
        list.setSelection(0);
        system.settle(300);

        // Row 0 was opened, so its title is drawn at half alpha while row 1 stays fully opaque.
        assertEquals(0.5f, list.getChildAt(0).findViewById(R.id.tvTitle).getAlpha(), 0f);
        assertEquals(1f, list.getChildAt(1).findViewById(R.id.tvTitle).getAlpha(), 0f);
        // Rebinding row 0's dimmed view for unopened position 1 resets alpha to 1, so recycled
        // rows do not keep the dim.
        View recycled = list.getAdapter().getView(1, list.getChildAt(0), list);
        assertEquals(1f, recycled.findViewById(R.id.tvTitle).getAlpha(), 0f);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletShowsGridPagesAndDimsAnOpenedOneOnRedraw() {
        MainActivity main = openCategory(0);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // xlarge-land gives the tablet grid, where the first load fills two pages and shows the
        // page indicator.
        assertEquals(2, main.articleStore.getPageCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.pageIndicator).getVisibility());
        View cell = ((ViewGroup) ((ViewGroup) pager.getChildAt(0).findViewById(R.id.llArticleGrid)).getChildAt(0)).getChildAt(0);
        assertEquals("Gemeente opent nieuw fietspad langs de rivier", text(cell, R.id.tvTitle));

        cell.performClick();
        system.waitFor("detail", () -> system.top() instanceof ArticleDetailActivity);
        system.back();
        pager.setCurrentItem(1);
        // Moving to the second of two pages loads another round, which adds two pages.
        system.waitFor("more pages", () -> main.articleStore.getPageCount() == 4);
        system.settle(300);

        // The first page is redrawn after more pages load, and its first cell, the opened article,
        // is dimmed.
        View redrawn = ((ViewGroup) ((ViewGroup) main.pageFragments.get(0).getView()
                .findViewById(R.id.llArticleGrid)).getChildAt(0)).getChildAt(0);
        assertEquals(0.5f, redrawn.findViewById(R.id.tvTitle).getAlpha(), 0f);

        // A page made for an ad draws no rows.
        Fragment ad = ArticleGridFragment.newInstance(0, null, true);
        // The fragment is added without a container, and executePendingTransactions creates its
        // view at once.
        main.getSupportFragmentManager().beginTransaction().add(ad, "ad").commit();
        main.getSupportFragmentManager().executePendingTransactions();
        assertEquals(0, ((ViewGroup) ad.getView().findViewById(R.id.llArticleGrid)).getChildCount());
    }

    @Test
    public void failedLoadShowsTheServersTextsOrTheTimeoutTexts() {
        // An unknown category code makes the news stub answer with an error, and the dialog shows
        // the server's title and message as given.
        PrefsHelper.saveSelectedCategory(app, "onbekend", "Onbekend");
        system.start(new Intent(app, MainActivity.class));
        system.waitFor("error dialog", () -> dialog() != null);
        assertEquals("Onbekende rubriek", shadowOf(dialog()).getTitle().toString());
        assertEquals("De rubriek onbekend bestaat niet.", shadowOf(dialog()).getMessage().toString());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        system.step();

        // With the news server stopped, the forced reload times out and the dialog uses the app's
        // own timeout texts.
        servers.news.stop();
        MainActivity main = (MainActivity) system.top();
        main.loadArticles(true, true);
        system.waitFor("timeout dialog", () -> dialog() != null);
        assertEquals(app.getString(R.string.connection_error_refresh_articles_dialog_title),
                shadowOf(dialog()).getTitle().toString());
        assertEquals(app.getString(R.string.connection_error_timeout_dialog_message),
                shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void listReloadsOnReturnOnlyOnceTwoHoursOld() {
        MainActivity main = openCategory(0);
        ListView list = (ListView) main.findViewById(R.id.articleList);
        list.performItemClick(list.getChildAt(0), 0, 0);
        system.waitFor("detail", () -> system.top() instanceof ArticleDetailActivity);
        system.back();
        // This return comes well within two hours of the load, so nothing reloads.
        assertFalse(main.articleStore.isRefreshingData);

        list.performItemClick(list.getChildAt(0), 0, 0);
        system.waitFor("detail", () -> system.top() instanceof ArticleDetailActivity);
        // The refresh timestamp is set exactly two hours back while the detail is open, so on
        // return the list counts as stale, reloads and is hidden meanwhile.
        app.getSharedPreferences("GENERAL_PREFS_NAME", Context.MODE_PRIVATE).edit()
                .putLong("PREFS_KEY_ARTICLE_REFRESH_TIMESTAMP", System.currentTimeMillis() - 2L * 3600 * 1000)
                .commit();
        system.back();
        assertTrue(main.articleStore.isRefreshingData);
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void loadMoreStopsAfterThreeRounds() {
        MainActivity main = openCategory(0);
        ListView list = (ListView) main.findViewById(R.id.articleList);
        for (int round = 1; round <= 3; round++) {
            // Six articles at start plus six per round gives 12, 18 and 24.
            final int expected = 6 + 6 * round;
            scrollToEnd(list);
            system.waitFor("round " + round, () -> main.articles.size() == expected);
        }
        system.settle(300);

        // After the third round the store reports no more data, and the adapter holds all 24 rows.
        assertTrue(main.articleStore.isNoMoreDataAvailable);
        assertEquals(24, list.getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "xlarge-port")
    public void tabletLoadsMoreOnTheLastTwoPages() {
        MainActivity main = openCategory(0);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // On the portrait tablet grid, reaching index 1 of 2 pages loads round two (4 pages), then
        // index 2 of 4 loads round three (6 pages).
        pager.setCurrentItem(1);
        system.waitFor("second round", () -> main.articleStore.getPageCount() == 4);
        pager.setCurrentItem(2);
        system.waitFor("third round", () -> main.articleStore.getPageCount() == 6);
        // The pager adapter's count is one above the store's page count of six.
        assertEquals(7, pager.getAdapter().getCount());
    }
}
