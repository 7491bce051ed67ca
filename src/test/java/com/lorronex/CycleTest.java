/*
 * Robolectric tests of CycleView. A setup stores four days through AppTest.storeDay and builds the
 * screen once per test. The helpers read its two scrolling rows of cells, each cell holding a
 * stamp Button at child 1 and a text view at child 2. Row 1 holds the latest cycle and row 2 the
 * one before. Tests that leave the screen only read the Intent it starts and then build the next
 * activity themselves.
 */
package com.lorronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

/** The two-row cycle screen and the temperature graphs. */
public class CycleTest extends AppTest {
	private CycleView cycle;

	/** Two cycles: starts 12 and 4 days ago, a peak 9 days ago, intercourse the day after. */
	@Before
	public void twoCycles() {
		// JUnit runs AppTest's freshProcess before this setup, so the static screen state is
		// cleared before any day is stored; a stored day is changed and persisted a second time to
		// add its temperature.
		Day first = storeDay(12, "", true, false);
		first.setTemperature(97.1f);
		first.persist(RuntimeEnvironment.getApplication());
		Day intercourse = storeDay(8, "", false, false);
		intercourse.setSexDay(true);
		intercourse.setTemperature(97.9f);
		// This symptom list is what the text check on cell(2, 4) expects to find, since 8 days ago
		// is the fifth cell of row 2.
		intercourse.setSymptoms(Symptom.getSymptoms(new Vector<Integer>(Arrays.asList(4)), RuntimeEnvironment.getApplication()));
		intercourse.persist(RuntimeEnvironment.getApplication());
		storeDay(9, "", false, true);
		Day start = storeDay(4, "new cycle", true, false);
		start.setTemperature(97.3f);
		start.persist(RuntimeEnvironment.getApplication());
		cycle = Robolectric.buildActivity(CycleView.class).setup().get();
	}

	private ViewGroup cell(int row, int index) {
		// Any row number other than 1 selects the second layout.
		LinearLayout cells = (LinearLayout) cycle.findViewById(row == 1 ? R.id.LinearLayoutCycleScroll : R.id.LinearLayoutCycleScroll2);
		return (ViewGroup) cells.getChildAt(index);
	}

	private String stamp(int row, int index) {
		return ((Button) cell(row, index).getChildAt(1)).getText().toString();
	}

	private int cells(int row) {
		return ((LinearLayout) cycle.findViewById(row == 1 ? R.id.LinearLayoutCycleScroll : R.id.LinearLayoutCycleScroll2)).getChildCount();
	}

	@Test
	public void rowsShowTheLastTwoCycles() {
		// Row 1 is the running cycle, 4 days ago through today, so 5 cells; row 2 runs from 12 to
		// 5 days ago, 8 cells.
		assertEquals(5, cells(1));
		assertEquals("S", stamp(1, 0));
		assertEquals("2", stamp(1, 1));
		assertTrue(((TextView) cell(1, 0).getChildAt(2)).getText().toString().contains("Note: new cycle"));
		assertEquals(8, cells(2));
		// Index 3 is the peak 9 days ago and index 4 the intercourse day after it, stamped "1(I)";
		// the counts after the start and after the peak are what the screen is expected to show.
		String[] expected = {"S", "2", "3", "P", "1(I)", "2", "3", "8"};
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], stamp(2, i));
		}
		assertTrue(((TextView) cell(2, 4).getChildAt(2)).getText().toString().startsWith("Cramps"));
	}

	@Test
	public void fromPickerRedrawsItsRow() {
		cycle.findViewById(R.id.ButtonFrom).performClick();
		pick(1);
		// A start picked 1 day ago leaves 2 cells in row 1, yesterday and today, while row 2 keeps
		// its 8.
		assertEquals(2, cells(1));
		assertEquals(8, cells(2));
	}

	@Test
	public void optionButtonsShowAndHideTheDates() {
		cycle.findViewById(R.id.ImageButtonOpts2a).performClick();
		assertEquals(View.VISIBLE, cycle.findViewById(R.id.TableLayout02b).getVisibility());
		assertEquals(View.GONE, cycle.findViewById(R.id.TableLayout02a).getVisibility());
		cycle.findViewById(R.id.ImageButtonOpts2b).performClick();
		assertEquals(View.GONE, cycle.findViewById(R.id.TableLayout02b).getVisibility());
	}

	@Test
	public void tappedCellOpensThatDayAndDoneComesBack() {
		cell(1, 0).getChildAt(1).performClick();
		assertEquals(Main.class.getName(), nextStarted(cycle).getComponent().getClassName());
		// This Main gets no Intent extras, so the day it shows must come from state left behind by
		// the tap.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals("new cycle", ((TextView) main.findViewById(R.id.EditTextNotes)).getText().toString());
		main.findViewById(R.id.ButtonDone).performClick();
		nextStarted(main);
		// A Main set up after Done is expected to start CycleView straight away.
		Main again = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals(CycleView.class.getName(), nextStarted(again).getComponent().getClassName());
	}

	@Test
	public void graphsCarryBothRowsAndCanBeSavedEmailedOrClosed() throws Exception {
		cycle.findViewById(R.id.ButtonGraphTemp).performClick();
		Intent graphs = nextStarted(cycle);
		String html = graphs.getStringExtra("html");
		// Row 1's only temperature, 97.3, and row 2's two, 97.1 and 97.9 joined by a comma, must
		// both reach the graph page.
		assertTrue(html.contains("|97.3&") && html.contains("|97.1,97.9&"));
		// Built from the started Intent, GraphDialog holds the same html extra that the emailed
		// file is compared with.
		GraphDialog graph = Robolectric.buildActivity(GraphDialog.class, graphs).setup().get();
		graph.onContextItemSelected(new RoboMenuItem(R.id.menu_graph_save));
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast.startsWith("File saved to /ChartingData/chart_graph_export_"));
		graph.onContextItemSelected(new RoboMenuItem(R.id.menu_graph_email));
		Intent email = nextStarted(graph);
		File page = new File(((Uri) email.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(html, new String(Files.readAllBytes(page.toPath()), "UTF-8"));
		graph.onContextItemSelected(new RoboMenuItem(R.id.menu_graph_close));
		assertTrue(graph.isFinishing());
	}

	@Test
	public void menuOpensPreferencesAndExport() {
		shadowOf(cycle).clickMenuItem(R.id.item_preferences);
		assertEquals(Preferences.class.getName(), nextStarted(cycle).getComponent().getClassName());
		shadowOf(cycle).clickMenuItem(R.id.item_export);
		assertEquals(ExportView.class.getName(), nextStarted(cycle).getComponent().getClassName());
		// Checked only after both menu items, so this does not tell which of them finishes the
		// screen.
		assertTrue(cycle.isFinishing());
	}
}
