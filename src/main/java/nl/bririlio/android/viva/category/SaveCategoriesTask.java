package nl.bririlio.android.viva.category;

import java.sql.SQLException;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;

/*
 * Saves the categories from the server in the local db
 */
class SaveCategoriesTask implements Callable<Void> {
	final CategoryDataController controller;
    private final JSONArray jsonItems;
    
    /*
     * @param jsonItems: data to save in local db 
     */

	SaveCategoriesTask(CategoryDataController controller, JSONArray jsonItems) {
		this.controller = controller;
		this.jsonItems = jsonItems;
	}

	@Override
	public Void call() {
		// Save the new categories        	
		for (int j = 0; j < jsonItems.length(); j++)
		{	
					try {
						Category category = new Category(jsonItems.getString(j));
						controller.categoryDao.createOrUpdate(category);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (SQLException e) {
						e.printStackTrace();
					}
		}		
		return null;
	}
}
