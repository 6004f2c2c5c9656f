package com.pribenor.changoapp.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.pribenor.changoapp.entity.UserRouteDescriptionLimits;
import com.pribenor.changoapp.mobileentity.Categories;
import com.pribenor.changoapp.mobileentity.Cities;
import com.pribenor.changoapp.mobileentity.Countries;
import com.pribenor.changoapp.mobileentity.Language;
import com.pribenor.changoapp.mobileentity.MobileBalance;
import com.pribenor.changoapp.mobileentity.MobileMap;
import com.pribenor.changoapp.mobileentity.MobilePoi;
import com.pribenor.changoapp.mobileentity.MobilePoiDescription;
import com.pribenor.changoapp.mobileentity.MobileRoute;
import com.pribenor.changoapp.mobileentity.MobileRouteDetails;
import com.pribenor.changoapp.mobileentity.MobileRouteInstructions;
import com.pribenor.changoapp.mobileentity.MobileRoutePoint;
import com.pribenor.changoapp.mobileentity.MobileSecurityQuestion;
import com.pribenor.changoapp.mobileentity.MobileUser;
import com.pribenor.changoapp.mobileentity.SupportLanguage;
import com.pribenor.changoapp.mobileentity.Type;

import java.io.IOException;
import java.sql.SQLException;

