package com.melvodor.client.android.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBManager {

    private DBHelper helper;
    private SQLiteDatabase db;

    public DBManager(Context context) {
        helper = new DBHelper(context);
        // 因为getWritableDatabase内部调用了mContext.openOrCreateDatabase(mName, 0,
        // mFactory);
        // 所以要确保context已初始化,我们可以把实例化DBManager(context)的步骤放在Activity的onCreate里
        db = helper.getWritableDatabase();
    }

    /**
     * add a history entry
     *
     * @param historyEntity
     *
     */
    public void add(HistoryEntity historyEntity) {
        // When the database is closed, the entry is dropped without any error.
        if (db.isOpen()) {
            db.beginTransaction();  //开始事务
            db.execSQL("INSERT INTO history(name, module) VALUES(?, ?)", new Object[]{historyEntity.getName(), historyEntity.getModule()});
            db.setTransactionSuccessful();  //设置事务标志成功
            db.endTransaction();    //结束事务
        }
    }

    /**
     * close database
     */
    public void closeDB() {
        // 释放数据库资源
        db.close();
    }

    /**
     * query the latest history entries of a module, null if the database is closed
     *
     * @return List
     */
    public List<HistoryEntity> query(String id) {
        // Returns null when the database is closed, and an empty list when the module has no rows.
        // Only _id and name are filled in.
        ArrayList<HistoryEntity> list = new ArrayList<HistoryEntity>();
        Cursor c = queryTheCursor(id);
        if (c == null) {
            return null;
        }
        while (c.moveToNext()) {
            HistoryEntity entry = new HistoryEntity();
            entry.set_id(c.getInt(c.getColumnIndex("_id")));
            entry.setName(c.getString(c.getColumnIndex("name")));
            list.add(entry);
        }
        c.close();
        return list;
    }

    /**
     * query the latest history entries of a module, return cursor
     *
     * @return Cursor
     */
    public Cursor queryTheCursor(String id) {
        if (db.isOpen()) {
            // At most seven rows, newest first by _id. The caller must close the returned cursor.
            return db.rawQuery("SELECT * FROM history where module=? order by _id desc LIMIT 7 ", new String[]{id});
        } else {
            return null;
        }
    }

    /**
     * delete history entries by name
     *
     * @param content 所要删除的记录的name字段
     */
    public void deleteOne(String content) {
        // Removes every row with this name, whatever its module. A null name becomes the text
        // "null".
        db.delete("history", "name = ?", new String[]{String.valueOf(content)});
    }

    public void delete(String  id){
//          删除该模块的所有历史记录
        String sqlStr = "delete from history where module=?";
        db.execSQL(sqlStr,new String[]{id});
        // Closes the shared database and opens it again, so this instance stays usable.
        closeDB();
        db = helper.getWritableDatabase();

    }

}
