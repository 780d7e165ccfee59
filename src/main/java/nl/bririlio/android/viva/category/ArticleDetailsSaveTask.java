package nl.bririlio.android.viva.category;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;

class ArticleDetailsSaveTask implements Callable<Void> {
    final ArticleDataController controller;

    private final Article theArticle;
    private final JSONArray jsonItems;
    ArticleDetailsSaveTask(ArticleDataController controller, final Article theArticle, final JSONArray jsonItems) {
        this.controller = controller;
        this.theArticle = theArticle;
        this.jsonItems = jsonItems;
    }

    @Override
    public Void call() throws SQLException, JSONException {
        // New ids are appended to those already stored, each once: "a,b" plus items a and c gives
        // "a,b,c". Unlike the list tasks, one bad item aborts the whole transaction.
        List<String> relatedArticleIds = new ArrayList<String>();
        if (theArticle.getRelatedArticles() != null) {
            relatedArticleIds.addAll(Arrays.asList(theArticle.getRelatedArticles()));
        }

        for (int i = 0; i < jsonItems.length(); i++) {
            final Article relatedArticle = new Article(jsonItems.getString(i));
            if (!relatedArticleIds.contains(relatedArticle.id)) relatedArticleIds.add(relatedArticle.id);
            controller.articleDao.createOrUpdate(relatedArticle);
        }

        theArticle.setRelatedArticles(relatedArticleIds);
        controller.articleDao.createOrUpdate(theArticle);
        return null;
    }
}
