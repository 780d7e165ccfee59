/*
 * Opens article detail screens through the simulated system and stub servers from AppTestBase. It
 * checks page content, paging through the ViewPager, related articles and sharing. Phone tests
 * reach the detail by clicking a row of the first category's list; the tablet test clicks a cell
 * of the grid. Content loads asynchronously, so the tests wait through system.waitFor. page()
 * always reads the fragment at the activity's currentPosition, so it follows swipes made with
 * setCurrentItem and system.step.
 */
package nl.bririlio.android.viva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import nl.bririlio.android.viva.article.ArticleDetailFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class ArticleDetailTest extends AppTestBase {

    private ArticleDetailActivity openArticle(int position) {
        MainActivity main = openCategory(0);
        ((ListView) main.findViewById(R.id.articleList)).performItemClick(null, position, position);
        system.waitFor("detail", () -> system.top() instanceof ArticleDetailActivity);
        return (ArticleDetailActivity) system.top();
    }

    private View page(ArticleDetailActivity detail) {
        // Returns null until the fragment has created its view, which is why the related wait
        // checks for null first.
        return detail.pageFragments.get(detail.currentPosition).getView();
    }

    private ViewGroup waitForRelated(ArticleDetailActivity detail) {
        // The related grid only turns visible once the related articles have loaded.
        system.waitFor("related articles", () -> page(detail) != null
                && page(detail).findViewById(R.id.llArticleGrid).getVisibility() == View.VISIBLE);
        return (ViewGroup) page(detail).findViewById(R.id.llArticleGrid);
    }

    private void waitForHeaderImage(ArticleDetailActivity detail) {
        system.waitFor("header image",
                () -> ((ImageView) page(detail).findViewById(R.id.ivArticleBackground)).getDrawable() != null);
    }

    @Test
    public void detailShowsHeaderAndConvertedBodySwipesAndOpensRelated() {
        ArticleDetailActivity detail = openArticle(4);
        View page = page(detail);
        assertEquals("Storm zorgt voor overlast in het noorden", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Eva Visser", ((TextView) page.findViewById(R.id.tvAuthor)).getText().toString());
        assertFalse(((TextView) page.findViewById(R.id.tvTime)).getText().toString().isEmpty());
        waitForHeaderImage(detail);
        // The body is read from the last loadDataWithBaseURL call, which holds the HTML after
        // conversion.
        String body = shadowOf((WebView) page.findViewById(R.id.wvContent)).getLastLoadDataWithBaseURL().data;
        // The embedded video must arrive as a plain link, with no iframe left in the body.
        assertTrue(body.contains("<a href=\"http://m.youtube.com/watch?v=vid105\""));
        assertFalse(body.contains("<iframe"));

        ViewGroup related = waitForRelated(detail);
        assertEquals("Gemeente opent nieuw fietspad langs de rivier",
                ((TextView) related.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
        related.getChildAt(0).performClick();
        // The related click starts a new detail activity, so the top changes; its article id is
        // a101, the first article of the list.
        system.waitFor("related detail", () -> system.top() != detail);
        assertEquals("a101", system.top().getIntent().getStringExtra("article_id"));

        system.back();
        ((ViewPager) detail.findViewById(R.id.pager)).setCurrentItem(5);
        system.step();
        assertEquals(5, detail.currentPosition);
        assertEquals("a106", detail.pageFragments.get(5).getArticleId());

        // An article that the list does not hold opens without a position.
        system.start(new Intent(app, ArticleDetailActivity.class).putExtra("article_id", "a999"));
        // -1 marks an id that is not among the list's article ids.
        assertEquals(-1, ((ArticleDetailActivity) system.top()).currentPosition);
    }

    /**
     * xlarge-port selects tablet resources in portrait, where articles are laid out in a grid
     * pager.
     */
    @Test
    @Config(qualifiers = "xlarge-port")
    public void tabletDetailPagesThroughTheGridCellsAndShowsRelatedInARow() {
        MainActivity main = openCategory(0);
        ViewPager grid = (ViewPager) main.findViewById(R.id.pager);
        ((ViewGroup) ((ViewGroup) grid.getChildAt(0).findViewById(R.id.llArticleGrid)).getChildAt(1)).getChildAt(0).performClick();
        system.waitFor("detail", () -> system.top() instanceof ArticleDetailActivity);
        ArticleDetailActivity detail = (ArticleDetailActivity) system.top();

        assertEquals(1, detail.currentPosition);
        // The detail pages through all six articles loaded so far, not only the row that was
        // clicked.
        assertEquals(6, detail.articleIds.size());
        // On tablets the related articles sit in a horizontal scroll row instead of a grid.
        assertTrue(waitForRelated(detail).getChildAt(0) instanceof HorizontalScrollView);
        ((ViewPager) detail.findViewById(R.id.pager)).setCurrentItem(3);
        system.step();
        assertEquals("a104", detail.pageFragments.get(3).getArticleId());
    }

    @Test
    public void shareListsTheAppsThatTakeItAndSendsTitleLinkAndImage() {
        // A mail app is registered for text/plain ACTION_SEND, so the share dialog has exactly one
        // entry to list.
        ResolveInfo mail = new ResolveInfo();
        mail.nonLocalizedLabel = "Mail";
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.name = "org.example.mail.Compose";
        mail.activityInfo.applicationInfo = new ApplicationInfo();
        mail.activityInfo.applicationInfo.packageName = "org.example.mail";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        ArticleDetailActivity detail = openArticle(0);
        // Waits for the header image, since sharing attaches it as a file stream.
        waitForHeaderImage(detail);

        detail.findViewById(R.id.action_share).performClick();
        // The share dialog's adapter lists each resolved app by its label.
        assertEquals("Mail", shadowOf(dialog()).getAdapter().getItem(0).toString());
        shadowOf(dialog()).clickOnItem(0);
        system.step();

        // Intents meant for other apps are collected by the simulated system instead of being
        // launched.
        Intent shared = system.otherApps.get(0);
        assertEquals("org.example.mail.Compose", shared.getComponent().getClassName());
        // The shared text is the title, a blank line, then the article's link.
        assertEquals("Gemeente opent nieuw fietspad langs de rivier\n\nhttp://www.lumina.example/artikelen/a101",
                shared.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(image);
        // The attached image must exist as a file on disk.
        assertTrue(new File(image.getPath()).exists());

        // Feeding back RESULT_OK for the share makes the app log an analytics hit with action
        // shared and the category path.
        shadowOf(detail).receiveResult(shared, Activity.RESULT_OK, null);
        assertTrue(hits().get(hits().size() - 1).contains("&ea=shared, &ec=viva_online/Nieuws/Gemeente"));
    }
}
