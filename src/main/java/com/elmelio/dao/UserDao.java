/*
 * Reads and writes the stored user through the shared database helper. The one instance comes from
 * getInstance and holds a Dao for UserData. The app keeps at most one meaningful user row: add
 * inserts one, query returns the first row and delete removes every row.
 */
package com.elmelio.dao;

import android.content.Context;

import com.elmelio.entity.UserData;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/**
 * ORMLite access to t_user. SQL errors are printed and not rethrown.
 */
public class UserDao {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static UserDao userDao;
    private DataBaseHelper helper;
    private Context context;
    /**
     * Stays null if getDao throws in the constructor, because the error is only printed there.
     */
    public Dao<UserData, Integer> userDaoOpe;

    public UserDao(Context context) {
        this.context = context;
        try {
            helper = DataBaseHelper.getHelper(context);
            userDaoOpe = helper.getDao(UserData.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取单例
     */
    public static UserDao getInstance(Context context) {
        // Double-checked locking: the second null test inside the lock stops two threads from each
        // building an instance.
        if (userDao == null) {
            synchronized (UserDao.class) {
                if (userDao == null) {
                    userDao = new UserDao(context);
                }
            }
        }
        return userDao;
    }

    // 增加一个UserData
    public void add(UserData user) {
        try {
            userDaoOpe.create(user);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // 查询第一个UserData,没有时返回null
    public UserData query() {
        UserData user = null;
        try {
            List<UserData> list = userDaoOpe.queryForAll();
            if (list != null && list.size() > 0) {
                // With several rows, the first in queryForAll order is returned.
                user = list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return user;
    }

    // 删除全部UserData
    public void delete() {
        try {
            List<UserData> list = userDaoOpe.queryForAll();
            if (list != null && list.size() > 0) {
                // All rows found are deleted in one call; an empty table is left untouched.
                userDaoOpe.delete(list);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
