package cn.ralrato.gosearch.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.SystemClock;

import cn.ralrato.gosearch.R;
import cn.ralrato.gosearch.entities.UserCollection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Set;

/**
 * Provide the utility methods for stat data
 * 
 */
public class StatUtils {
	/** TAG */
	private static final String TAG = "StatUtils";
	/** min use time */
	public static final long STATICTISC_MIN_USETIME = 100;
	/** interval time to cal user time(ms) */
	private static final long STATICTISC_USEDHOURS_FREQUENCY = 1000;
	/** separate string */
	private static final String STATISTICS_DATA_SEPARATE_STRING = "|||";
	
    /** context */
    Context mContext;
    /** sharedprefernces helper */
    SharedPreferencesHelper mShared;
    /** SharedPreferences */
    private static final String SHAREDPREFERENCES_STATUTILS = "stat_shareprefernece";
    /** key of random device id */
	private static final String RANDOM_DEVICE_ID_KEY = "stat_random_deviceid";
    /** key of first start time */
    private static final String FIRST_START_TIME_KEY = "frist_start_time";
    /** key of last use time */
    private static final String LAST_USE_TIME_KEY = "last_use_time";
    /** key of total use time */
	private static final String LAST_TOTAL_USE_TIME_KEY = "last_total_use_time";
    /** key of un-upload use time */
	private static final String LAST_UNUPLOAD_USE_TIME_KEY = "last_unupload_use_time";
	/** key of last upload key */
	private static final String LAST_UPLOAD_TIME_KEY = "last_upload_time";
	/** key of net use time */
	private static final String LAST_NET_USE_TIME_KEY = "last_net_use_time";
	/** default deviceid if exception */
	private static final String DEFAULT_RANDOM_DEVICE_ID = "999999999";
	/** initial is OK? */
	boolean mBInitOK = false;
	/** total use time */
	private long mlLastTotalUseTime;
	/** last upload time */
	private String msLastUploadTime;
	/** current upoad time */
	private String msCurUploadTime;
	/** use time from start to current upate time */
	private long mlCurUseTime;
	/** user time from last upload to start time*/
	private long mlUnloadUseTime;
	/** start time */
	private long mlFirstStartTime;
	/** current start Time */
	private long mlCurStartTime;
	/** current upload time */
	private long mlCurUploadTime;
	/** user time from last net use time */
	private long mlLastNetUseTime;
	/** user time from last use time */
    private long mlLastUseTime;
    /** upload flag */
    private boolean mUploadFlag = false;
    /** user id*/
    private String mUID = null;
    /** sqlite db */
    private MySQLiteHelper mMySQLiteHelper;
    /** read db */
    private SQLiteDatabase mReadDb = null;
    /** write db */
    private SQLiteDatabase mWriteDb = null;
    /** db cursor */
    private Cursor mCursor = null;
    
    /**
     * @param aContext context
     */
    public StatUtils(Context aContext) {
    	// Both steps must succeed; any exception leaves mBInitOK false. After that, getPubStatData
    	// returns "" and setLastPubStatData does nothing.
    	mContext = aContext;
    	mShared = new SharedPreferencesHelper(mContext, SHAREDPREFERENCES_STATUTILS);
    	try {
	    	initPubInfo();
	    	openDataRecordDatabase();
	    	mBInitOK = true;
    	} catch (Exception e) {
    		Log.e(TAG, "init error: " + e);
    		mBInitOK = false;
    	}	
    }
    
    /*
     * init info
     */
    private boolean initPubInfo() {
    	
    	// Upload is enabled only when the flag_upload resource is exactly "1".
    	if (mContext.getString(R.string.flag_upload).equals("1")) {
				mUploadFlag = true;
		} else {
			mUploadFlag = false;
		}
    	// set start time
    	mlCurStartTime = (new Date()).getTime();
    	 // first start time
    	mlFirstStartTime = mShared.getLong(FIRST_START_TIME_KEY);
    	// The first start time is written only while the stored value is 0, so it is kept across
    	// later runs.
    	if (mlFirstStartTime == 0) {
    		// set first start time
    		mlFirstStartTime = mlCurStartTime;
    		mShared.putLong(FIRST_START_TIME_KEY, mlFirstStartTime);
    	}
    	// last use time
    	mlLastUseTime = getLastUseTime();
    	// total use time
    	mlLastTotalUseTime = getTotalUseTime();
    	// last upload time
    	msLastUploadTime = getLastUploadTime();
    	// last net use time
    	mlLastNetUseTime = getNetUseTime();
    	// unupload use time
    	mlUnloadUseTime = mShared.getLong(LAST_UNUPLOAD_USE_TIME_KEY);
    	// get UID
    	mUID = getUID();
    	return true;
    }
    
