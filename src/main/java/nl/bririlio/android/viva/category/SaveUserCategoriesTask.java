package nl.bririlio.android.viva.category;

import java.sql.SQLException;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Marks the user's categories as selected in the local db
 */
class SaveUserCategoriesTask implements Callable<Void> {
	final CategoryDataController controller;
    private final JSONArray jsonItems;
    
    /*
     * @param jsonItems: the user's categories 
     */

	SaveUserCategoriesTask(CategoryDataController controller, JSONArray jsonItems) {
		this.controller = controller;
		this.jsonItems = jsonItems;
	}

	@Override
	public Void call() {			
		
		// Reset ALL user selected flags
		for (Category category : controller.getAllCategories()) {
    		try {
    			category.is_selected = false;
				controller.categoryDao.createOrUpdate(category);
			} catch (SQLException e) {
				e.printStackTrace();
			}    		    		
		}
		  
		// Select the user's categories        	
		for (int j = 0; j < jsonItems.length(); j++)
		{	
					try {
						JSONObject jsonItem = jsonItems.getJSONObject(j);
						controller.updateSelectedStateByCode(jsonItem.getString("code"), true);	    		
					} catch (JSONException e) {
						e.printStackTrace();
					}
		}		
		return null;
	}
}
