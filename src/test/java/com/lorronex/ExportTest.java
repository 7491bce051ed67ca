/*
 * Robolectric tests of ExportView and of the cycles page it exports. Each export button first asks
 * whether to take every day (negative) or a range (positive, then start and end pickers). The file
 * is then written on its own thread behind a progress dialog: awaitExport waits for it, and
 * savedFile finds a saved file from its toast.
 */
package com.lorronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Export to HTML or CSV, by email or saved, for a range or all days. */
public class ExportTest extends AppTest {
	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	/** The file named by the latest "File saved to /ChartingData/..." toast. */
	private static File savedFile() {
		// The rest of the toast is the file name, resolved under the same ChartingData folder that
		// FileUtils.writeFile uses.
		String name = ShadowToast.getTextOfLatestToast().replace("File saved to /ChartingData/", "");
		return new File(new File(Environment.getExternalStorageDirectory(), "ChartingData"), name);
	}

	/** Waits for the export's own thread: its progress dialog closes once the file is written. */
	private static void awaitExport() throws InterruptedException {
		Dialog progress = ShadowDialog.getLatestDialog();
		// Polls up to 1000 times at 10 ms, about 10 seconds, idling the main looper each round so
		// work posted back from the export thread, such as closing the dialog, can run; a timeout
		// fails no assertion here but only later.
		for (int i = 0; i < 1000 && progress.isShowing(); i++) {
			Thread.sleep(10);
			idle();
		}
	}

	@Test
	public void everyButtonExportsAllDays() throws Exception {
		// The comma and quotes make the CSV export quote the field and double the quotes, so only
		// "first, " is looked for in every format.
		storeDay(6, "first, \"quoted\"", true, false);
		storeDay(2, "second", true, false);
		ExportView export = Robolectric.buildActivity(ExportView.class).setup().get();
		int[] buttons = {R.id.buttonEmailHTML, R.id.buttonDownloadHTML, R.id.buttonEmailCSV, R.id.buttonDownloadCSV};
		for (int button : buttons) {
			export.findViewById(button).performClick();
			answer(DialogInterface.BUTTON_NEGATIVE);
			awaitExport();
			File file;
			if (button == R.id.buttonEmailHTML || button == R.id.buttonEmailCSV) {
				Intent email = nextStarted(export);
				assertEquals(Intent.ACTION_SEND, email.getAction());
				file = new File(((Uri) email.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
			} else {
				file = savedFile();
			}
			String text = read(file);
			// The file name is the failure message, telling which button broke.
			assertTrue(file.getName(), text.contains("second") && text.contains("first, "));
		}
	}

	@Test
	public void rangeExportHoldsJustTheDaysInIt() throws Exception {
		storeDay(8, "before", false, false);
		storeDay(4, "inside", false, false);
		storeDay(1, "after", false, false);
		ExportView export = Robolectric.buildActivity(ExportView.class).setup().get();
		export.findViewById(R.id.buttonDownloadCSV).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		// A start 5 days ago and an end 3 days ago keep only the day stored 4 days ago.
		pick(5);
		pick(3);
		awaitExport();
		String csv = read(savedFile());
		assertTrue(csv.contains("inside"));
		assertFalse(csv.contains("before") || csv.contains("after"));
	}

	@Test
	public void theFileIsWrittenWhileTheMainThreadIsFree() throws Exception {
		storeDay(2, "written aside", false, false);
		ExportView export = Robolectric.buildActivity(ExportView.class).setup().get();
		export.findViewById(R.id.buttonDownloadCSV).performClick();
		idle();
		// Clicked without idling, so the answer's handling is still queued.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// runs the answer alone: the main thread then does nothing more until the file exists
		shadowOf(Looper.getMainLooper()).runOneTask();
		File folder = new File(Environment.getExternalStorageDirectory(), "ChartingData");
		// The main looper is not idled in this loop, so a file can only appear if the export
		// writes it from another thread; exactly one file is then expected.
		for (int i = 0; i < 1000 && (folder.list() == null || folder.list().length == 0); i++) {
			Thread.sleep(10);
		}
		assertEquals(1, folder.list().length);
		awaitExport();
		assertTrue(read(savedFile()).contains("written aside"));
	}

	@Test
	public void doneAndBackReturnToTheCycleScreen() {
		ExportView export = Robolectric.buildActivity(ExportView.class).setup().get();
		export.findViewById(R.id.buttonExportDone).performClick();
		assertEquals(CycleView.class.getName(), nextStarted(export).getComponent().getClassName());
		export = Robolectric.buildActivity(ExportView.class).setup().get();
		// Back, like Done, starts the cycle screen and finishes the export screen.
		export.onBackPressed();
		assertEquals(CycleView.class.getName(), nextStarted(export).getComponent().getClassName());
		assertTrue(export.isFinishing());
	}

	@Test
	public void cyclesPageHasARowPerCycleWithEachDayInItsOwnCell() {
		for (int i = 0; i < 4; i++) {
			// Days from 6 to 3 days ago, with cycle starts 6 and 4 days ago: a closed two-day
			// cycle and a running one from 4 days ago through today.
			storeDay(6 - i, "note" + i, i == 0 || i == 2, false);
		}
		String html = Day.getCyclesHTML(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
			, Day.getAllDays(RuntimeEnvironment.getApplication()));
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		String[] rows = html.split("<tr>");
		// Splitting on "<tr>" leaves the text before the first row, the header, then the two cycle
		// rows.
		assertEquals(4, rows.length);
		String first = rows[2], running = rows[3];
		assertTrue(first.startsWith("<td class='dayCell'>" + sdf.format(daysAgo(6)) + "<br>-<br>" + sdf.format(daysAgo(5)) + "</td>"));
		assertTrue(first.contains("note0") && first.contains("note1") && !first.contains("note2"));
		// the running cycle is 5 days long, so the header has 5 day columns and every row 5 cells
		assertEquals(6, rows[1].split("<th").length - 1);
		// The two-day cycle still gets 6 cells: its date-range cell plus one per day column.
		assertEquals(6, first.split("<td").length - 1);
		assertTrue(running.startsWith("<td class='dayCell'>" + sdf.format(daysAgo(4)) + "<br>-<br>" + sdf.format(new Date()) + "</td>"));
		assertTrue(running.contains("note2") && running.contains("note3"));
		assertEquals(6, running.split("<td").length - 1);
		// Equal counts of "<td" and "</td>" mean every cell is closed.
		assertEquals(html.split("<td").length, html.split("</td>").length);
	}
}