    /**
     * @return report data
     * @throws Exception on failure
     */
    public String getPubStatData() throws Exception {
    	String result = "";

    	if (mBInitOK) {      	
	    	// Fields are joined by "|||" in this order: time, id, "android-" plus release, build
	    	// id, model, app version, total use seconds, language and region, and last upload
	    	// time.
	    	StringBuffer statisticsDataStringBuffer = new StringBuffer();
	    	// get current time
	    	Date date = new Date();
	    	/* unit ms */
	    	mlCurUploadTime = date.getTime();
	    	SimpleDateFormat formater=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.SIMPLIFIED_CHINESE);
	    	// formatted upload time
	    	msCurUploadTime = formater.format(date);
	    	// time
	    	statisticsDataStringBuffer.append(msCurUploadTime);
	    	statisticsDataStringBuffer.append(STATISTICS_DATA_SEPARATE_STRING);
	    	// user id
	    	String deviceidString = getUID();
	    	// Without this, a failed id lookup would append the text "null".
	    	if (deviceidString == null) {
	    		deviceidString = DEFAULT_RANDOM_DEVICE_ID;
	    	}
	    	statisticsDataStringBuffer.append(deviceidString);
	    	statisticsDataStringBuffer.append(STATISTICS_DATA_SEPARATE_STRING);
	    	statisticsDataStringBuffer.append("android-").append(android.os.Build.VERSION.RELEASE);
	    	statisticsDataStringBuffer.append(STATISTICS_DATA_SEPARATE_STRING);
	    	// rom
	    	statisticsDataStringBuffer.append(android.os.Build.ID);
	    	statisticsDataStringBuffer.append(STATISTICS_DATA_SEPARATE_STRING);
	    	// product model
	    	statisticsDataStringBuffer.append(android.os.Build.MODEL);
	    	statisticsDataStringBuffer.append(STATISTICS_DATA_SEPARATE_STRING);
	    	// app version
	    	String verName = SystemUtils.getVersionName(mContext, mContext.getPackageName());
	    	statisticsDataStringBuffer.append(verName);
	    	statisticsDataStringBuffer.append(STATISTICS_DATA_SEPARATE_STRING);
	    	// total time
	    	mlCurUseTime = (mlCurUploadTime - mlCurStartTime);
	    	mlCurUseTime /= STATICTISC_USEDHOURS_FREQUENCY;
	    	long lUseTime = mlCurUseTime + mlLastTotalUseTime;
	    	statisticsDataStringBuffer.append(lUseTime);
	    	statisticsDataStringBuffer.append(STATISTICS_DATA_SEPARATE_STRING);
	    	// language and region
	    	statisticsDataStringBuffer.append(SystemUtils.getLangRegion(mContext));	 
	    	
	    	// last upload time
	    	String lastUploadTime = getLastUploadTime();
	    	// If no upload time is stored yet and the lookup returns null, StringBuffer appends
	    	// the text "null".
	    	statisticsDataStringBuffer.append(STATISTICS_DATA_SEPARATE_STRING).append(lastUploadTime);
	    	
	    	result = statisticsDataStringBuffer.toString();
        }
	return result;
    }
    
    /**
     * @param aContext context
     */
    public void setLastPubStatData(Context aContext) {
    	if (mBInitOK) {
	    	// Moving the start mark to the upload moment makes the next report count only time
	    	// after this upload, so no interval is added to the total twice. This relies on
	    	// getPubStatData having just set mlCurUploadTime, msCurUploadTime and mlCurUseTime, so
	    	// call it first.
	    	mlCurStartTime = mlCurUploadTime;
	    	long lUseTime = mlLastTotalUseTime + mlCurUseTime;
	    	mlLastTotalUseTime = lUseTime;
	    	setTotalUseTime(lUseTime);
	    	setLastUseTime(mlCurUseTime);
	    	// Only the field is zeroed here. The value stored under the un-upload key stays until
	    	// setCurUploadUseTime writes it.
	    	mlUnloadUseTime = 0;
	    	msLastUploadTime = msCurUploadTime;
	    	setLastUploadTime(msLastUploadTime);
	    	mlLastNetUseTime = 0;
	    	setNetUseTime(mlLastNetUseTime);
    	}
    }
    
    /**
     * @return cur use time
     */
    public long getCurUploadUseTime() {
    	Date date = new Date();
    	long lCurTime = date.getTime();
    	// This overwrites the same mlCurUseTime that setLastPubStatData adds to the total. A call
    	// between getPubStatData and setLastPubStatData changes the amount committed.
    	mlCurUseTime = (lCurTime - mlCurStartTime);
    	mlCurUseTime /= STATICTISC_USEDHOURS_FREQUENCY;
    	// Seconds since the current start mark plus the carried un-uploaded seconds, e.g. 30 s
    	// elapsed plus 45 carried returns 75.
    	return mlCurUseTime + mlUnloadUseTime;
    }
    
    /**
     * @param aCurUseTime cur use time
     */
    public void setCurUploadUseTime(long aCurUseTime) {
    	// This is persisted so un-uploaded seconds survive a restart; initPubInfo reads them back.
    	mShared.putLong(LAST_UNUPLOAD_USE_TIME_KEY, aCurUseTime);
    	mlUnloadUseTime = aCurUseTime;
    }
    
    /**
     * @return uid
     */
    public String getUID() {
    	// The id is cached after the first non-null result. A null result is not cached and is
    	// retried on the next call.
    	if (mUID == null) {
    		mUID = getVirtualIMEI(mContext);
    	}
    	return mUID;
    }
    
    /**
     * @return success or not
     */
    public boolean openDataRecordDatabase() {
    	mMySQLiteHelper = new MySQLiteHelper(mContext, "userdata.db", null, 2);
    	mWriteDb = mMySQLiteHelper.getWritableDatabase();
    	// The table is initialised through the writable handle before the readable one is opened.
    	mMySQLiteHelper.initTable(mWriteDb);
    	mReadDb = mMySQLiteHelper.getReadableDatabase();
    	return true;
    }
    
    /**
     * close db
     */
    public void closeDataRecordDatabase() {
    	// Only the cursor and the write handle are closed; mReadDb is not closed here.
    	if (mCursor != null) {
    		mCursor.close();
    	}
    	if (mWriteDb != null) {
    		mWriteDb.close();
    	}
    }
    
    /**
     * Load the press counts stored in the database into the map. If an entry
     * already exists in the map, the stored count is added to it.
     * 
     * @param mStatId2PressCountMap pressHistroy
     */
    public void initStatId2PressCountMap(Map<String, Integer> mStatId2PressCountMap) {
    	if (mStatId2PressCountMap == null) {
			Log.e(TAG, "map is null!");
			return;
		}
    	
    	try {
    		// mCursor is one field shared by every query method, so each query replaces the
    		// previous cursor. These methods must not run concurrently or interleave.
    		mCursor = mWriteDb.query(SQLiteDbConst.getTableNameUserdata(), SQLiteDbConst.getUserDataColumns(), null, null, null, null, null);
    		while (mCursor.moveToNext()) {
				int pressCountIndex = mCursor.getColumnIndex(SQLiteDbConst.getPressCount());
				Integer pressCount = mCursor.getInt(pressCountIndex);
				int firstFunctionIdIndex = mCursor.getColumnIndex(SQLiteDbConst.getFirstFunctionId());
				Integer firstFunctionId = mCursor.getInt(firstFunctionIdIndex);
				int secondFunctionIdIndex = mCursor.getColumnIndex(SQLiteDbConst.getSecondFunctionId());
				Integer secondFunctionId = mCursor.getInt(secondFunctionIdIndex);
				
				// Keys take the form "first|second", for example "3|7". Counts already in the map
				// are added to the stored ones, not replaced.
				String statId = firstFunctionId + "|" + secondFunctionId;
				if (mStatId2PressCountMap.containsKey(statId)) {
					int countNum = mStatId2PressCountMap.get(statId);
					mStatId2PressCountMap.put(statId, (countNum + pressCount));
				} else {
					mStatId2PressCountMap.put(statId, pressCount);
				}
    		}
    	} catch(Exception e) {
    		e.printStackTrace();
    		// This early return skips the close at the end, so the cursor from this query stays
    		// open.
    		return;
    	}
    	
    	mCursor.close();
	}
    
	/**
	 * @param firstFunctionId first function id
	 * @param secondFunctionId second function id
	 * @param statId2PressCountMap pressHistroy
	 * 
	 * @return new pressHistroy
	 */
    public Map<String, Integer> updatePressHistory(int firstFunctionId, int secondFunctionId, Map<String, Integer> statId2PressCountMap) {
        String statId = firstFunctionId + "|" + secondFunctionId;
        if (statId2PressCountMap.containsKey(statId)) {
	        int countNum = statId2PressCountMap.get(statId);
	        statId2PressCountMap.put(statId, (countNum + 1));
        } else {
	        statId2PressCountMap.put(statId, 1);
        }
        return statId2PressCountMap;
	}
	
    /**
     * Store the station data into the memory.
     * Store the small window data or the state change.
     * 
     * @param firstFunctionId first function id
     * @param secondFunctionId second function id
     * @param isStateChanged whether the state changed
     * @param statId2PressCountMap pressHistroy
     * @return pressHistroy
	 */
    public Map<String, Integer> updatePressHistory(int firstFunctionId, int secondFunctionId, boolean isStateChanged, Map<String, Integer> statId2PressCountMap) {
        String statId = firstFunctionId + "|" + secondFunctionId;
        if (isStateChanged) {
	        // This variant records a flag of 1 or 0 instead of counting presses.
	        statId2PressCountMap.put(statId, 1);
        } else {
	        statId2PressCountMap.put(statId, 0);
        }
        return statId2PressCountMap;
	}
    
    /**
     * Store the record information into the database.
     * 
     * @param statId2PressCountMap press history
     * @param iPageType 1000 stores every entry, otherwise only the entries of this first function id
     */
    public void storeUserData2Database(Map<String, Integer> statId2PressCountMap, int iPageType) {
    	if (statId2PressCountMap == null || statId2PressCountMap.size() == 0) {
			Log.e(TAG, "no data in map!");
			return;
		}
    	try {
    		ContentValues cv = new ContentValues();
            Set<Entry<String, Integer>> entrySet = statId2PressCountMap.entrySet();
            Iterator<Entry<String, Integer>> it = entrySet.iterator();
            while (it.hasNext()) {
				Entry<String, Integer> entry = it.next();
				// A key that is not two integers joined by "|" throws here. The outer catch then
				// ends the whole loop, so the entries after it are not stored.
				String[] functionIdArr = entry.getKey().split("\\|");
				int firstFunctionId = Integer.parseInt(functionIdArr[0]);
				// A page type of 1000 stores every entry. Any other value stores only the keys
				// whose first id equals it.
				if (!(PublicDefine.PAGETYPE_MAX == iPageType ||
					iPageType == firstFunctionId)) {
					continue;
				}
				int secondFunctionId = Integer.parseInt(functionIdArr[1]);
		    	// The ids are written as plain integers so insertNewDataBySelection can read them
		    	// back out of this string.
		    	String selection = String.format("first_function_id = %d and second_function_id = %d", firstFunctionId, secondFunctionId);
		    	
				boolean isZhuanti = false;
				// This makes sure a row exists before the update; otherwise update would match
				// nothing. With isZhuanti false the new row gets no press count until the update
				// below.
				insertNewDataBySelection(selection, isZhuanti, mWriteDb);

	    		// The same ContentValues is reused; only the press count is put, and each entry
	    		// overwrites it.
	    		cv.put(SQLiteDbConst.getPressCount(), entry.getValue());
	    		mWriteDb.update(SQLiteDbConst.getTableNameUserdata(), cv, selection, null);
			}
    	} catch(ConcurrentModificationException e) {
    		Log.e(TAG, "ConcurrentModificationException !" + e);
    	} catch(NumberFormatException e) {
    		Log.e(TAG, "convert string to int error !" + e);
    	} catch(Exception e) {
    		Log.e(TAG, "store data to database failed!" + e);
    	}
    }
    
    /**
     * This function is used to get user data from memory, and return the user
     * data record to caller.
     * 
     * @param statId2PressCountMap data stored in memory
     * @return record
     */
    public String getUserDataFromMemory(Map<String, Integer> statId2PressCountMap) {
    	String record;
    	if (statId2PressCountMap == null || statId2PressCountMap.size() == 0) {
			Log.e(TAG, "no data in map!");
			return null;
		}

    	record = "";
    	Set<Entry<String, Integer>> entrySet = statId2PressCountMap.entrySet();
        Iterator<Entry<String, Integer>> it = entrySet.iterator();
        while (it.hasNext()) {
			
			Entry<String, Integer> entry = it.next();
			int countNum = entry.getValue();
			// Zero counts are left out. The result is null for an empty or null map and "" when
			// every count is 0. For example, {"3|7"=2, "4|1"=0} gives "3||7||2;".
			if (countNum == 0) {
				continue;
			}
			String[] functionIdArr = entry.getKey().split("\\|");
			
			try {
				int firstFunctionId = Integer.parseInt(functionIdArr[0]);
				int secondFunctionId = Integer.parseInt(functionIdArr[1]);
				record += firstFunctionId + "||" + secondFunctionId + "||"
						+ countNum + ";";
    		} catch(NumberFormatException e) {
    			Log.e(TAG, "convert string to int error !" + e);
    		} catch(Exception e) {
    			Log.e(TAG, "store data to database failed!" + e);
    		}
		}
		return record;
    }
    
    /**
     * This function is used to get user data from database,
     * and return the user data record to caller.
     * @return the data
     */
    public String getUserDataFromDatabase() {
    	
    	String record = "";
		
		try {
	    	mCursor = mReadDb.query(SQLiteDbConst.getTableNameUserdata(),
	    			SQLiteDbConst.getUserDataColumns(),
	    			null,
	    			null,
	    			null,
	    			null,
	    			null);
	    	while (mCursor.moveToNext()) {
	    		int pressCountIndex = mCursor.getColumnIndex(SQLiteDbConst.getPressCount());
	    		Integer pressCount = mCursor.getInt(pressCountIndex);
	    		// Rows zeroed by setLastUserData are skipped, so only presses since the last clear
	    		// are reported.
	    		if (pressCount == 0) {
					continue;
				}
	    		int firstFunctionIdIndex = mCursor.getColumnIndex(SQLiteDbConst.getFirstFunctionId());
	    		Integer firstFunctionId = mCursor.getInt(firstFunctionIdIndex);
	    		int secondFunctionIdIndex = mCursor.getColumnIndex(SQLiteDbConst.getSecondFunctionId());
	    		Integer secondFunctionId = mCursor.getInt(secondFunctionIdIndex);
	    		record += firstFunctionId + "||" + secondFunctionId + "||"
						+ pressCount + ";";
	        }
		} catch(Exception e) {
			Log.e(TAG, "read user data from database failed!" + e);
			// A query failure returns null, which is distinct from "" for a table with no nonzero
			// counts.
			return null;
		}
		
		Log.i(TAG, "data record: " + record);
		mCursor.close();
		
		return record;
    }
    
    /**
     * This function is used to clear the user data in database.
     */
    public void setLastUserData() {
    	try {
    		ContentValues cv = new ContentValues();
    		cv.put(SQLiteDbConst.getPressCount(), 0);
    		// Counts are set to 0 rather than rows deleted, so later stores update the existing
    		// rows instead of inserting new ones.
    		mWriteDb.update(SQLiteDbConst.getTableNameUserdata(), cv, null, null);
    	} catch(Exception e) {
    		Log.e(TAG, "clear user data failed!");
    	}
    }
    
    /**
     * Insert a row for the function ids in the selection if no row matches it yet.
     */
    public void insertNewDataBySelection(String selection, boolean isZhuanti, SQLiteDatabase aDB) {
    	if (selection == null) {
			Log.e(TAG, "sql error: seleciton is null !");
			return;
		}

		try {
			mCursor = aDB.query(SQLiteDbConst.getTableNameUserdata(), SQLiteDbConst.getColumns(), selection, null, null, null, null);
			if (!mCursor.moveToNext()) {
				// The selection is split on spaces. For "first_function_id = 3 and
				// second_function_id = 7", token 2 is "3" and the last token is "7", so any
				// selection passed in must keep this exact word order and spacing.
				String[] selectArr = selection.split(" ");
				
				String firstFunctionId = null;
				String secondFunctionId = null;
				int length = selectArr.length;
				if (length > 2 && selectArr[2] != null && selectArr[2].length() != 0) {
					firstFunctionId = selectArr[2];
				}
				if (length > 2 && selectArr[length - 1] != null && selectArr[length - 1].length() != 0) {
					secondFunctionId = selectArr[length - 1];
				}
				ContentValues cv = new ContentValues();
				cv.put(SQLiteDbConst.getFirstFunctionId(), firstFunctionId);
				cv.put(SQLiteDbConst.getSecondFunctionId(), secondFunctionId);
				if (isZhuanti) {
					cv.put(SQLiteDbConst.getPressCount(), 1);
				}
				aDB.insert(SQLiteDbConst.getTableNameUserdata(), null, cv);
			}
			mCursor.close();
		} catch(Exception e) {
			Log.e(TAG, "store data to database failed!" + e);
		}
    }
    
    public List<UserCollection> getCollectionList() {
    	List<UserCollection> collectionList = new ArrayList<UserCollection>();
    	try {
    		mCursor = mWriteDb.query(SQLiteDbConst.getTableNameCollevtion(), SQLiteDbConst.getCollectionColumns(), null, null, null, null, null);
    	} catch (Exception e) {
    		Log.e(TAG, "get collection list failed!");
    		SystemUtils.showInfo(mContext, "get collection list failed!:" + e);
    		// On a query failure this returns an empty list, while getOriginaIdList returns null;
    		// callers must handle both cases.
    		return collectionList;
    	}
    	
    	while (mCursor.moveToNext()) {
    		UserCollection collection = new UserCollection();
			
    		int iconUrlIndex = mCursor.getColumnIndex(SQLiteDbConst.getIconUrl());
			String iconUrl = mCursor.getString(iconUrlIndex);
			collection.setIconUrl(iconUrl);
			
			int softTitleIndex = mCursor.getColumnIndex(SQLiteDbConst.getSoftTitle());
			String softTitle = mCursor.getString(softTitleIndex);
			collection.setSoftTitle(softTitle);
			
			int originalIdIndex = mCursor.getColumnIndex(SQLiteDbConst.getOriginalId());
			String originalId = mCursor.getString(originalIdIndex);
			collection.setOriginalId(originalId);
			
			int googleIdIndex = mCursor.getColumnIndex(SQLiteDbConst.getGoogleId());
			String googleId = mCursor.getString(googleIdIndex);
			collection.setGoogleId(googleId);
			
			collectionList.add(collection);
		}
    	mCursor.close();
    	return collectionList;
    }
    
    public List<String> getOriginaIdList() {
    	List<String> originalIdList = new ArrayList<String>();
    	try {
    		mCursor = mReadDb.query(SQLiteDbConst.getTableNameCollevtion(), SQLiteDbConst.getCollectionColumns(), null, null, null, null, null);
	    	while (mCursor.moveToNext()) {
				int originalIdIndex = mCursor.getColumnIndex(SQLiteDbConst.getOriginalId());
				String originalId = mCursor.getString(originalIdIndex);
				originalIdList.add(originalId);
			}
    	} catch (Exception e) {
    		Log.e(TAG, "get collection list failed!");
    		return null;
    	}
    	mCursor.close();
    	return originalIdList;
    }
    
    /**
     * This function is used to collect or cancel the selected collect point.
     * Add the collection point to the collection list,
     * Move the collection point out of the collection list.
     * 
     * @param collection user wants to add the collection
     * @return success or failed
     */
    public boolean updateCollection(UserCollection collection, boolean isAddOrDelete) {
    	boolean updated = false;
    	if (collection == null) {
    		Log.e(TAG, "collection is null!");
    		return updated;
    	}
    	String iconUrl = collection.getIconUrl();
    	String softTitle = collection.getSoftTitle();
    	String originalId = collection.getOriginalId();
    	String googleId = collection.getGoogleId();
    	// All four fields must be non-empty even for a delete, although the delete matches on
    	// originalId alone.
    	if (iconUrl == null || iconUrl.length() == 0) {
			Log.e(TAG, "icon url is null!");
			return updated;
		}
    	if (softTitle == null || softTitle.length() == 0) {
			Log.e(TAG, "soft title is null!");
			return updated;
		}
    	if (originalId == null || originalId.length() == 0) {
			Log.e(TAG, "originalId is null!");
			return updated;
		}
    	if (googleId == null || googleId.length() == 0) {
			Log.e(TAG, "googleId is null!");
			return updated;
		}

    	try {
    		// mWriteDb is reassigned here, so closeDataRecordDatabase closes this handle.
    		mWriteDb = mMySQLiteHelper.getWritableDatabase();
    		
    		ContentValues cv = new ContentValues();
    		if (!isAddOrDelete) {
				String selection = "original_id = ?";
				// This removes every row with this originalId.
				mWriteDb.delete(SQLiteDbConst.getTableNameCollevtion(), selection, new String[] { originalId });
			} else {
				cv.put(SQLiteDbConst.getIconUrl(), iconUrl);
				cv.put(SQLiteDbConst.getSoftTitle(), softTitle);
				cv.put(SQLiteDbConst.getOriginalId(), originalId);
				cv.put(SQLiteDbConst.getGoogleId(), googleId);
				// No existence check is made, so adding the same originalId twice creates two
				// rows.
				mWriteDb.insert(SQLiteDbConst.getTableNameCollevtion(), null, cv);
			}
    		updated = true;
    	} catch(Exception e) {
    		Log.e(TAG, "get collection list failed!" + e);
    	}
    	return updated;
    }
    
    /**
     * @return upload time
     */
    private String getLastUploadTime() {
    	return mShared.getValue(LAST_UPLOAD_TIME_KEY);
    }
    
    /**
     * @param aTime upload time
     */
    private void setLastUploadTime(String aTime) {
    	mShared.putValue(LAST_UPLOAD_TIME_KEY, aTime);
    }
    
    /**
     * @return long use time
     */
    private long getNetUseTime() {
    	return mShared.getLong(LAST_NET_USE_TIME_KEY);
    }
    
    /**
     * @param aTime Use time
     */
    private void setNetUseTime(long aTime) {
    	mShared.putLong(LAST_NET_USE_TIME_KEY, aTime);
    }

    /**
     * @return last use time to update
     */
    private long getLastUseTime() {
    	long lastUseTime = 0;
    	// The last use time is stored as a string, unlike the total, which is stored as a long;
    	// each must be read with its matching getter.
    	String sTime = mShared.getValue(LAST_USE_TIME_KEY);
    	if (sTime == null) {
    		lastUseTime = 0;
    	} else {
    		// A stored value that is not a number throws here. The exception reaches the
    		// constructor, which leaves mBInitOK false and turns the public stat methods into
    		// no-ops.
    		mlLastUseTime = Long.parseLong(sTime);
    		lastUseTime = mlLastUseTime;
    	}
    	return lastUseTime;
    }
    
    /**
     * @param aTime last use time
     */
    private void setLastUseTime(long aTime) {
    	String sTime = String.valueOf(aTime);
    	mShared.putValue(LAST_USE_TIME_KEY, sTime);
    }
    
    /**
     * @return total use time
     */
    private long getTotalUseTime() {
    	return mShared.getLong(LAST_TOTAL_USE_TIME_KEY);
    }
    
    /**
     * @param aTime total use time
     */
    private void setTotalUseTime(long aTime) {
    	mShared.putLong(LAST_TOTAL_USE_TIME_KEY, aTime);
    }
    
    /**
     * @param aContext context
     * @return stored or newly generated random device id
     */
    private String getVirtualIMEI(Context aContext) {
    	String deviceidString = getDeviceIdFromSharedpreference(aContext);
    	long randomDeviceid;
    	if (deviceidString == null) {
    		randomDeviceid = SystemClock.elapsedRealtime();
    		try {
	    		Random rand = new Random();
	    		// Math.abs(Long.MIN_VALUE) stays negative, and the sum can wrap past
	    		// Long.MAX_VALUE, so the id is not guaranteed to be positive.
	    		randomDeviceid += Math.abs(rand.nextLong());
	    		// The id is saved before it is returned. If saving throws, null is returned and
	    		// getUID tries again on its next call.
	    		saveDeviceIdToSharedpreference(aContext, randomDeviceid);
    		} catch (Exception e) {
    			e.printStackTrace();
    			return null;
    		}
    		deviceidString = String.valueOf(randomDeviceid);
    	}
    	return deviceidString;
    }
    
    /**
     * @param aContext context
     * @param deviceId device id
     */
    private void saveDeviceIdToSharedpreference(Context aContext, long deviceId) {
    	String device = String.valueOf(deviceId);
    	mShared.putValue(RANDOM_DEVICE_ID_KEY, device);
    }
    
    /**
     * @param aContext contex
     * @return device id
     */
    private String getDeviceIdFromSharedpreference(Context aContext) {
    	return mShared.getValue(RANDOM_DEVICE_ID_KEY);
    }
    
    /**
     * @return upload flag
     */
    public boolean getUploadFlag() {
    	return mUploadFlag;
    }
}
