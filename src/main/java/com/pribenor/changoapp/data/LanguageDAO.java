package com.pribenor.changoapp.data;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.pribenor.changoapp.mobileentity.Language;

import java.sql.SQLException;
import java.util.List;

public class LanguageDAO {

	/**
	 * Stays null if the constructor's lookup fails; every method then throws a
	 * NullPointerException, which their SQLException handlers do not catch.
	 */
	private Dao<Language, String> languagesDao;

	public LanguageDAO(DatabaseHelper db) {
		try {
			this.languagesDao = db.getLanguagesDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null, not an empty list, when the query fails.
	 */
	public List<Language> getAll(){
		List<Language> languages = null;
		try {
			languages = this.languagesDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return languages;
	}
	
	public Language getLanguageById(int id) {
		Language l = null;
		try {
			QueryBuilder<Language, String> qb = this.languagesDao.queryBuilder();
			// Matches on the languageId column; queryForFirst gives null when no row matches or
			// the query fails.
			qb.where().eq("languageId", id);
			PreparedQuery<Language> pq = qb.prepare();
			l = this.languagesDao.queryForFirst(pq);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return l;
	}

	public List<Language> getLocalLanguages() {
		List<Language> l = null;
		try {
			QueryBuilder<Language, String> qb = this.languagesDao.queryBuilder();
			l = this.languagesDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return l;
	}

	public List<Language> getLanguages() {
		List<Language> ls = null;
		try {
			QueryBuilder<Language, String> qb = this.languagesDao.queryBuilder();
			ls = this.languagesDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ls;
	}

	public Language getLanguageByName(String name) {
		Language l = null;
		try {
			QueryBuilder<Language, String> qb = this.languagesDao.queryBuilder();
			qb.where().eq("languageName", name);
			PreparedQuery<Language> pq = qb.prepare();
			l = this.languagesDao.queryForFirst(pq);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return l;
	}

	/**
	 * Returns the count reported by the DAO, or 0 when the insert throws.
	 */
	public int create(Language object) {
		int affectedRows = 0;
		try {
			affectedRows = this.languagesDao.create(object);
		} catch (SQLException e) {
			Log.e("error message", e.toString());
			e.printStackTrace();
		}
		return affectedRows;
	}
}