/**
 * @see OrmLiteSqliteOpenHelper
 */

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Name of the SQLite file the base helper opens; the initializer in the constructor is built
     * from the same context before any DAO is requested.
     */
    private static final String DATABASE_NAME = "osmroute.sqlite";

    /**
     * Raising this makes the base helper call onUpgrade, which drops every listed table and
     * rebuilds the schema through onCreate, so all stored rows are lost rather than migrated.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Each DAO below is created lazily by its getter, kept until close() sets it back to null, and
     * then created again on the next getter call.
     */
    private Dao<Countries, String> countriesDao = null;
    private Dao<Cities, String> citiesDao = null;
    private Dao<Categories, String> categoriesDao = null;
    private Dao<Type, String> typesDao = null;
    private Dao<Language, String> languagesDao = null;
    private Dao<SupportLanguage, String> supportLanguageDao = null;
    private Dao<MobileUser, String> userDao = null;
    private Dao<MobileMap, String> mapDao = null;
    private Dao<MobilePoi, String> poiDao = null;
    private Dao<MobilePoiDescription, String> poiDetailsDao = null;
    private Dao<MobileBalance, String> mobileBalanceDao = null;
    private Dao<MobileSecurityQuestion, String> securityQuestionDao = null;
    private Dao<MobileRoute, String> routeDao = null;
    private Dao<MobileRouteDetails, String> routeDetailsDao = null;
    private Dao<MobileRouteInstructions, String> routeInstructionsDao = null;
    private Dao<MobileRoutePoint, String> routePointDao = null;
    private Dao<UserRouteDescriptionLimits, String> userRouteDescriptionLimitsDAO = null;
    /**
     * Filled on the first getConnectionSource() call; every later call returns that same object.
     */
    private ConnectionSource connectionSource = null;

    /**
     * Runs the initializer and closes it before the constructor returns, so its work is finished
     * before any DAO getter can open the database. An IOException from it is only printed, and the
     * helper is still constructed.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        DatabaseInitializer initializer = new DatabaseInitializer(context);
        try {
            initializer.createDatabase();
            initializer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public ConnectionSource getConnectionSource() {
        // The base class is asked only once; afterwards the stored source is returned, and every
        // DAO getter goes through here.
        if (connectionSource == null) {
            connectionSource = super.getConnectionSource();
        }

        return connectionSource;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        Log.i(DatabaseHelper.class.getName(), "onCreate");
        try {
            Log.i(DatabaseHelper.class.getName(), "onCreate");
            // One createTable call per entity; an entity needs a line here before its DAO can read
            // or write rows.
            TableUtils.createTable(connectionSource, Cities.class);
            TableUtils.createTable(connectionSource, MobileUser.class);
            TableUtils.createTable(connectionSource, Countries.class);
            TableUtils.createTable(connectionSource, MobileSecurityQuestion.class);
            TableUtils.createTable(connectionSource, MobileBalance.class);
            TableUtils.createTable(connectionSource, Categories.class);
            TableUtils.createTable(connectionSource, Type.class);
            TableUtils.createTable(connectionSource, Language.class);
            TableUtils.createTable(connectionSource, SupportLanguage.class);
            TableUtils.createTable(connectionSource, MobileMap.class);
            TableUtils.createTable(connectionSource, MobilePoi.class);
            TableUtils.createTable(connectionSource, MobilePoiDescription.class);
            TableUtils.createTable(connectionSource, MobileRoute.class);
            TableUtils.createTable(connectionSource, MobileRoutePoint.class);
            TableUtils.createTable(connectionSource, MobileRouteDetails.class);
            TableUtils.createTable(connectionSource, MobileRouteInstructions.class);
            TableUtils.createTable(connectionSource, UserRouteDescriptionLimits.class);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        Log.i(DatabaseHelper.class.getName(), "onUpgrade");
        try {
            // The true argument ignores errors such as the table not existing, so an upgrade over
            // a partial schema still reaches onCreate.
            TableUtils.dropTable(connectionSource, MobileUser.class, true);
            TableUtils.dropTable(connectionSource, Cities.class, true);
            TableUtils.dropTable(connectionSource, Countries.class, true);
            TableUtils.dropTable(connectionSource, MobileSecurityQuestion.class, true);
            TableUtils.dropTable(connectionSource, MobileBalance.class, true);
            TableUtils.dropTable(connectionSource, Categories.class, true);
            TableUtils.dropTable(connectionSource, Type.class, true);
            TableUtils.dropTable(connectionSource, Language.class, true);
            TableUtils.dropTable(connectionSource, SupportLanguage.class, true);
            TableUtils.dropTable(connectionSource, MobileMap.class, true);
            TableUtils.dropTable(connectionSource, MobilePoi.class, true);
            TableUtils.dropTable(connectionSource, MobilePoiDescription.class, true);
            TableUtils.dropTable(connectionSource, MobileRoute.class, true);
            TableUtils.dropTable(connectionSource, MobileRoutePoint.class, true);
            TableUtils.dropTable(connectionSource, MobileRouteDetails.class, true);
            TableUtils.dropTable(connectionSource, MobileRouteInstructions.class, true);
            TableUtils.dropTable(connectionSource, UserRouteDescriptionLimits.class, true);
            // The schema is rebuilt by reusing onCreate, so both methods end with the same set of
            // tables that onCreate creates.
            onCreate(db, connectionSource);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the Database Access Object (DAO) for our MobileUser class. It will create it or just give the cached
     * value.
     */
    public Dao<MobileUser, String> getUserDao() throws SQLException {
        // Created on first use and cached; a SQLException from creating the DAO reaches the
        // caller, and the field stays null so the next call tries again.
        if (userDao == null) {
            userDao = DaoManager.createDao(getConnectionSource(), MobileUser.class);
        }
        return userDao;
    }

    /**
     * Returns the Database Access Object (DAO) for our Countries class. It will create it or just give the cached value.
     */
    public Dao<Countries, String> getCountriesDao() throws SQLException {
        if (countriesDao == null) {
            countriesDao = DaoManager.createDao(getConnectionSource(), Countries.class);
        }
        return countriesDao;
    }

    /**
     * Returns the Database Access Object (DAO) for our MobileSecurityQuestion class. It will create it or just give the cached
     * value.
     */
    public Dao<MobileSecurityQuestion, String> getSecurityQuestionDao() throws SQLException {
        if (securityQuestionDao == null) {
            securityQuestionDao = DaoManager.createDao(getConnectionSource(), MobileSecurityQuestion.class);
        }
        return securityQuestionDao;
    }

    /**
     * Returns the Database Access Object (DAO) for our Cities class. It will create it or just give the cached value.
     */
    public Dao<Cities, String> getCitiesDao() throws SQLException {
        if (citiesDao == null) {
            citiesDao = DaoManager.createDao(getConnectionSource(), Cities.class);
        }
        return citiesDao;
    }

    /**
     * Returns the Database Access Object (DAO) for our MobileBalance class. It will create it or just give the cached value.
     */
    public Dao<MobileBalance, String> getMobilebalaneDao() throws SQLException {
        // Same lazy pattern as the other getters; the method name is used by callers as it stands.
        if (mobileBalanceDao == null) {
            mobileBalanceDao = DaoManager.createDao(getConnectionSource(), MobileBalance.class);
        }
        return mobileBalanceDao;
    }

    /**
     * Returns the Database Access Object (DAO) for our UserRouteDescriptionLimits class. It will create it or just give the cached value.
     */
    public Dao<UserRouteDescriptionLimits, String> getUserRouteDescriptionLimitsDao() throws SQLException {
        if (userRouteDescriptionLimitsDAO == null) {
            userRouteDescriptionLimitsDAO = DaoManager.createDao(getConnectionSource(), UserRouteDescriptionLimits.class);
        }
        return userRouteDescriptionLimitsDAO;
    }

    /**
     * Returns the Database Access Object (DAO) for our Categories class. It will create it or just give the cached value.
     */
    public Dao<Categories, String> getCategoriesDao() throws SQLException {
        if (categoriesDao == null) {
            categoriesDao = DaoManager.createDao(getConnectionSource(), Categories.class);
        }
        return categoriesDao;
    }

    /**
     * Returns the Database Access Object (DAO) for our Type class. It will create it or just give the cached value.
     */
    public Dao<Type, String> getTypesDao() throws SQLException {
        if (typesDao == null) {
            typesDao = DaoManager.createDao(getConnectionSource(), Type.class);
        }
        return typesDao;
    }

    /**
     * Returns the Database Access Object (DAO) for our Language class. It will create it or just give the cached value.
     */
    public Dao<Language, String> getLanguagesDao() throws SQLException {
        if (languagesDao == null) {
            languagesDao = DaoManager.createDao(getConnectionSource(), Language.class);
        }
        return languagesDao;
    }

    /**
     * Returns the Database Access Object (DAO) for our SupportLanguage class. It will create it or just give the cached value.
     */
    public Dao<SupportLanguage, String> getSupportLanguagesDao() throws SQLException {
        if (supportLanguageDao == null) {
            supportLanguageDao = DaoManager.createDao(getConnectionSource(), SupportLanguage.class);
        }
        return supportLanguageDao;
    }

    /**
     * Returns the Database Access Object (DAO) for our MobileMap class. It will create it or just give the cached value.
     */
    public Dao<MobileMap, String> getMapDao() throws SQLException {
        if (mapDao == null) {
            mapDao = DaoManager.createDao(getConnectionSource(), MobileMap.class);
        }
        return mapDao;
    }

    /**
     * Returns the Database Access Object (DAO) for our MobilePoi class. It will create it or just give the cached value.
     */
    public Dao<MobilePoi, String> getPoiDao() throws SQLException {
        if (poiDao == null) {
            poiDao = DaoManager.createDao(getConnectionSource(), MobilePoi.class);
        }
        return poiDao;
    }

    /**
     * Returns the Database Access Object (DAO) for our MobilePoiDescription class. It will create it or just give the
     * cached value.
     */
    public Dao<MobilePoiDescription, String> getPoiDetailsDao() throws SQLException {
        if (poiDetailsDao == null) {
            poiDetailsDao = DaoManager.createDao(getConnectionSource(), MobilePoiDescription.class);
        }
        return poiDetailsDao;
    }

    /**
     * Returns the Database Access Object (DAO) for our MobileRoute class. It will create it or just give the cached value.
     */
    public Dao<MobileRoute, String> getRouteDao() throws SQLException {
        if (routeDao == null) {
            routeDao = DaoManager.createDao(getConnectionSource(), MobileRoute.class);
        }
        return routeDao;
    }

    /**
     * Returns the Database Access Object (DAO) for our MobileRoutePoint class. It will create it or just give the cached
     * value.
     */
    public Dao<MobileRoutePoint, String> getRoutePointDao() throws SQLException {
        if (routePointDao == null) {
            routePointDao = DaoManager.createDao(getConnectionSource(), MobileRoutePoint.class);
        }
        return routePointDao;
    }

    /**
     * Returns the Database Access Object (DAO) for our MobileRouteDetails class. It will create it or just give the
     * cached value.
     */
    public Dao<MobileRouteDetails, String> getRouteDetailsDao() throws SQLException {
        if (routeDetailsDao == null) {
            routeDetailsDao = DaoManager.createDao(getConnectionSource(), MobileRouteDetails.class);
        }
        return routeDetailsDao;
    }

    /**
     * Returns the Database Access Object (DAO) for our MobileRouteInstructions class. It will create it or just give the
     * cached value.
     */
    public Dao<MobileRouteInstructions, String> getRouteInstructionsDao() throws SQLException {
        if (routeInstructionsDao == null) {
            routeInstructionsDao = DaoManager.createDao(getConnectionSource(), MobileRouteInstructions.class);
        }
        return routeInstructionsDao;
    }

    @Override
    public boolean isOpen() {
        return super.isOpen();
    }

    /**
     * Close the database connections and clear any cached DAOs.
     */
    @Override
    public void close() {
        // The base helper is closed first, then every cached DAO is dropped, so the next getter
        // call creates a new DAO through getConnectionSource().
        super.close();
        Log.i("DBclosed", "closed");
        userDao = null;
        mapDao = null;
        poiDao = null;
        poiDetailsDao = null;
        routeDao = null;
        routeDetailsDao = null;
        routeInstructionsDao = null;
        routePointDao = null;
        countriesDao = null;
        citiesDao = null;
        categoriesDao = null;
        typesDao = null;
        languagesDao = null;
        securityQuestionDao = null;
        mobileBalanceDao = null;
        supportLanguageDao = null;
        userRouteDescriptionLimitsDAO = null;

    }
}
