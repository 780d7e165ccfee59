/*
 * Stores load-more layout pages after the ones already cached: page i gets position length + i,
 * where length is the number of pages in memory when the response arrived. Any bad page throws and
 * rolls back the whole batch.
 */
package nl.bririlio.android.viva.category;

import java.sql.SQLException;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;

class MoreGridPagesSaveTask implements Callable<Void> {
    final ArticleDataController controller;

    private final JSONArray jsonPages;
    private final int length;
    MoreGridPagesSaveTask(ArticleDataController controller, final JSONArray jsonPages, int length) {
        this.controller = controller;
        this.jsonPages = jsonPages;
        this.length = length;
    }

    @Override
    public Void call() throws SQLException, JSONException {
        for (int i = 0; i < jsonPages.length(); i++) {
            final GridPage g = new GridPage(length + i, jsonPages.getString(i));
            controller.gridPageDao.createOrUpdate(g);
        }
        return null;
    }

}
