/*
 * Writes the pages of a refresh response at positions 0 to n-1, after the controller has deleted
 * all stored pages. Any bad page throws, which rolls back every page this batch wrote.
 */
package nl.bririlio.android.viva.category;

import java.sql.SQLException;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;

class RefreshedGridPagesSaveTask implements Callable<Void> {
    final ArticleDataController controller;

    private final JSONArray jsonPages;

    RefreshedGridPagesSaveTask(ArticleDataController controller, final JSONArray jsonPages) {
        this.controller = controller;
        this.jsonPages = jsonPages;
    }

    @Override
    public Void call() throws SQLException, JSONException {
        for (int i = 0; i < jsonPages.length(); i++) {
            final GridPage g = new GridPage(i, jsonPages.getString(i));
            controller.gridPageDao.createOrUpdate(g);
        }
        return null;
    }

}
