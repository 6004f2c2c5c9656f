/*
 * Reads and writes Categories rows through an ORMLite DAO obtained from the database helper, and
 * runs one raw SQL query that ties categories to the route table by country. Lookups go by the
 * categoryId column, and deletion first fetches the row by id and then deletes that object. SQL
 * errors are printed and turned into null or 0 results.
 */
package com.pribenor.changoapp.data;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.pribenor.changoapp.mobileentity.Categories;

import java.sql.SQLException;
import java.util.List;

public class CategoryDAO {

    /**
     * Stays null if the helper throws in the constructor.
     */
    private Dao<Categories, String> categoriesDao;

    /**
     * Instantiates a new Categories dao.
     *
     * @param databaseHelper
     */
    public CategoryDAO(DatabaseHelper databaseHelper) {
        try {
            categoriesDao = databaseHelper.getCategoriesDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get Category by id
     *
     * @param categoryId
     * @return
     */
    public Categories getCategoryById(int categoryId) {
        Categories categories = null;

        try {
            QueryBuilder<Categories, String> qb = categoriesDao.queryBuilder();
            qb.where().eq("categoryId", categoryId);
            PreparedQuery<Categories> pq = qb.prepare();
            categories = categoriesDao.queryForFirst(pq);
        } catch (SQLException s) {
            s.printStackTrace();
        }

        return categories;
    }

    /**
     * delete Category by id
     *
     * @param categoryId
     */
    public int deleteCategoryById(int categoryId) {

        int status = 0;

        try {
            // Deletion reuses the lookup, so when no category has this id the object passed on to
            // delete is null.
            Categories categories = getCategoryById(categoryId);

            // status is the DAO's count of deleted rows, left at 0 when an exception is caught.
            status = categoriesDao.delete(categories);

        } catch (SQLException s) {
            s.printStackTrace();
        }

        return status;
    }


    /**
     * Get all the categories.
     *
     * @return
     */
    public List<Categories> getAll() {

        List<Categories> categoriesList = null;
        try {

            // Returns every row; null only when the query fails.
            categoriesList = categoriesDao.queryForAll();

        } catch (SQLException e) {

            e.printStackTrace();

        }

        return categoriesList;
    }

    /**
     * Create new Category
     *
     * @param categories the category
     */

    public int create(Categories categories) {
        int status = 0;
        try {
            // status holds the DAO's row count for the insert, or 0 on failure.
            status = categoriesDao.create(categories);
        } catch (SQLException e) {
            Log.e("error message", e.toString());
            e.printStackTrace();

        }
        return status;
    }

    public List<String[]> getCategoriesOfCountry(int countryId) {

        List<String[]> categories;
        try {
            String[] frstRow;

            // Raw rows come back as string arrays in the table's column order; the sub-select
            // collects the categoryId values of routes in the given country, and the id is bound
            // as a string parameter.
            GenericRawResults<String[]> rawResults =
                    categoriesDao.queryRaw("select * from categories where categoryId in (select categoryId from route where countryId = ?)",
                            String.valueOf(countryId));

            categories = rawResults.getResults();
            // Reading the first row makes an empty result throw IndexOutOfBoundsException, which
            // the catch below turns into a null return, so a country with no categories yields
            // null rather than an empty list.
            frstRow = categories.get(0);

        } catch (Exception e) {
            e.printStackTrace();
            categories = null;
        }

        return categories;
    }
}
