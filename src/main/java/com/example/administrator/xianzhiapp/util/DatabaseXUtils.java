/*
 * Holds one shared xUtils DaoConfig for the app database file at version 1, returned unchanged to
 * every caller.
 */
package com.example.administrator.xianzhiapp.util;

import org.xutils.DbManager;

public class DatabaseXUtils {

    private static final DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
            .setDbName("xianzhi.db")
            .setDbVersion(1);

    public static DbManager.DaoConfig getDaoconfig() {
        return daoConfig;
    }
}
