/*
 * Wraps an ORMLite DAO for Countries, with lookup and deletion by the countryId column, insertion,
 * a full listing sorted by a per-language description column, and a distinct single-column query.
 * The column names for the sorted listing and the distinct query are built from caller strings at
 * run time. SQL errors are printed and turned into null or 0 results.
 */
package com.pribenor.changoapp.data;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.pribenor.changoapp.mobileentity.Countries;

import java.sql.SQLException;
import java.util.List;

public class CountryDAO {

    /**
     * Null if the helper throws in the constructor.
     */
    private Dao<Countries, String> countriesDao;


    /**
     * Instantiates a new Countries dao.
     *
     * @param databaseHelper
     */
    public CountryDAO(DatabaseHelper databaseHelper) {
        try {
            countriesDao = databaseHelper.getCountriesDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get Country by id
     *
     * @param countryId
     * @return
     */
    public Countries getCountryById(int countryId) {
        Countries country = null;

        try {
            QueryBuilder<Countries, String> qb = countriesDao.queryBuilder();
            qb.where().eq("countryId", countryId);
            PreparedQuery<Countries> pq = qb.prepare();
            country = countriesDao.queryForFirst(pq);
        } catch (SQLException s) {
            s.printStackTrace();
        }

        return country;
    }

    /**
     * Get Countries By Language
     *
     * @param lName
     * @return
     */
    public List<Countries> getCountriesByLanguage(String lName) {
        List<Countries> country = null;

        try {
            // lName is used as a column name, not a value: only that column is requested, and
            // DISTINCT collapses repeated values of it into one row.
            QueryBuilder<Countries, String> qb = countriesDao.queryBuilder().distinct().selectColumns(lName);
            country = qb.query();
        } catch (SQLException s) {
            s.printStackTrace();
        }

        return country;
    }

    /**
     * delete country by id
     *
     * @param countryId
     */
    public int deleteCountryById(int countryId) {

        int status = 0;

        try {


            // Null when no country has this id; that null is passed straight to delete.
            Countries country = getCountryById(countryId);

            status = countriesDao.delete(country);

        } catch (SQLException s) {
            s.printStackTrace();
        }

        return status;
    }


    /**
     * Get all the countries.
     *
     * @return List<Countries>
     */
    public List<Countries> getAll(String languageSequence) {

        List<Countries> countriesList = null;
        try {

            // The sort column is "dsc" followed by the language sequence, e.g. sequence "3" sorts
            // ascending on column dsc3, so the caller's sequence picks which description column
            // sets the order.
            QueryBuilder<Countries, String> qb = countriesDao.queryBuilder().orderBy(("dsc" + languageSequence), true);
            PreparedQuery<Countries> pq = qb.prepare();
            countriesList = countriesDao.query(pq);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return countriesList;
    }

    /**
     * Create new Country
     *
     * @param countries the Country
     */

    public int create(Countries countries) {
        int status = 0;
        try {
            // status is the insert's reported row count, or 0 after a failure.
            status = countriesDao.create(countries);
        } catch (SQLException e) {
            Log.e("error message", e.toString());
            e.printStackTrace();

        }
        return status;
    }


}
