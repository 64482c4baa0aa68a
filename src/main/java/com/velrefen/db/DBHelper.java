/*
 * Keeps at most one xUtils database open at a time, named after an MD5-hashed tag. setTag or
 * resetTag chooses the name and closes any database opened under a different one. getDbManager
 * then opens the database lazily, while resetTag opens it at once. The name and the open manager
 * live in static state on one shared instance, so a tag must be set before the first getDbManager
 * call.
 */
package com.velrefen.db;

import com.velrefen.util.MD5Util;

import java.io.IOException;

import org.xutils.DbManager;
import org.xutils.db.table.TableEntity;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * @desc  数据库的帮助类
 */
public class DBHelper {
    /**
     * Any change from the version stored on the device triggers the upgrade listener in initDb,
     * which drops the whole database.
     */
    private static final int DB_VERSION = 6;
    /**
     * The hashed tag fills the placeholder, so each distinct tag maps to its own database file.
     */
    private static final String DB_NAME_TEMP = "loong_db_shore_%1$s";

    /**
     * Stays null until setTag or resetTag runs.
     */
    private static String dbName = null;
    private static DBHelper dbHelper = new DBHelper();
    private DbManager dbManager = null;

    /**
     * With no tag set, the exception is thrown and caught only to print a stack trace; execution
     * continues and initDb receives a null name.
     */
    public static DbManager getDbManager(){
        if (dbName == null){
            try {
                throw new Exception("请初始化数据库标识符");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (dbHelper.dbManager == null){
            dbHelper.initDb(dbName);
        }
        return dbHelper.dbManager;
    }

    /**
     * 重置标识TAG，如果，传入的TAG与上一次的不用，会关闭原数据库
     */
    public static DBHelper setTag(String tag){
        String tagTmp = generateTag(tag);
        String tmpName = String.format(DB_NAME_TEMP,tagTmp);
        // Setting the same tag again keeps the open manager untouched; a different tag closes it,
        // and the next getDbManager opens the new one.
        if (!tmpName.equals(dbName)){
            closeDb();
            dbName = tmpName;
        }
        return dbHelper;
    }

    /**
     * 重置TAG,会关闭上一个数据库，并创建配置新的链接
     */
    public static DBHelper resetTag(String tag){
        String tagTmp = generateTag(tag);
        String tmpName = String.format(DB_NAME_TEMP,tagTmp);
        // Same check as setTag, but the new database is opened immediately rather than on first
        // access.
        if (!tmpName.equals(dbName)){
            closeDb();
            dbName = tmpName;
            dbHelper.initDb(dbName);
        }
        return dbHelper;
    }

    private void initDb(String dbName) {
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                .setDbName(dbName)
                .setDbVersion(DB_VERSION)
                .setAllowTransaction(true)
                .setTableCreateListener(new DbManager.TableCreateListener() {
                    @Override
                    public void onTableCreated(DbManager db, TableEntity<?> table) {
                    }
                })
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                        try {
                            // Old tables are discarded rather than migrated, so all stored rows
                            // are lost on a version change.
                            db.dropDb();//删除之前的数据表
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                });
        dbManager = x.getDb(daoConfig);
    }

    private static void closeDb(){
        if (dbHelper.dbManager != null) {
            try {
                dbHelper.dbManager.close();
                // The reference is cleared only after close succeeds; on IOException the old
                // manager stays assigned.
                dbHelper.dbManager = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String generateTag(String str){
        // String.getBytes uses the platform default charset, and a null tag throws before hashing.
        return MD5Util.getInstance().getMD5(str.getBytes());
    }
}
