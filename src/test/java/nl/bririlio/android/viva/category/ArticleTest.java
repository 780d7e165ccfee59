/*
 * Covers Article parsing from a JSON string. json builds a minimal valid article whose created
 * time lies a given number of minutes in the past, formatted in the default locale without a zone.
 * Tests add or remove fields to probe the defaults, the required title, the share link per content
 * type, the relative date text and the related-id list.
 */
package nl.bririlio.android.viva.category;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    static JSONObject json(String id, long ageMinutes) throws JSONException {
        // Subtracting ageMinutes * 60000 ms from the current time sets the article's age; 90 gives
        // a created time one and a half hours ago.
        String created = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() - ageMinutes * 60000));
        return new JSONObject().put("id", id).put("title", "Titel " + id).put("content", "<p>x</p>")
                .put("content_type", "Article").put("created", created).put("url", "http://x/" + id);
    }

    @Test
    public void parsingKeepsTheFirstAuthorAndCategoryAndDefaultsTheRest() throws JSONException {
        // Only the first of several authors is kept. A category list holding one empty string
        // gives null, and an empty avatars list also gives null. A missing image and channel
        // become empty strings.
        Article article = new Article(json("a1", 5)
                .put("authors", new org.json.JSONArray(Arrays.asList("Anne", "Bert")))
                .put("categories", new org.json.JSONArray(Arrays.asList("")))
                .put("avatars", new org.json.JSONArray()).toString());

        assertEquals("a1", article.id);
        assertEquals("Anne", article.authors);
        assertNull(article.categories);
        assertNull(article.avatars);
        assertEquals("", article.featuredImageUrl);
        assertEquals("", article.channel);
        assertEquals(Boolean.FALSE, article.getAlreadyOpened());
        assertEquals("http://x/a1", article.getShareUrl());

        // For a MagazineArticle the featured image comes from featured_image.url, and the share
        // link is the app's store page instead of the article url.
        Article magazine = new Article(json("a2", 5).put("content_type", "MagazineArticle")
                .put("featured_image", new JSONObject().put("url", "http://img/a2.png")).toString());
        assertEquals("http://img/a2.png", magazine.featuredImageUrl);
        assertEquals("https://play.google.com/store/apps/details?id=nl.bririlio.android.viva", magazine.getShareUrl());
    }

    @Test(expected = JSONException.class)
    public void parsingRefusesAnArticleWithoutTitle() throws JSONException {
        JSONObject json = json("a1", 5);
        json.remove("title");
        new Article(json.toString());
    }

    @Test
    public void dateTextFollowsTheAge() throws JSONException {
        // Ages under an hour read as net binnen, and whole hours are truncated, so 90 minutes
        // reads as 1 uur, up to 23 uur at 23 hours 59 minutes. Three days gives the Dutch weekday
        // form, and two weeks gives the full Dutch date with year.
        assertEquals("net binnen", new Article(json("a", 59).toString()).getDateString());
        assertEquals("1 uur geleden", new Article(json("a", 90).toString()).getDateString());
        assertEquals("23 uur geleden", new Article(json("a", 23 * 60 + 59).toString()).getDateString());
        Date threeDays = new Date(System.currentTimeMillis() - 3 * 24 * 3600000L);
        assertEquals(new SimpleDateFormat("EEEE d MMM", new Locale("nl")).format(threeDays),
                new Article(json("a", 3 * 24 * 60).toString()).getDateString());
        Date twoWeeks = new Date(System.currentTimeMillis() - 14 * 24 * 3600000L);
        assertEquals(new SimpleDateFormat("d MMM yyyy", new Locale("nl")).format(twoWeeks),
                new Article(json("a", 14 * 24 * 60).toString()).getDateString());
    }

    @Test
    public void relatedIdsAreJoinedAndSplit() throws JSONException {
        Article article = new Article(json("a1", 5).toString());
        assertNull(article.getRelatedArticles());
        // Ids come back in order with duplicates kept; an empty list reads back as null, like an
        // article that never had related ids.
        article.setRelatedArticles(Arrays.asList("b", "c", "b"));
        assertArrayEquals(new String[] {"b", "c", "b"}, article.getRelatedArticles());
        article.setRelatedArticles(Arrays.<String>asList());
        assertNull(article.getRelatedArticles());
    }
}
