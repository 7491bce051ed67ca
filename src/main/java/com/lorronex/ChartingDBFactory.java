/*
 * Creates, seeds and migrates the app's SQLite database of charted days, symptom names, a
 * day-to-symptom link table and the remembered screen, and can replace the database with a copy
 * from another package. SQLiteOpenHelper calls onCreate on a new file and onUpgrade when the
 * stored version is below 3; onUpgrade runs upgrade first and then onCreate, so the tables exist
 * after either path. onCreate treats an empty symptom table as a first run: it then resets the
 * screens table to one current 'day' row and seeds 26 symptoms; otherwise it only makes sure days
 * has isSexDay. copyPreviousPackageDb is static and works on the file itself, outside the helper.
 */
package com.lorronex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Acts as a controller for dealing with the database
 */
public class ChartingDBFactory extends SQLiteOpenHelper {
	/**
	 * Stored in the database file; a file holding a lower version makes SQLiteOpenHelper call
	 * onUpgrade when it is opened.
	 */
	private static final int DATABASE_VERSION = 3;
	private static final String DATABASE_NAME = "charting_app.db";
	public static final String DAYS_TABLE_NAME = "days";
	private static final String CREATE_DAY_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ DAYS_TABLE_NAME
			+ " (ID INTEGER primary key,"
			+ "note TEXT,"
			+ "stamp INTEGER,"
			+ "temperature INTEGER,"
			+ "isPeak INTEGER,"
			+ "isCycleStart INTEGER,"
			+ "date TEXT,"
			+ "isSexDay INTEGER"
			+ ");";
	private static final String DROP_DAY_TABLE = "DROP TABLE IF EXISTS "
			+ DAYS_TABLE_NAME;
	/**
	 * SCREENS_TABLE_NAME is named through the class because it is declared further down; a
	 * qualified forward reference is legal, and since both are compile-time constants the text
	 * reads 'screens', not 'null'.
	 */
	private static final String CREATE_SCREENS_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ ChartingDBFactory.SCREENS_TABLE_NAME
			+ " (ID INTEGER primary key, "
			+ "screen TEXT, "
			+ "isCurrent INTEGER);";
	private static final String DROP_REMEMBER_TABLE = "DROP TABLE IF EXISTS "
			+ ChartingDBFactory.SCREENS_TABLE_NAME;
	private static final String TAG = "Charting App DBFactory";
	private static final String CREATE_SYMPTOMS_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ ChartingDBFactory.SYMPTOMS_TABLE_NAME + " (ID INTEGER primary key, value TEXT);";
	/**
	 * Pairs a symptom ID with a day ID with no key or constraint, so a day can hold many symptoms
	 * and the same pair can be stored twice.
	 */
	private static final String CREATE_SYMPTONS_LOOKUP_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ ChartingDBFactory.SYMPTOMS_LOOKUP_TABLE_NAME
			+ " (fkSympID INTEGER, fkDayID INTEGER);";
	public static final String SCREENS_TABLE_NAME = "screens";
	public static final String SCREEN_DAY = "day";
	public static final String SCREEN_MONTH = "month";
	public static final String SCREEN_CYCLE = "cycle";
	private Context myContext;
	public static final String SYMPTOMS_TABLE_NAME = "symp";
	public static final String SYMPTOMS_LOOKUP_TABLE_NAME = "symp_lu";
	ChartingDBFactory(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.myContext = context;
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_DAY_TABLE);
		db.execSQL(CREATE_SCREENS_TABLE);
		db.execSQL(CREATE_SYMPTOMS_TABLE);
		db.execSQL(CREATE_SYMPTONS_LOOKUP_TABLE);
		String[] columns = { "ID" };
		// The tables above use IF NOT EXISTS, so on an existing database this count sees the
		// stored symptom rows.
		Cursor c = db.query("symp", columns, null, null, null, null, null);
		if (c.getCount() < 1) {
			c.close();
			String[] colums = { "Screen" };
			// need to add initial entry to table for screens
			db.execSQL(DROP_REMEMBER_TABLE);
			db.execSQL(CREATE_SCREENS_TABLE);
			// 'Screen' matches the 'screen' column because SQLite column names are
			// case-insensitive.
			c = db.query("screens", colums, null, null, null, null, null);
			if (c.getCount() < 1) {
				ContentValues cv = new ContentValues(3);
				cv.put("ID", "1");
				cv.put("screen", "day");
				cv.put("isCurrent", "1");
				db.insert("screens", null, cv);
			}
			c.close();
			// insert default symptoms
			colums[0] = "ID";
			c = db.query("symp", colums, null, null, null, null, null);
			// The outer check already found symp empty, so this is true here; the explicit IDs
			// give each name a fixed number from 1 to 26.
			if (c.getCount() < 1) {
				ContentValues cv = new ContentValues(2);
				cv.put("ID", "1");
				cv.put("value", "Backache");
				db.insert("symp", null, cv);
				cv = new ContentValues(2);
				cv.put("ID", "2");
				cv.put("value", "Bloated");
				db.insert("symp", null, cv);
				cv = new ContentValues(2);
				cv.put("ID", "3");
				cv.put("value", "Constipation");
				db.insert("symp", null, cv);
				cv = new ContentValues(2);
				cv.put("ID", "4");
				cv.put("value", "Cramps");
				db.insert("symp", null, cv);
				cv = new ContentValues(2);
				cv.put("ID", "5");
				cv.put("value", "Depression");
				db.insert("symp", null, cv);
				cv = new ContentValues(2);
				cv.put("ID", "6");
				cv.put("value", "Diarrhea");
				db.insert("symp", null, cv);
				cv = new ContentValues(2);
				cv.put("ID", "7");
				cv.put("value", "Dizziness");
				db.insert("symp", null, cv);
				cv = new ContentValues(2);
				cv.put("ID", "8");
				cv.put("value", "Energetic");
				db.insert("symp", null, cv);
				cv = new ContentValues(2);
				cv.put("ID", "9");
				cv.put("value", "Fatigue");
				db.insert("symp", null, cv);
				cv = new ContentValues(2);
				cv.put("ID", "10");
				cv.put("value", "Fever");
				db.insert("symp", null, cv);
				cv = new ContentValues(2);
				cv.put("ID", "11");
				cv.put("value", "Frequent Urination");
				db.insert("symp", null, cv);
				cv = new ContentValues(2);
				cv.put("ID", "12");
				cv.put("value", "Gassy");
				db.insert("symp", null, cv);
				cv = new ContentValues(2);
				cv.put("ID", "13");
				cv.put("value", "Headache");
				db.insert("symp", null, cv);
				cv = new ContentValues(2);
				cv.put("ID", "14");
				cv.put("value", "Heartburn");
				db.insert("symp", null, cv);
				cv = new ContentValues(2);
				cv.put("ID", "15");
				cv.put("value", "Hungry");
				db.insert("symp", null, cv);
				cv = new ContentValues(2);
				cv.put("ID", "16");
				cv.put("value", "Increased labido");
				db.insert("symp", null, cv);
				cv = new ContentValues(2);
				cv.put("ID", "17");
				cv.put("value", "Irritable");
				db.insert("symp", null, cv);
				cv = new ContentValues(2);
				cv.put("ID", "18");
				cv.put("value", "Nausea");
				db.insert("symp", null, cv);
				cv = new ContentValues(2);
				cv.put("ID", "19");
				cv.put("value", "PMS");
				db.insert("symp", null, cv);
				cv = new ContentValues(2);
				cv.put("ID", "20");
				cv.put("value", "Tender Breasts");
				db.insert("symp", null, cv);
				cv = new ContentValues(2);
				cv.put("ID", "21");
				cv.put("value", "Dry");
				db.insert("symp", null, cv);
				cv = new ContentValues(2);
				cv.put("ID", "22");
				cv.put("value", "Sticky");
				db.insert("symp", null, cv);
				cv = new ContentValues(2);
				cv.put("ID", "23");
				cv.put("value", "Tacky");
				db.insert("symp", null, cv);
				cv = new ContentValues(2);
				cv.put("ID", "24");
				cv.put("value", "Clear");
				db.insert("symp", null, cv);
				cv = new ContentValues(2);
				cv.put("ID", "25");
				cv.put("value", "Cloudy");
				db.insert("symp", null, cv);
				cv = new ContentValues(2);
				cv.put("ID", "26");
				cv.put("value", "Stretchy");
				db.insert("symp", null, cv);
			}
			c.close();
		} else {
			c.close();
			// IF NOT EXISTS leaves an older days table unchanged, so upgrade is what adds a
			// missing isSexDay column here.
			this.upgrade(db);
		}
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion);
		// upgrade checks for the column first, so the second call from onCreate's else branch
		// changes nothing.
		if (oldVersion < 3) {
			upgrade(db);
		}
		// always try and run the onCreate function
		onCreate(db);
	}
	/**
	 * Replaces this app's database with the file from the com.lorronex.demo package when that file
	 * exists. Returns true only after a full copy. A missing source, a database directory that
	 * cannot be created, a failed delete or any exception gives false.
	 */
	public static boolean copyPreviousPackageDb(Context myContext) {
		File myDbFile = myContext.getDatabasePath(DATABASE_NAME);
		try {

			// Throws when that package is not installed, and the outer catch turns that into
			// false.
			Context otherContext = myContext.createPackageContext(
					"com.lorronex.demo", Context.CONTEXT_INCLUDE_CODE);
			File freeDbFile = otherContext.getDatabasePath(DATABASE_NAME);
			if (freeDbFile.exists()) {
				FileInputStream inStream = new FileInputStream(freeDbFile);
				// See if we have the database directory
				File databaseDirectory = new File(myDbFile.getParent());
				// if not, create it
				if (!(databaseDirectory.isDirectory())
						&& !(databaseDirectory.mkdirs())) {
					inStream.close();
					return false;
				}
				try {
					// If we have one, lets delete it for our new copied version
					if (myDbFile.exists()) {
						// The old file is removed through the context before createNewFile makes
						// an empty one in its place.
						myContext.deleteDatabase(DATABASE_NAME);
					}
				} catch (Exception e) {
					// If there is an error in deleting, just don't copy it and
					// exit
					e.printStackTrace();
					return false;
				}
				myDbFile.createNewFile();
				FileOutputStream output = new FileOutputStream(myDbFile);
				byte[] buffer = new byte[2048];
				int len;
				// read returns -1 at end of file, which ends the loop; for example, a 5000-byte
				// file is written as 2048, 2048 and 904 bytes.
				while ((len = inStream.read(buffer)) > 0) {
					output.write(buffer, 0, len);
				}
				inStream.close();
				output.close();
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}
	/**
	 * The query returns at most one row, but the cursor still carries every column name when days
	 * is empty, and getColumnIndex gives -1 when isSexDay is absent.
	 */
	private void upgrade(SQLiteDatabase db) {
		// add the isSexDay column if the days table lacks it
		Cursor c = db.rawQuery("SELECT * FROM " + DAYS_TABLE_NAME
				+ " LIMIT 0,1", null);
		int sexDayColumn = c.getColumnIndex("isSexDay");
		c.close();
		if (sexDayColumn == -1) {
			// ADD COLUMN with no default leaves every existing row with NULL in isSexDay.
			db.execSQL("ALTER TABLE days ADD COLUMN isSexDay INTEGER");
		}
	}
}
