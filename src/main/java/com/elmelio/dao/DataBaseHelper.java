package com.elmelio.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elmelio.entity.CheckAddr;
import com.elmelio.entity.ClockSet;
import com.elmelio.entity.UserData;
import com.elmelio.entity.WifiSet;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The one SQLite database of the app: the stored user, its clock set, Wi-Fi set and check-in
 * addresses. The DAOs share the single instance that getHelper hands out.
 */
public class DataBaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "fixpox.db";
    private static final int DATABASE_VERSION = 1;

    private static DataBaseHelper instance;

    private DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * 获取单例
     */
    public static synchronized DataBaseHelper getHelper(Context context) {
        if (instance == null) {
            instance = new DataBaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, UserData.class);
            TableUtils.createTable(connectionSource, WifiSet.class);
            TableUtils.createTable(connectionSource, ClockSet.class);
            TableUtils.createTable(connectionSource, CheckAddr.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The tables only cache what the server sends at login, so an upgrade drops and recreates them.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, UserData.class, true);
            TableUtils.dropTable(connectionSource, WifiSet.class, true);
            TableUtils.dropTable(connectionSource, ClockSet.class, true);
            TableUtils.dropTable(connectionSource, CheckAddr.class, true);
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
