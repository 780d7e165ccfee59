/*
 * Wraps an ORMLite DAO for Category rows, taken from a lazily acquired VivaDatabaseHelper, and
 * offers read queries plus write paths fed by server JSON. The isRefreshingData flag is the shared
 * state. refreshData sets it before asking ApiClient for categories, and
 * processRefreshedDataSuccess or processRefreshedDataError clears it when the result arrives.
 * onResume re-derives the flag from whether that request is still pending. The host Activity must
 * call onDestroy to release the helper, and it must implement ResultCallback for the no-connection
 * path.
 */
package nl.bririlio.android.viva.category;

import android.app.Activity;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import nl.bririlio.android.viva.common.PrefsHelper;
import nl.bririlio.android.viva.http.ApiClient;
import nl.bririlio.android.viva.http.ApiException;
import nl.bririlio.android.viva.http.ResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryDataController {
	
	private static String TAG = "CategoryDataController"; 

	Activity mActivity;
    public boolean isRefreshingData;
    
    Dao categoryDao;

    private VivaDatabaseHelper databaseHelper = null;

    /**
     * Acquires the helper once through OpenHelperManager and caches it; onDestroy releases it, so
     * a later call acquires a fresh one.
     */
    private VivaDatabaseHelper getHelper()
    {
            if (databaseHelper == null)
            {
                    databaseHelper = OpenHelperManager.getHelper(mActivity, VivaDatabaseHelper.class);
            }

            return databaseHelper;
    }
    
    public CategoryDataController(Activity activity) throws SQLException
    {
        this.mActivity = activity;
        this.categoryDao = getHelper().getCategoryDao();
        this.isRefreshingData = false;
    }
    
    public List<Category> getAllCategories() {
    	try {
    		return categoryDao.queryForAll();   			
    	} catch (SQLException e) {}    	
    	return new ArrayList<Category>();
    }
    
    /**
     * Builds a probe Category that carries only the code, so queryForSameId can look it up by id;
     * returns null when no row matches or the query throws.
     */
    public Category getCategoryByCode(String code) {
    	
    	Category c = new Category();
    	c.code = code;
    	try {
    		return (Category) categoryDao.queryForSameId(c);
    	} catch (SQLException e) {
    		e.printStackTrace();
    	}
    	return null;
    }
    
    public int getCount() {
    	try {
    		return (int) categoryDao.countOf();
    	} catch (SQLException e) {}
    	
    	return 0;
    }
    
    /**
     * Returns the rows whose is_selected column is true, or an empty list on SQLException.
     */
    public List getUserCategories() {
    	try {
    		return categoryDao.queryForEq("is_selected", true);   			
    	} catch (SQLException e) {}    	
    	return new ArrayList();
    }
    
	public void onDestroy()
	{
		if (databaseHelper != null)
		{
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
	}
	
	public void onResume() {
		// Restores the flag after the activity comes back, so refreshData does not start a second
		// request while an earlier one is still pending.
		isRefreshingData = ApiClient.isRequestPending(mActivity.getApplicationContext(), "ACTION_GET_REFRESH_CATEGORIES");
	}

	/*
	 * Callback results and refresh data methods
	 * 
	 */
	
	public void processRefreshedDataError()
	{
		isRefreshingData = false;
	}
	
	public boolean processRefreshedDataSuccess(String json)
	{
		JSONArray jsonItems;
		
		try {
			jsonItems = new JSONArray(json);
			
			//Remove all the current entries
			categoryDao.delete(categoryDao.queryForAll());

			// SaveCategoriesTask saves each JSON item with createOrUpdate inside one transaction
			// on the DAO's connection source.
			TransactionManager.callInTransaction(categoryDao.getConnectionSource(), new SaveCategoriesTask(this, jsonItems));
		} catch (JSONException e) {
			e.printStackTrace();
			// The assignment yields false, which clears the flag and reports failure in one step.
			return isRefreshingData = false;		
		} catch (SQLException e) {
			e.printStackTrace();
			return isRefreshingData = false;
		}
		
		isRefreshingData = false;
		return true;
	}
	
	public boolean processUserLoggedInSuccess(String json) {
		JSONArray jsonItemCategories;
		try {
			JSONObject response = new JSONObject(json);		
			jsonItemCategories = response.getJSONArray("categories");								
			TransactionManager.callInTransaction(categoryDao.getConnectionSource(), new SaveUserCategoriesTask(this, jsonItemCategories));
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		
		return false;
	}

	/*
	 * Marks a refresh as running
	 * And queries the server for new data
	 */
	
	public void refreshData()
	{
		// This guard keeps this controller to one refresh request at a time; when a user id is
		// stored, the user-specific refresh is requested instead of the general one.
		if (!isRefreshingData)
		{
			isRefreshingData = true;	
			// On ApiException the activity is notified through ResultCallback and the flag is
			// reset, so a later call can retry.
			try {
				String user_id = PrefsHelper.getUserId(mActivity
						.getApplicationContext());
				if (user_id != null) {
					ApiClient.refreshCategoriesForUser(mActivity.getApplicationContext());
				} else {
					ApiClient.refreshCategories(mActivity.getApplicationContext());
				}
			} catch (ApiException e) {
				((ResultCallback) mActivity).onNoConnection();
				isRefreshingData = false;
			}
		}
	}
	
	public void updateSelectedStateByCode(String code, boolean is_selected) {
    	try {
        	Category category = getCategoryByCode(code);
        	if (category != null) {
	    		category.is_selected = is_selected;
	    		// createOrUpdate writes the changed flag back; a code with no matching row is
	    		// ignored.
	    		categoryDao.createOrUpdate(category);
        	}
    	} catch (SQLException e) {
    		e.printStackTrace();
    	} 
	}
}
