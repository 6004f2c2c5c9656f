/*
 * Keeps one row of limit settings through an ORMLite Dao taken from the DatabaseHelper. create
 * removes every stored row before inserting, and the reader returns whichever row comes first.
 * SQLExceptions are printed and mapped to 0 or null.
 */
package com.pribenor.changoapp.data;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.pribenor.changoapp.entity.UserRouteDescriptionLimits;

import java.sql.SQLException;

public class UserRouteDescriptionLimitsDAO  {

	  private Dao<UserRouteDescriptionLimits, String> userRouteDescriptionLimitsDAO;
	  
	    public UserRouteDescriptionLimitsDAO(DatabaseHelper db)
	    {
			try {
				this.userRouteDescriptionLimitsDAO = db.getUserRouteDescriptionLimitsDao();
			} catch (SQLException e) {
				e.printStackTrace();
			}
	    }
	    
	    public UserRouteDescriptionLimits getUserRouteDescriptionLimits()
	    {
			try {
				QueryBuilder<UserRouteDescriptionLimits, String> qb = userRouteDescriptionLimitsDAO.queryBuilder();
				PreparedQuery<UserRouteDescriptionLimits> pq = qb.prepare();
				// The query has no where clause, so this is the first row the database yields, or
				// null on an empty table.
				return userRouteDescriptionLimitsDAO.queryForFirst(pq);
			} catch (SQLException e) {
				e.printStackTrace();
				return null;
			}
	    }  
	    
	    
	    
	    public int delete()
	    {
			try {
	    	   // With no where clause the prepared delete matches every row, and the return value
	    	   // is the number of rows removed.
	    	   DeleteBuilder<UserRouteDescriptionLimits, String> qb = userRouteDescriptionLimitsDAO.deleteBuilder();
	    	   PreparedDelete<UserRouteDescriptionLimits> pq = qb.prepare();
	    	   return userRouteDescriptionLimitsDAO.delete(pq);
			} catch (SQLException e) {
				e.printStackTrace();
				return 0;
			}
		}
	    
	    public int create(UserRouteDescriptionLimits userRouteDescriptionLimits)
	    {
	    	int result = 0;
			try {
				// delete catches its own SQLException and returns 0, so a failed clear does not
				// stop the insert that follows.
				delete();
				result = userRouteDescriptionLimitsDAO.create(userRouteDescriptionLimits);
			} catch (SQLException e) {
				Log.e("error message",e.toString());
				e.printStackTrace();
			}
			return result;
		}
	    
		public int update(UserRouteDescriptionLimits mobileBalance)
		{
			try {
				// Returns the row count ORMLite reports, or 0 after the exception is printed.
				return userRouteDescriptionLimitsDAO.update(mobileBalance);
			} catch (SQLException e) {
				e.printStackTrace();
				return 0;
			}
		}
	
}
