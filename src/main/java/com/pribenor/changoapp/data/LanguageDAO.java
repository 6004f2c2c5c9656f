/*
 * Wraps the helper's cached Language DAO with lookups and an insert that swallow SQL errors. Each
 * method goes through that one DAO. When a SQLException is thrown, the method prints it and
 * returns the default it started with: null for lookups and lists, 0 for create. getAll,
 * getLocalLanguages and getLanguages all run the same unfiltered query.
 */
package com.pribenor.changoapp.data;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.pribenor.changoapp.mobileentity.Language;

import java.sql.SQLException;
import java.util.List;

public class LanguageDAO {

	private Dao<Language, String> languagesDao;

	public LanguageDAO(DatabaseHelper db) {
		try {
			this.languagesDao = db.getLanguagesDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public List<Language> getAll(){
		List<Language> languages = null;
		try {
			languages = this.languagesDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return languages;
	}
	
	/**
	 * Matches the languageId column against id and returns the first matching row, or null when no
	 * row matches.
	 */
	public Language getLanguageById(int id) {
		Language language = null;
		try {
			QueryBuilder<Language, String> qb = this.languagesDao.queryBuilder();
			qb.where().eq("languageId", id);
			PreparedQuery<Language> pq = qb.prepare();
			language = this.languagesDao.queryForFirst(pq);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return language;
	}

	public List<Language> getLocalLanguages() {
		List<Language> languages = null;
		try {
			languages = this.languagesDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return languages;
	}

	public List<Language> getLanguages() {
		List<Language> languages = null;
		try {
			languages = this.languagesDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return languages;
	}

	/**
	 * Exact match on the languageName column; if several rows share a name, only the first row the
	 * query yields comes back.
	 */
	public Language getLanguageByName(String name) {
		Language language = null;
		try {
			QueryBuilder<Language, String> qb = this.languagesDao.queryBuilder();
			qb.where().eq("languageName", name);
			PreparedQuery<Language> pq = qb.prepare();
			language = this.languagesDao.queryForFirst(pq);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return language;
	}

	/**
	 * Returns the row count reported by the DAO's create, which stays 0 if the insert throws.
	 */
	public int create(Language language) {
		int affectedRows = 0;
		try {
			affectedRows = this.languagesDao.create(language);
		} catch (SQLException e) {
			Log.e("error message", e.toString());
			e.printStackTrace();
		}
		return affectedRows;
	}
}
