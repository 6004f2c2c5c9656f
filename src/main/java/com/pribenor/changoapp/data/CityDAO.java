/*
 * Provides lookup, listing, country filtering, insertion and deletion of Cities rows through an
 * ORMLite DAO taken from the database helper. Queries filter on the cityId or countryId columns,
 * and deletion looks the city up first and deletes the returned object. SQLExceptions are printed
 * and replaced by null or 0.
 */
package com.pribenor.changoapp.data;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.pribenor.changoapp.mobileentity.Cities;

import java.sql.SQLException;
import java.util.List;

public class CityDAO {

    /**
     * Null if the helper throws during construction.
     */
    private Dao<Cities, String> citiesDao;

    /**
     * Instantiates a new Cities dao.
     *
     * @param databaseHelper
     */
    public CityDAO(DatabaseHelper databaseHelper) {
        try {
            citiesDao = databaseHelper.getCitiesDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get City by id
     *
     * @param cityId
     * @return
     */
    public Cities getCityById(int cityId) {
        Cities city = null;

        try {
            QueryBuilder<Cities, String> qb = citiesDao.queryBuilder();
            qb.where().eq("cityId", cityId);
            PreparedQuery<Cities> pq = qb.prepare();
            // First matching row, or null when no city has this id or the query fails.
            city = citiesDao.queryForFirst(pq);
        } catch (SQLException s) {
            s.printStackTrace();
        }

        return city;
    }


    /**
     * delete City by id
     *
     * @param cityId
     */
    public int deleteCityById(int cityId) {
        int status = 0;
        try {
            // When no row matches, the lookup yields null and that null is handed to the delete.
            Cities city = getCityById(cityId);
            status = citiesDao.delete(city);
        } catch (SQLException s) {
            s.printStackTrace();
        }
        return status;
    }

    /**
     * Get cities by Country
     *
     * @param countryId
     * @return
     */
    public List<Cities> getCitiesAccToCountry(int countryId) {
        List<Cities> cities = null;

        try {
            QueryBuilder<Cities, String> qb = citiesDao.queryBuilder();
            // Filters on the countryId column; an empty list means the country has no cities,
            // while null means the query failed.
            qb.where().eq("countryId", countryId);
            PreparedQuery<Cities> pq = qb.prepare();
            cities = citiesDao.query(pq);
        } catch (SQLException s) {
            s.printStackTrace();
        }

        return cities;
    }

    /**
     * Get all the cities.
     *
     * @return List<Cities>
     */
    public List<Cities> getAll() {

        List<Cities> citiesList = null;
        try {

            citiesList = citiesDao.queryForAll();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return citiesList;
    }

    /**
     * Create new Cities
     *
     * @param cities the Cities
     */

    public int create(Cities cities) {
        int status = 0;
        try {
            // status is the row count reported for the insert, or 0 when it fails.
            status = citiesDao.create(cities);
        } catch (SQLException e) {
            Log.e("error message", e.toString());
            e.printStackTrace();

        }
        return status;
    }

}
