/*
 * Saves each article of a refresh response, inserting or replacing it by id, after the controller
 * has deleted all stored articles. An item that fails to parse or save is printed and skipped, so
 * one bad entry does not block the rest of the list.
 */
package nl.bririlio.android.viva.category;

import java.sql.SQLException;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;

class RefreshedArticlesSaveTask implements Callable<Void> {
    final ArticleDataController controller;

    private final JSONArray jsonItems;

    RefreshedArticlesSaveTask(ArticleDataController controller, final JSONArray jsonItems) {
        this.controller = controller;
        this.jsonItems = jsonItems;
    }

    @Override
    public Void call() {
        for (int i = 0; i < jsonItems.length(); i++) {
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
