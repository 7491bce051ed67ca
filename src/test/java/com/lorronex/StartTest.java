/*
 * Checks the app's start-up path. Main on a new database shows today's date and the default
 * temperature, and it seeds 26 symptoms with "day" as the current screen. A stored "cycle" screen
 * makes Main start CycleView and finish. Other tests check that ChartingDBFactory copies the demo
 * package's database only when the package and its data both exist, and that a version 2 database
 * is upgraded to version 3.
 */
package com.lorronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Start, the demo database copy and the version 2 upgrade. */
public class StartTest extends AppTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void freshStartCreatesTheDatabaseAndShowsToday() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(new Date())
			, ((TextView) main.findViewById(R.id.TextViewDate)).getText().toString());
		assertEquals("98.6", ((EditText) main.findViewById(R.id.EditTextTemperature)).getText().toString());
		SQLiteDatabase db = new ChartingDBFactory(main).getReadableDatabase();
		// Two scalar subqueries return the symptom count and the current screen name as one row.
		Cursor c = db.rawQuery("select (select count(*) from symp), (select screen from screens where isCurrent = 1)", null);
		c.moveToFirst();
		assertEquals(26, c.getInt(0));
		assertEquals("day", c.getString(1));
		c.close();
		db.close();
	}

	@Test
	public void storedCycleScreenHandsOnToCycleView() {
		Main.setScreen("cycle", true, app);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals(CycleView.class.getName(), nextStarted(main).getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void copiesTheDemoPackageDatabaseOnlyWhenItExists() throws Exception {
		// Without the demo package installed, nothing is copied.
		assertFalse(ChartingDBFactory.copyPreviousPackageDb(app));
		PackageInfo demo = new PackageInfo();
		demo.packageName = "com.lorronex.demo";
		demo.applicationInfo = new ApplicationInfo();
		demo.applicationInfo.packageName = demo.packageName;
		// The demo data directory is placed under the cache, so its database sits in a directory
		// the test owns.
		demo.applicationInfo.dataDir = new File(app.getCacheDir(), "demo").getPath();
		shadowOf(app.getPackageManager()).installPackage(demo);
		Context demoContext = app.createPackageContext(demo.packageName, Context.CONTEXT_INCLUDE_CODE);
		// The package now exists but has no database yet, so nothing is copied.
		assertFalse(ChartingDBFactory.copyPreviousPackageDb(app));

		Day demoDay = new Day(daysAgo(1), demoContext);
		demoDay.setNote("from the demo");
		// Persisting through the demo context writes into the demo package's database.
		demoDay.persist(demoContext);
		storeDay(1, "replaced", false, false);
		// The copy overwrites the local database, so the local note "replaced" gives way to the
		// demo note.
		assertTrue(ChartingDBFactory.copyPreviousPackageDb(app));
		assertEquals("from the demo", new Day(daysAgo(1), app).getNote());
	}

	@Test
	public void versionTwoDatabaseGainsIsSexDay() {
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("charting_app.db"), null);
		// The tables are built by hand in the version 2 layout, without an isSexDay column.
		old.execSQL("CREATE TABLE days (ID INTEGER primary key, note TEXT, stamp INTEGER, temperature INTEGER, isPeak INTEGER, isCycleStart INTEGER, date TEXT)");
		old.execSQL("CREATE TABLE symp (ID INTEGER primary key, value TEXT)");
		old.execSQL("INSERT INTO symp VALUES (1, 'Cramps')");
		old.execSQL("INSERT INTO days (note, date) VALUES ('kept', '2020-01-02')");
		old.setVersion(2);
		old.close();

		// Opening through ChartingDBFactory runs the upgrade from version 2 to version 3.
		SQLiteDatabase db = new ChartingDBFactory(app).getReadableDatabase();
		assertEquals(3, db.getVersion());
		// The query fails unless the upgrade added isSexDay, and the row from before must still be
		// present.
		Cursor c = db.rawQuery("SELECT note, isSexDay FROM days", null);
		assertTrue(c.moveToFirst());
		assertEquals("kept", c.getString(0));
		c.close();
		db.close();
	}
}
