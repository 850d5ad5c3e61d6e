/*
 * Stores users, their registered devices and a list of mapping-id strings in a local SQLite
 * database, with one shared helper per process. The first getInstance call builds the helper,
 * opens the database (creating the three tables on first use) and inserts an admin user row. Later
 * calls reuse the same read and write handles for every insert, update, delete and query. The
 * login, update and existence checks work on the user table, the device methods are keyed by user
 * id or device row id, and the mid methods treat the mapping table as a plain string list.
 */
package com.raltazo.ihomecare;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.veltaFen.utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Opened once in the constructor and kept for the helper's lifetime; every method below reuses
	 * these handles instead of reopening the database.
	 */
	private SQLiteDatabase wdb, rdb;

	private static final String DBNAME = "siteEnforcementRecorder.db";
	private static final int DBVERSION = 1;

	private static final String SQL_DELETE_USER_TABLE = "DROP TABLE IF EXISTS "
			+ UserTable.TABLE_NAME;
	private static final String SQL_CREATE_USER_TABLE = "CREATE TABLE "
			+ UserTable.TABLE_NAME + " ("
			+ UserTable.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ UserTable.COLUMN_NAME + " TEXT, "
			+ UserTable.COLUMN_PWD + " TEXT, "
			+ UserTable.COLUMN_IS_REMEBER_PWD + " TEXT DEFAULT '0', "
			+ UserTable.COLUMN_REG_TIME + " TEXT, "
			+ UserTable.COLUMN_LOGINED + " TEXT, "
			+ UserTable.COLUMN_ROLE + " TEXT )";

	private static final String SQL_DELETE_DEVICE_TABLE = "DROP TABLE IF EXISTS "
			+ DeviceTable.TABLE_NAME;
	private static final String SQL_CREATE_DEVICE_TABLE = "CREATE TABLE "
			+ DeviceTable.TABLE_NAME + " ("
			+ DeviceTable.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ DeviceTable.COLUMN_USERID + " INTEGER, "
			+ DeviceTable.COLUMN_NAME + " TEXT, "
			+ DeviceTable.COLUMN_TYPE + " TEXT, "
			+ DeviceTable.COLUMN_DEVID + " TEXT, "
			+ DeviceTable.COLUMN_PWD + " TEXT, "
			+ DeviceTable.COLUMN_REG_TIME + " TEXT )";

	private static final String SQL_CREATE_MID_TABLE = "CREATE TABLE "
			+ MidTable.TABLE_NAME + " ("
			+ MidTable.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ MidTable.COLUMN_MID + " TEXT )";

	/**
	 * The single shared helper; it is set by the first getInstance call and never cleared.
	 */
	private static DatabaseHelper mInstance;

	/**
	 * Double-checked locking builds the helper only on the first call. Later calls return the
	 * existing instance and ignore the context they are given.
	 */
	public static DatabaseHelper getInstance(Context context) {
		if (mInstance == null) {
			synchronized (DatabaseHelper.class) {
				if (mInstance == null) {
					mInstance = new DatabaseHelper(context);
				}
			}
		}
		return mInstance;
	}

	private DatabaseHelper(Context context) {
		super(context, DBNAME, null, DBVERSION);

		// Opening the writable database runs onCreate when the database file does not exist yet,
		// so the tables are in place before addUser runs.
		wdb = getWritableDatabase();
		rdb = getReadableDatabase();

		// Runs each time the singleton is built, adding an "admin" row with role "0" and a random
		// UUID as its password.
		addUser("admin", UUID.randomUUID().toString(), "0");
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		sqLiteDatabase.execSQL(SQL_CREATE_USER_TABLE);
		sqLiteDatabase.execSQL(SQL_CREATE_DEVICE_TABLE);
		sqLiteDatabase.execSQL(SQL_CREATE_MID_TABLE);
	}

	/**
	 * Drops the user and device tables and then rebuilds all tables through onCreate, so user and
	 * device rows are lost on a version bump.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion,
			int newVersion) {
		sqLiteDatabase.execSQL(SQL_DELETE_USER_TABLE);
		sqLiteDatabase.execSQL(SQL_DELETE_DEVICE_TABLE);
		onCreate(sqLiteDatabase);
	}

	/**
	 * New users start with the logged-in flag "0", and the remember-password flag takes the column
	 * default '0'. Returns the new row id, or -1 if the insert fails.
	 */
	public long addUser(String name, String pwd, String role) {
		ContentValues cv = new ContentValues();
		cv.put(UserTable.COLUMN_NAME, name);
		cv.put(UserTable.COLUMN_PWD, pwd);
		cv.put(UserTable.COLUMN_ROLE, role);
		cv.put(UserTable.COLUMN_LOGINED, "0");
		cv.put(UserTable.COLUMN_REG_TIME, getCurrentDayTime());

		return wdb.insert(UserTable.TABLE_NAME, null, cv);
	}

	/**
	 * Returns the new device row id, or -1 on failure; the registration time comes from
	 * getCurrentDayTime.
	 */
	public long addDevice(String deviceType, String deviceName,
			String devicePwd, String devId, int userId) {
		LogUtil.e("hiconkong", "addDevice /-/-/-/-/-/-/-  devid:" + devId);
		ContentValues cv = new ContentValues();
		cv.put(DatabaseHelper.DeviceTable.COLUMN_TYPE, deviceType);
		cv.put(DatabaseHelper.DeviceTable.COLUMN_NAME, deviceName);
		cv.put(DatabaseHelper.DeviceTable.COLUMN_PWD, devicePwd);
		cv.put(DatabaseHelper.DeviceTable.COLUMN_DEVID, devId);
		cv.put(DatabaseHelper.DeviceTable.COLUMN_USERID, userId);
		cv.put(DatabaseHelper.DeviceTable.COLUMN_REG_TIME, getCurrentDayTime());

		return wdb.insert(DeviceTable.TABLE_NAME, null, cv);
	}

	/**
	 * Renames the device whose row id (d_id) matches and returns the number of rows changed, which
	 * is 0 when no row has that id.
	 */
	public long editname(String devicename, long id) {
		ContentValues cv = new ContentValues();
		cv.put(DatabaseHelper.DeviceTable.COLUMN_NAME, devicename);
		return wdb.update(DeviceTable.TABLE_NAME, cv,
				DatabaseHelper.DeviceTable.COLUMN_ID + "=?" + "", new String[] {
						String.valueOf(id), });

	}

	/**
	 * Same pattern as editname but sets the device password; returns the count of updated rows.
	 */
	public long editpwd(String devicepw, long id) {
		ContentValues cv = new ContentValues();
		cv.put(DatabaseHelper.DeviceTable.COLUMN_PWD, devicepw);
		return wdb.update(DeviceTable.TABLE_NAME, cv,
				DatabaseHelper.DeviceTable.COLUMN_ID + "=?" + "", new String[] {
						String.valueOf(id), });

	}

	/**
	 * Deletes by device row id, not by the device's own devid string; returns how many rows were
	 * removed.
	 */
	public int delDevice(long d_id) {

		return wdb.delete(DeviceTable.TABLE_NAME, DatabaseHelper.DeviceTable.COLUMN_ID
				+ "=?", new String[] { String.valueOf(d_id) });
	}

	public long addMid(String mid) {
		ContentValues cv = new ContentValues();
		cv.put(DatabaseHelper.MidTable.COLUMN_MID, mid);
		return wdb.insert(MidTable.TABLE_NAME, null, cv);

	}

	/**
	 * The int is turned into its decimal text and matched against the mid text column, so a stored
	 * "42" is removed by delmid(42).
	 */
	public int delmid(int mid) {
		return wdb.delete(MidTable.TABLE_NAME, DatabaseHelper.MidTable.COLUMN_MID
				+ "=?", new String[] { String.valueOf(mid) });
	}

	/**
	 * True as soon as the cursor has one row, meaning at least one user has this exact name.
	 */
	public boolean isUserExist(String userNm) {
		String condition = UserTable.COLUMN_NAME + "=?";
		String[] selectionArgs = { userNm };

		Cursor cursor = rdb.query(UserTable.TABLE_NAME,
				new String[] { UserTable.COLUMN_ID }, condition, selectionArgs,
				null, null, null);
		if (cursor != null && cursor.moveToNext()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks the devid across all users, unlike isDevExist, which is limited to one user.
	 */
	public boolean isDevIdExist(String DevId) {

		String condition = DeviceTable.COLUMN_DEVID + "=?";

		String[] selectionArgs = { DevId };

		Cursor cursor = rdb.query(DeviceTable.TABLE_NAME,
				new String[] { DeviceTable.COLUMN_ID }, condition,
				selectionArgs, null, null, null);
		if (cursor != null && cursor.moveToNext()) {
			return true;
		}
		return false;
	}

	/**
	 * Matches a row of this user whose name or devid equals the given value. For example, user 3
	 * already owning a device named "Hall" makes ("Hall", "X9", 3) return true even though "X9" is
	 * new.
	 */
	public boolean isDevExist(String DevName, String DevId, int user) {

		String condition = "(" + DeviceTable.COLUMN_NAME + "=? or "
				+ DeviceTable.COLUMN_DEVID + "=? ) and "
				+ DeviceTable.COLUMN_USERID + "=? ";

		String[] selectionArgs = { DevName, DevId, String.valueOf(user) };

		Cursor cursor = rdb.query(DeviceTable.TABLE_NAME,
				new String[] { DeviceTable.COLUMN_ID }, condition,
				selectionArgs, null, null, null);
		if (cursor != null && cursor.moveToNext()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the matching user's row id, or 0 when either field is null or empty or no row
	 * matches. AUTOINCREMENT ids start at 1, so 0 never names a real user. On success it sets the
	 * logged-in flag to "1" and stores the remember-password value.
	 */
	public int login(String userNm, String userPwd, String rememberPws) {
		int userId = 0;
		if (userNm != null && !"".equals(userNm) && userPwd != null
				&& !"".equals(userPwd)) {

			String condition = UserTable.COLUMN_NAME + "=? and "
					+ UserTable.COLUMN_PWD + "=?";
			String[] selectionArgs = { userNm, userPwd };

			Cursor cursor = rdb.query(UserTable.TABLE_NAME,
					new String[] { UserTable.COLUMN_ID }, condition,
					selectionArgs, null, null, null);
			if (cursor != null && cursor.moveToNext()) {
				userId = cursor
						.getInt(cursor.getColumnIndex(UserTable.COLUMN_ID));
				update(userId, UserTable.COLUMN_LOGINED, "1",
						UserTable.COLUMN_IS_REMEBER_PWD, rememberPws);
			}

		}
		return userId;

	}

	/**
	 * Arguments are column/value pairs read two at a time, so their count must be even. For
	 * example, login passes (LOGINED, "1", REMEMBER, flag), which yields two columns in one
	 * update.
	 */
	public int update(int userId, String... args) {
		int result = 0;

		String condition = UserTable.COLUMN_ID + " = ?";
		String[] selectionArgs = { Integer.toString(userId) };

		ContentValues cv = new ContentValues();
		for (int i = 0; i < args.length; i += 2) {
			cv.put(args[i], args[i + 1]);
		}
		result = wdb.update(UserTable.TABLE_NAME, cv, condition, selectionArgs);

		return result;
	}

	/**
	 * Returns all devices of the given user in the order SQLite returns them, or an empty list if
	 * the user has none; registration time and user id are not loaded into the beans.
	 */
	public List<HostDevBean> getDevList(int userId) {
		String condition = DeviceTable.COLUMN_USERID+"=?";
		String[] selectionArgs = { String.valueOf(userId) };
		Cursor cursor = rdb.query(
				DeviceTable.TABLE_NAME,
				new String[] { DeviceTable.COLUMN_ID,
						DeviceTable.COLUMN_TYPE, DeviceTable.COLUMN_DEVID,
						DeviceTable.COLUMN_NAME, DeviceTable.COLUMN_PWD },
				condition, selectionArgs, null, null, null);
		List<HostDevBean> listDEv = new ArrayList<HostDevBean>();
		while (cursor.moveToNext()) {
			int device_id = cursor.getInt(cursor
					.getColumnIndex(DeviceTable.COLUMN_ID));
			String device_name = cursor.getString(cursor
					.getColumnIndex(DeviceTable.COLUMN_NAME));
			String device_devid= cursor.getString(cursor
					.getColumnIndex(DeviceTable.COLUMN_DEVID));
			String device_pwd = cursor.getString(cursor
					.getColumnIndex(DeviceTable.COLUMN_PWD));
			String device_devType = cursor.getString(cursor
					.getColumnIndex(DeviceTable.COLUMN_TYPE));
			HostDevBean hostDev = new HostDevBean(device_id, device_name,
					device_devid,device_pwd, device_devType);
			listDEv.add(hostDev);
		}
		return listDEv;
	}

	/**
	 * Returns every stored mid string, duplicates included, in query order.
	 */
	public ArrayList<String> getMidList() {

		Cursor cursor = rdb.query(MidTable.TABLE_NAME,
				new String[] { MidTable.COLUMN_MID }, null, null, null, null, null);
		ArrayList<String> midList = new ArrayList<String>();
		while (cursor.moveToNext()) {
			midList.add(cursor.getString(cursor
					.getColumnIndex(MidTable.COLUMN_MID)));
		}
		return midList;
	}

	/**
	 * A new formatter is built on each call, so no SimpleDateFormat instance is shared between
	 * threads. The pattern starts with a space, so each stored time begins with a blank before the
	 * yyyy-MM-dd HH:mm:ss text.
	 */
	public String getCurrentDayTime() {
		SimpleDateFormat sdf = new SimpleDateFormat(" yyyy-MM-dd HH:mm:ss");
		Date currentDate = new Date();
		return sdf.format(currentDate);
	}

	/**
	 * Column names for the user table; the logged-in and remember-password flags are stored as the
	 * text "0" or "1".
	 */
	public class UserTable {
		public static final String TABLE_NAME = "user";
		public static final String COLUMN_ID = "u_id";
		public static final String COLUMN_NAME = "u_name";
		public static final String COLUMN_PWD = "u_pwd";
		public static final String COLUMN_IS_REMEBER_PWD = "u_is_remeber_pwd";
		public static final String COLUMN_REG_TIME = "u_reg_time";
		public static final String COLUMN_LOGINED = "u_logined";
		public static final String COLUMN_ROLE = "u_role";

	}

	/**
	 * Column names for the device table. d_userid holds the id returned by login, which ties each
	 * device to its owner.
	 */
	public class DeviceTable {
		public static final String TABLE_NAME = "device";
		public static final String COLUMN_ID = "d_id";
		public static final String COLUMN_USERID = "d_userid";
		public static final String COLUMN_NAME = "d_name";
		public static final String COLUMN_TYPE = "d_dev_type";
		public static final String COLUMN_DEVID = "d_devid";
		public static final String COLUMN_PWD = "d_pwd";
		public static final String COLUMN_REG_TIME = "d_reg_time";
	}

	/**
	 * The mapping table's id column reuses the name d_id, the same name as the device table's id
	 * column.
	 */
	public class MidTable {
		public static final String TABLE_NAME = "mappingid";
		public static final String COLUMN_ID = "d_id";

		public static final String COLUMN_MID = "mid";
	}
}
