/*
 * Defines the app's SQLite database through ORMLite, creating tables for Article, GridPage,
 * NextOffset and Category and handing out one cached DAO per entity. On a version change onUpgrade
 * drops all four tables and recreates them, so stored rows are discarded, not migrated. close
 * clears the cached DAOs, so the next getter call fetches them again from getDao.
 */
package nl.bririlio.android.viva.category;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class VivaDatabaseHelper extends OrmLiteSqliteOpenHelper
{
	private static final String DATABASE_NAME = "Viva.db";
	/**
	 * Raising this number triggers onUpgrade on existing installs, which wipes every table.
	 */
	private static final int DATABASE_VERSION = 301;

        private Dao articleDao = null;
        private Dao gridPageDao = null;
        private Dao offsetDao = null;
	private Dao categoryDao = null;
	
	public VivaDatabaseHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource)
	{
		try
		{
			TableUtils.createTable(connectionSource, Article.class);
			TableUtils.createTable(connectionSource, GridPage.class);
			TableUtils.createTable(connectionSource, NextOffset.class);
			TableUtils.createTable(connectionSource, Category.class);
			
		}
		catch (SQLException e)
		{
			// Table creation failure is rethrown unchecked because the override cannot declare
			// SQLException.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) 
	{
		try
		{
			// The true flag ignores errors such as a missing table, so the drop also works on a
			// partially created database.
			TableUtils.dropTable(connectionSource, Article.class, true);
			TableUtils.dropTable(connectionSource, GridPage.class, true);
			TableUtils.dropTable(connectionSource, NextOffset.class, true);
                        TableUtils.dropTable(connectionSource, Category.class, true);

			onCreate(database, connectionSource);
		}
		catch (SQLException e)
		{
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public void close()
	{
		super.close();
                articleDao = null;
                gridPageDao = null;
                offsetDao = null;
		categoryDao = null;
	}

        /**
         * Each DAO getter calls getDao once and caches the result until close.
         */
        public Dao getArticleDao() throws SQLException
        {
                if (articleDao == null)
                {
                        articleDao = getDao(Article.class);
                }

                return articleDao;
        }
        
        public Dao getCategoryDao() throws SQLException
        {
                if (categoryDao == null)
                {
                	categoryDao = getDao(Category.class);
                }

                return categoryDao;
        }
        
        public Dao getGridPageDao() throws SQLException
        {
                if (gridPageDao == null)
                {
                        gridPageDao = getDao(GridPage.class);
                }

                return gridPageDao;
        }

        public Dao getOffsetDao() throws SQLException
        {
                if (offsetDao == null)
                {
                        offsetDao = getDao(NextOffset.class);
                }

                return offsetDao;
        }
        
      //Truncate the model table
        public void truncate(Class clazz) {
        	// Empties a table by dropping it and recreating it from the class mapping; SQL
        	// failures become RuntimeException.
        	try
        	{
        		TableUtils.dropTable(connectionSource, clazz, true);
        		TableUtils.createTable(connectionSource, clazz);
        	} catch (SQLException e) {
        		throw new RuntimeException(e);
        	}
        }
        
}
