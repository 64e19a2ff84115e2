/*
 * Wraps one SQLite database, opened or created by name in the constructor, behind table-level
 * helpers for creating and dropping tables, inserting, updating, deleting and reading rows. Every
 * method works on the shared mDb handle, so initDatabase must have run, as the constructor does,
 * before any other call, and closeDatabase ends its use. Most write helpers catch SQLException and
 * report failure as false, while insert, query and getAllData let errors pass to the caller.
 */
package cn.ralrato.gosearch.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class SQLiteDatabaseDao {
	
	SQLiteDatabase mDb;
	Cursor mCursor = null;
	ArrayList<HashMap<String, Object>> mListData;
	Context mContext;
	String mDatabaseName;

	public SQLiteDatabaseDao(Context aContext, String aDatabaseName){
		mContext = aContext;
		mDatabaseName = aDatabaseName;
		initDatabase(aDatabaseName);
	}
	
	public boolean initDatabase(String aDatabaseName) {
		mDatabaseName = aDatabaseName;
		// CREATE_IF_NECESSARY makes the file on first use, so a new name yields an empty database
		// rather than an error.
		mDb = mContext.openOrCreateDatabase(aDatabaseName, SQLiteDatabase.CREATE_IF_NECESSARY, null);
		return true;
	}
	
	public boolean closeDatabase(String aDatabaseName) {
		mDb.close();
		return true;
	}
	
	public boolean createTable(String table, String tableField) {
		boolean bSuccess = false;
		try {
			// tableField is appended straight after the name, so it must begin with the
			// parenthesised column list, e.g. "(_id integer primary key, press_count integer)".
			String sql = "create table if not exists " + table + tableField;
			mDb.execSQL(sql);	
			bSuccess = true;
		} catch (SQLException e) {
			bSuccess = false;
			Log.e("createTable error: ");
		}		
	
		return bSuccess;
	}

	public boolean dropTable(String table) {
		boolean bSuccess = false;
		try {
			String sql = "drop table " + table;
			mDb.execSQL(sql);	
			bSuccess = true;
		} catch (SQLException e) {
			bSuccess = false;
			Log.e("createTable error: ");
		}		
	
		return bSuccess;
	}
	
	public Object query(String table, String[] columns, String selection, int iSN) {
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		String orderBy = null;
		Integer value = null; 

		// The cursor is kept in the mCursor field, but it is closed before returning.
		mCursor = mDb.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
		// Each row overwrites value, so the result is the int in column columns[iSN] of the last
		// matching row, or null when no row matches.
		while (mCursor.moveToNext()) {
			value = mCursor.getInt(mCursor.getColumnIndex(columns[iSN]));
		}
		mCursor.close();
		return value;
	}
	
	public boolean update(String table, ContentValues values, String whereClause) {
		boolean bSuccess = false;
		String[] whereArgs = null;
		try {
			mDb.update(table, values, whereClause, whereArgs);
			bSuccess = true;
		} catch (SQLException e) {
			
		}
		
		return bSuccess;
	}

	public boolean updateKeyCount(String table, String primaryKey, String key, int iValue) {
		boolean bSuccess = true;
		try {
            // Selects rows whose key column equals iValue; only the first row found is changed.
            String sql = String.format("select %s,%s from %s where %s = %d", primaryKey, key, table, key, iValue);
            Cursor cur = mDb.rawQuery(sql, null);	
            if (!cur.moveToFirst()) {
            	cur.close();
            	return false;
            }
			int curValue = cur.getInt(cur.getColumnIndex(key));
			int primaryValue = cur.getInt(cur.getColumnIndex(primaryKey));
			cur.close();
            // The stored count grows by iValue, e.g. a row with key 3 and iValue 3 is written back
            // as 6, addressed by its primary key.
            curValue += iValue;
            sql = String.format("update %s set %s = %d where %s = %d", table, key, curValue, primaryKey, primaryValue);
			mDb.execSQL(sql);
        } catch (SQLException e) {
            bSuccess = false;
        }
		
		return bSuccess;
	}
	
	
	public boolean delete(String table, String whereClause, int id){
		boolean bSuccess = true;
		// The one bound argument fills the single "?" placeholder that whereClause is expected to
		// hold.
		String[] whereArgs = new String[] { String.valueOf(id) };
		try {
			mDb.delete(table, whereClause, whereArgs);
		} catch (SQLException e) {
			bSuccess = false;
		}		
		return bSuccess;
		
	}
	
	public boolean delete(String table, String whereClause){
		boolean bSuccess = false;
		String[] whereArgs = null;
		try {
			mDb.delete(table, whereClause, whereArgs);
			bSuccess = true;
		} catch (SQLException e) {
			
		}		
		return bSuccess;
	}

	public void insert(String table, ContentValues values){
		String nullColumnHack = null;
		mDb.insert(table, nullColumnHack, values);
	}
	
	public ArrayList<HashMap<String, Object>> getAllData(String table, String[] columns){
		String sql = "select * from "+ table; 
		Cursor c = mDb.rawQuery(sql,null);
		// Values are keyed by position, so columns must list at least as many names as the table
		// has, in table order; every value is read as a String.
		int columnsSize = c.getColumnCount();
		ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
		
		while(c.moveToNext()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			for(int i = 0; i < columnsSize; i++) {
				String strResult = c.getString(i);
				map.put(columns[i], strResult);
			}
			listData.add(map);
		}
		c.close();
		return listData;
	}
	
}
