/*
 * Parses the whole response body as a single article and inserts or replaces its row by id. It
 * runs inside a transaction, so a parse or database error propagates and rolls the write back.
 */
package nl.bririlio.android.viva.category;

import java.sql.SQLException;
import java.util.concurrent.Callable;

import org.json.JSONException;

class ArticleDownloadSaveTask implements Callable<Void> {
    final ArticleDataController controller;

    private final String strResponse;

    ArticleDownloadSaveTask(ArticleDataController controller, String strResponse) {
        this.controller = controller;
        this.strResponse = strResponse;
    }

    @Override
    public Void call() throws SQLException, JSONException {
        final Article a = new Article(strResponse);
        controller.articleDao.createOrUpdate(a);
        return null;
    }
}
