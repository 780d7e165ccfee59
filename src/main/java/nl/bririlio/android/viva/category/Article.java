/*
 * Maps one API article between JSON, a row in the "articles" table and the values shown to the
 * reader. The JSON constructor reads the required fields and stores missing optional ones as "" or
 * null. ORMLite uses the no-arg constructor to rebuild rows when loading. Related article ids are
 * kept as one comma-joined string: setRelatedArticles writes it and getRelatedArticles splits it.
 * getDateString turns the creation time into a Dutch relative or calendar label.
 */
package nl.bririlio.android.viva.category;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "articles")
public class Article {
    @DatabaseField(id = true)
    public String id;
    @DatabaseField
    public String title;
    @DatabaseField
    public String content;
    @DatabaseField
    public String channel;
    @DatabaseField
    private String content_type;
    @DatabaseField
    public String stylesheet_url;
    @DatabaseField
    private Date created;
    @DatabaseField
    public String authors;
    @DatabaseField
    public String categories;
    @DatabaseField
    public String avatars;
    @DatabaseField
    public String featuredImageUrl;
    @DatabaseField
    private String url;
    @DatabaseField
    private String pdf_url;
    @DatabaseField
    private String relatedArticles;
    @DatabaseField
    public Boolean alreadyOpened;
    /**
     * Raw JSON the article was parsed from; only the JSON constructor sets it.
     */
    @DatabaseField
    public String jsonString;

    public Article() {}

    /**
     * Gives null rather than an empty array when nothing is stored, so callers must check; "a,b"
     * gives {"a", "b"}.
     */
    public String[] getRelatedArticles() {
        if (relatedArticles != null && !TextUtils.isEmpty(relatedArticles)) {
            return relatedArticles.split(",");
        }
        return null;
    }

    public Boolean getAlreadyOpened() {
        return alreadyOpened;
    }

    public String getDateString() {
        Calendar currentTime = Calendar.getInstance();
        Calendar articleTime = Calendar.getInstance();
        articleTime.setTime(created);
        // Elapsed time is truncated to whole hours: 90 minutes gives 1, so "1 uur geleden". A
        // creation time in the future gives a negative count and falls into the first branch.
        long time = currentTime.getTimeInMillis() - articleTime.getTimeInMillis();
        int millisPerHour = 1000 * 60 * 60;
        int hours = (int) (time / millisPerHour);
        String dateStr = "";

        if (hours < 1) {
            dateStr = "net binnen";
        } else if (hours < 24) {
            dateStr = hours + " uur geleden";
        } else if (hours < 24 * 7)  {
            SimpleDateFormat dt = new SimpleDateFormat("EEEE d MMM", new Locale("nl"));
            dateStr = dt.format(created);
        } else {
            SimpleDateFormat dt = new SimpleDateFormat("d MMM yyyy", new Locale("nl"));
            dateStr = dt.format(created);
        }
        return dateStr;
    }

    public String getShareUrl() {
        // Magazine articles all share one fixed store listing link instead of their own url.
        if (isMagazineArticle()) return "https://play.google.com/store/apps/details?id=nl.bririlio.android.viva";
        return url;
    }

    public boolean isMagazineArticle() {
        return content_type.equals("MagazineArticle");
    }

    /**
     * getString throws JSONException when id, title, content, content_type or created is absent.
     * channel, stylesheet_url, url and pdf_url fall back to "" when absent or JSON null.
     */
    public Article(String jsonArticleData) throws JSONException {
        jsonString = jsonArticleData;
        JSONObject articleObject = new JSONObject(jsonArticleData);

        id = articleObject.getString("id");
        title = articleObject.getString("title");
        content = articleObject.getString("content");
        channel = articleObject.isNull("channel") ? "" : articleObject.getString("channel");
        content_type = articleObject.getString("content_type");
        alreadyOpened = false;
        stylesheet_url = articleObject.isNull("stylesheet_url") ? "" : articleObject.getString("stylesheet_url");

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd H:m:s", Locale.getDefault());
        // The API separates date and time with "T", which this pattern does not accept, so it
        // becomes a space. A parse failure is only printed and leaves created unset.
        String dateString = articleObject.getString("created").replace("T", " ");
        try {
            this.created = format.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Only the first author is kept. An empty first author becomes "", whereas an empty first
        // category or avatar becomes null. An empty array leaves the field null.
        if (!articleObject.isNull("authors")) {
            JSONArray authorsArray = articleObject.getJSONArray("authors");
            if (authorsArray.length() > 0) {
                this.authors = authorsArray.getString(0);
                this.authors = TextUtils.isEmpty(this.authors) ? "" : this.authors;
            }
        }

        if (!articleObject.isNull("categories")) {
            JSONArray categoriesArray = articleObject.getJSONArray("categories");
            if (categoriesArray.length() > 0) {
                this.categories = categoriesArray.getString(0);
                this.categories = TextUtils.isEmpty(this.categories) ? null : this.categories;
            }
        }

        avatars = "";
        if (!articleObject.isNull("avatars")) {
            if (articleObject.getJSONArray("avatars").length() > 0) {
                avatars = articleObject.getJSONArray("avatars").getString(0);
            }
        }
        // avatars ends as null both when the key is missing and when the first entry is empty.
        avatars = TextUtils.isEmpty(avatars) ? null : avatars;

        // The image URL sits one level down, in featured_image.url; it is "" when either level is
        // missing.
        if (articleObject.isNull("featured_image")) {
            featuredImageUrl = "";
        } else {
            JSONObject image = articleObject.getJSONObject("featured_image");
            featuredImageUrl = image.isNull("url") ? "" : image.getString("url");
        }

        url = articleObject.isNull("url") ? "" : articleObject.getString("url");
        pdf_url = articleObject.isNull("pdf_url") ? "" : articleObject.getString("pdf_url");
    }

    public void setAlreadyOpened(Boolean alreadyOpened) {
        this.alreadyOpened = alreadyOpened;
    }

    /**
     * Joins ids with commas and drops the trailing one, so ["a", "b"] gives "a,b". An empty list
     * stores "", which getRelatedArticles reports as null.
     */
    public void setRelatedArticles(List<String> ids) {
        String arr = "";
        for (String id : ids) {
            arr += id + ",";
        }
        relatedArticles = TextUtils.isEmpty(arr) ? arr : arr.substring(0, arr.length() - 1);
    }
}
