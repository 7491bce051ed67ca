/*
 * Checks that days written to the database, exported with FileUtils.createCSV and then altered
 * with raw SQL come back through FileUtils.importCSV, either called directly or reached from the
 * CycleView menu through the FileExplorer picker. importCSV returns a list of error messages, and
 * an empty list means the import succeeded. Its third flag decides whether a day already stored is
 * replaced by the file's copy. Its fourth flag decides whether the symptom list is merged with the
 * file's labels or overwritten by them.
 */
package com.lorronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorronex.util.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

/** The import of a CSV that the export wrote, and its rules. */
public class ImportTest extends AppTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Exports every stored day, passing the current time for both dates, and returns the CSV file
	 * that the import tests read back.
	 */
	private File exportAll() {
		return FileUtils.createCSV(Day.getAllDays(app), new Date(), new Date()
			, PreferenceManager.getDefaultSharedPreferences(app), app);
	}

	/**
	 * Opens a new writable database for each statement and closes it again, so the change is
	 * written before the next step reads through the app's own classes.
	 */
	private void sql(String statement) {
		SQLiteDatabase db = new ChartingDBFactory(app).getWritableDatabase();
		db.execSQL(statement);
		db.close();
	}

	/**
	 * Clicks the first entry whose item equals the name; if no entry matches, it throws an
	 * AssertionError that names the missing entry so the test fails there.
	 */
	private static void tap(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i).equals(name)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(name + " is not listed");
	}

	@Test
	public void importFromTheCycleMenuRestoresExportedDays() {
		// The comma in this note makes the export quote the field, and the import must unquote it.
		storeDay(4, "kept, with a comma", true, false);
		storeDay(2, "deleted later", false, false);
		File csv = exportAll();
		sql("DELETE FROM days WHERE note = 'deleted later'");
		sql("UPDATE days SET note = 'changed'");

		CycleView cycle = Robolectric.buildActivity(CycleView.class).setup().get();
		shadowOf(cycle).clickMenuItem(R.id.item_import);
		// Confirms the prompt that the menu item opens; only after this does the activity start
		// the file picker intent.
		answer(DialogInterface.BUTTON_POSITIVE);
		Intent pick = nextStarted(cycle);
		FileExplorer explorer = Robolectric.buildActivity(FileExplorer.class, pick).setup().get();
		// The picker lists the folder with a trailing slash, so it is opened first and the
		// exported file is then chosen inside it.
		tap(explorer.getListView(), "ChartingData/");
		tap(explorer.getListView(), csv.getName());
		assertTrue(explorer.isFinishing());
		shadowOf(cycle).receiveResult(pick, Activity.RESULT_OK, shadowOf(explorer).getResultIntent());

		// Runs async tasks at once on the calling thread, so the import finishes while the dialogs
		// below are answered.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The dialogs appear one after another, so these answers must stay in this order.
		answer(DialogInterface.BUTTON_POSITIVE);
		answer(DialogInterface.BUTTON_NEGATIVE);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("File successfully imported!"
			, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		LinearLayout row = (LinearLayout) cycle.findViewById(R.id.LinearLayoutCycleScroll);
		// The notes text is the third child of the first row in the cycle list.
		TextView notes = (TextView) ((ViewGroup) row.getChildAt(0)).getChildAt(2);
		assertTrue(notes.getText().toString().contains("kept, with a comma"));
		// The day deleted before the import is back with its exported note.
		assertEquals("deleted later", new Day(daysAgo(2), app).getNote());
	}

	@Test
	public void backFromTheFileExplorerReturnsNothing() {
		FileExplorer explorer = Robolectric.buildActivity(FileExplorer.class).setup().get();
		explorer.onBackPressed();
		// Leaving without a pick gives RESULT_CANCELED and no result intent.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(explorer).getResultCode());
		assertEquals(null, shadowOf(explorer).getResultIntent());
	}

	@Test
	public void notesAndSymptomsSurviveTheRoundTrip() {
		// The note holds a comma, quotes and a newline, which are all the characters that need CSV
		// quoting.
		Day day = storeDay(3, "a, \"b\"\nc", true, false);
		day.setSymptoms(Symptom.getSymptoms(new Vector<Integer>(Arrays.asList(4, 13)), app));
		day.persist(app);
		File csv = exportAll();
		sql("DELETE FROM days");
		assertTrue(FileUtils.importCSV(app, csv, false, false).isEmpty());
		Day back = new Day(daysAgo(3), app);
		assertEquals("a, \"b\"\nc", back.getNote());
		assertTrue(back.getIsCycleStart());
		assertEquals(2, back.getSymptoms().size());
	}

	@Test
	public void conflictingDaysAreReplacedOnlyWhenAsked() {
		storeDay(3, "from the file", false, false);
		File csv = exportAll();
		sql("UPDATE days SET note = 'stored'");
		storeDay(1, "untouched", false, false);
		// With replacement off, the stored note wins; with it on, the file's note wins, and day 1,
		// which is not in the file, is left alone.
		assertTrue(FileUtils.importCSV(app, csv, false, false).isEmpty());
		assertEquals("stored", new Day(daysAgo(3), app).getNote());
		assertTrue(FileUtils.importCSV(app, csv, true, false).isEmpty());
		assertEquals("from the file", new Day(daysAgo(3), app).getNote());
		assertEquals("untouched", new Day(daysAgo(1), app).getNote());
	}

	private ArrayList<String> labels() {
		ArrayList<String> labels = new ArrayList<String>();
		for (Symptom symptom : Symptom.getAllSymptoms(app)) {
			labels.add(symptom.getLabel());
		}
		return labels;
	}

	@Test
	public void symptomListIsMergedOrOverwritten() {
		Symptom spotting = new Symptom();
		spotting.setLabel("Spotting");
		spotting.persist(app);
		Day day = storeDay(2, "", false, false);
		day.setSymptoms(Symptom.getSymptoms(new Vector<Integer>(Arrays.asList(spotting.getID())), app));
		day.persist(app);
		File csv = exportAll();
		// Spotting is deleted, so the import has to recreate it from the file's symptom line.
		Symptom.delete(spotting.getID(), app);
		sql("DELETE FROM days");
		Symptom extra = new Symptom();
		extra.setLabel("Extra");
		extra.persist(app);

		assertTrue(FileUtils.importCSV(app, csv, true, false).isEmpty());
		assertTrue(labels().containsAll(Arrays.asList("Spotting", "Extra", "Cramps")));
		// The fresh database holds 26 default symptoms; merging adds Spotting and keeps Extra, so
		// 26 + 2 = 28. Overwriting drops Extra, which leaves 27.
		assertEquals(28, labels().size());
		assertTrue(FileUtils.importCSV(app, csv, true, true).isEmpty());
		assertFalse(labels().contains("Extra"));
		assertEquals(27, labels().size());
		// The imported day's symptom points to the recreated Spotting.
		assertEquals("Spotting", new Day(daysAgo(2), app).getSymptoms().get(0).getLabel());
	}

	@Test
	public void unreadableLinesMissingFilesAndTheDayLimitAreErrors() throws Exception {
		File csv = new File(Environment.getExternalStorageDirectory(), "broken.csv");
		Files.write(csv.toPath(), ("Type,Date or label\nSymptom,Cramps\nDay,not a date,x,0,0,0,0,0\n"
			+ "Day,2020-01-02,ok,0,97.5,0,0,0,Cramps\n").getBytes("UTF-8"));
		// The bad date line gives one error that quotes its text, and the next line is still
		// imported, so one bad line does not stop the rest.
		ArrayList<String> errors = FileUtils.importCSV(app, csv, true, false);
		assertEquals(1, errors.size());
		assertTrue(errors.get(0).contains("not a date"));
		assertEquals("ok", new Day(new SimpleDateFormat("yyyy-MM-dd").parse("2020-01-02"), app).getNote());

		// A file that does not exist gives exactly one error.
		assertEquals(1, FileUtils.importCSV(app, new File(csv.getParent(), "missing.csv"), true, false).size());

		// These 29 days and the one imported above make 30 stored days, and each of the two new
		// lines then gives an error.
		for (int i = 1; i <= 29; i++) {
			storeDay(i, "", false, false);
		}
		Files.write(csv.toPath(), "Day,2020-01-03,a,0,0,0,0,0\nDay,2020-01-04,b,0,0,0,0,0\n".getBytes("UTF-8"));
		errors = FileUtils.importCSV(app, csv, true, false);
		assertEquals(2, errors.size());
		assertTrue(errors.get(0).startsWith("Day limit reached"));
	}
}
