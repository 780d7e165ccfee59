/*
 * Inserts or replaces, by id, each article from a load-more response inside the controller's
 * transaction. An item that fails to parse or save is printed and skipped rather than thrown, so
 * the other articles are still committed.
 */
package nl.bririlio.android.viva.category;

import java.sql.SQLException;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;

class MoreArticlesSaveTask implements Callable<Void> {
    final ArticleDataController controller;

    private final JSONArray jsonItems;

    MoreArticlesSaveTask(ArticleDataController controller, final JSONArray jsonItems) {
        this.controller = controller;
        this.jsonItems = jsonItems;
    }

    @Override
    public Void call() {
        for (int i = 0; i < jsonItems.length(); i++) {
            // The catch sits inside the loop, so one bad item does not stop the rest.
            try {
                final Article a = new Article(jsonItems.getString(i));
                controller.articleDao.createOrUpdate(a);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
