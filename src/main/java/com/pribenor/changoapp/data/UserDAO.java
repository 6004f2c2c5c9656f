/*
 * Persists MobileUser rows through an ORMLite Dao taken from the DatabaseHelper at construction.
 * Both create and update empty the whole table before inserting, so they keep a single user row.
 * Each SQLException is printed and turned into 0 or null, and callers must check for those values.
 */
package com.pribenor.changoapp.data;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;
import com.pribenor.changoapp.mobileentity.MobileUser;

import java.sql.SQLException;
import java.util.List;

public class UserDAO {
	
	Dao<MobileUser, String> userDao;
	
	private DatabaseHelper databaseHelper;
	
	public UserDAO(DatabaseHelper db)
	{
		this.databaseHelper = db;
		try {
			userDao = db.getUserDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public int create(MobileUser user)
	{
		int result = 0;
		try {
			// Clearing first means a successful create leaves this user as the only stored row. If
			// the insert then fails, the table stays empty and 0 is returned.
			TableUtils.clearTable(databaseHelper.getConnectionSource(), MobileUser.class);
			result = userDao.create(user);
		} catch (SQLException e) {
			Log.e("error message",e.toString());
			e.printStackTrace();
		}
		return result;
	}
	
	public int update(MobileUser user)
	{
		try {
			TableUtils.clearTable(databaseHelper.getConnectionSource(), MobileUser.class);
			// This repeats create's clear-then-insert instead of changing a row in place, so the
			// result is the insert's row count.
			return userDao.create(user);
		} catch (SQLException e) {
			e.printStackTrace();
			return 0;
		}
		
	}
	
	public int delete(MobileUser user)
	{
		try {
			return userDao.delete(user);
		} catch (SQLException e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	public MobileUser getUserById(int uid)
	{
		try {
			QueryBuilder<MobileUser, String> qb = userDao.queryBuilder();
			qb.where().eq("userId", uid);
			PreparedQuery<MobileUser> pq = qb.prepare();
			return userDao.queryForFirst(pq);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public List<MobileUser> getAll()
	{
		try {
			return userDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}
	
    public MobileUser getCurrentUser()
    {
		try {
			QueryBuilder<MobileUser, String> qb = userDao.queryBuilder();
			// Matches rows whose current column equals 1. If several rows match, only the first
			// one the database returns comes back, and null comes back if none match.
			qb.where().eq("current", 1);
			PreparedQuery<MobileUser> pq = qb.prepare();
			return userDao.queryForFirst(pq);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
    }
    

}
