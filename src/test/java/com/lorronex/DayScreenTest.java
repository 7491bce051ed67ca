/*
 * Robolectric tests of the day screen Main and the screens it starts: the stamp grid, the symptom
 * list, sharing and preferences. Robolectric only records a started Intent, so each test reads it
 * with nextStarted and then builds the next activity itself. The fresh activity finds its day
 * through stored data and the app's static state, which AppTest clears before each test. today()
 * reloads the stored day for today, and an ID of 0 means nothing is stored for it.
 */
package com.lorronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorronex.util.StringUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

/** The day screen and the screens it opens. */
public class DayScreenTest extends AppTest {
	private static Main startMain() {
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static Day today() {
		return new Day(new Date(), RuntimeEnvironment.getApplication());
	}

	@Test
	public void saveStoresTheFormAndPeakExcludesCycleStart() {
		storeDay(4, "", true, false);
		Main main = startMain();
		// The cycle start 4 days ago counts as day 1, so today is day 5.
		assertEquals("This is day 5 of the cycle", text(main, R.id.TextViewDaysPastCycle));
		type(main, R.id.EditTextNotes, "light day");
		type(main, R.id.EditTextTemperature, "97.5");
		click(main, R.id.CheckBoxPeak);
		// A checked peak disables the cycle-start box; unchecking the peak at the end enables it
		// again.
		assertFalse(main.findViewById(R.id.CheckBoxStartCycle).isEnabled());
		click(main, R.id.CheckBoxSexDay);
		click(main, R.id.ButtonSave);
		assertEquals("Successfully saved.", ShadowToast.getTextOfLatestToast());
		Day saved = today();
		assertEquals("light day", saved.getNote());
		// A delta of 0 requires the typed 97.5 to come back as exactly the same float.
		assertEquals(97.5f, saved.getTemperature(), 0);
		assertTrue(saved.getIsPeak() && saved.isSexDay() && !saved.getIsCycleStart());
		click(main, R.id.CheckBoxPeak);
		assertTrue(main.findViewById(R.id.CheckBoxStartCycle).isEnabled());
	}

	@Test
	public void emptyTemperatureIsReportedInvalid() {
		Main main = startMain();
		type(main, R.id.EditTextTemperature, "");
		click(main, R.id.ButtonSave);
		assertTrue(ShadowToast.showedToast("Temperature is invalid please enter a valid number."));
	}

	@Test
	public void pickedDateLoadsThatDay() {
		storeDay(2, "two days ago", false, false);
		Main main = startMain();
		click(main, R.id.ButtonPickDate);
		pick(2);
		// With no date format preference set, the date is expected as MM/dd/yyyy.
		assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(daysAgo(2)), text(main, R.id.TextViewDate));
		assertEquals("two days ago", text(main, R.id.EditTextNotes));
	}

	@Test
	public void theThirtyFirstNewDayIsRefused() {
		// Thirty stored days, 1 to 30 days ago, fill the limit, so saving today is refused, an
		// ACTION_VIEW Intent is started and today stays unstored.
		for (int i = 1; i <= 30; i++) {
			storeDay(i, "", false, false);
		}
		Main main = startMain();
		click(main, R.id.ButtonSave);
		assertEquals("Day limit reached.", ShadowToast.getTextOfLatestToast());
		Intent store = nextStarted(main);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(0, today().getID());
	}

	@Test
	public void doneLeavesAtOnceWithoutChangesAndAsksWithThem() {
		Main main = startMain();
		// With nothing typed, Done goes straight on, starting Main again with the saved screen set
		// to "cycle".
		click(main, R.id.ButtonDone);
		assertEquals(Main.class.getName(), nextStarted(main).getComponent().getClassName());
		assertEquals("cycle", Main.getScreen(true, main));

		Main.setScreen("day", true, main);
		// Cleared as AppTest clears it, so the next Main starts as in a fresh process on the "day"
		// screen.
		Day.tempDayOrig = null;
		main = startMain();
		type(main, R.id.EditTextNotes, "not kept");
		click(main, R.id.ButtonDone);
		assertEquals("Unsaved changes do you want to save?"
			, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Negative discards the typed note: today stays unstored and the screen finishes.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, today().getID());
		assertTrue(main.isFinishing());

		Main.setScreen("day", true, main);
		Day.tempDayOrig = null;
		main = startMain();
		type(main, R.id.EditTextNotes, "kept");
		click(main, R.id.ButtonDone);
		// Positive stores the note and moves the saved screen on to "cycle".
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("kept", today().getNote());
		assertEquals("cycle", Main.getScreen(true, main));
	}

	@Test
	public void daysWithOtherSymptomsDiffer() {
		Day none = today();
		// Both days get the same date, so they differ only in symptoms; equals is checked in both
		// orders so neither direction may call them equal.
		none.setDate(new Date());
		Day cramps = today();
		cramps.setDate(none.getDate());
		cramps.setSymptoms(Symptom.getSymptoms(new Vector<Integer>(Arrays.asList(4)), RuntimeEnvironment.getApplication()));
		assertFalse(none.equals(cramps));
		assertFalse(cramps.equals(none));
	}

	@Test
	public void chosenStampIsSavedOnTheDay() {
		Main main = startMain();
		click(main, R.id.ImageButtonStamp);
		assertEquals(StampView.class.getName(), nextStarted(main).getComponent().getClassName());
		StampView stamps = Robolectric.buildActivity(StampView.class).setup().get();
		GridView grid = (GridView) stamps.findViewById(R.id.GridViewStampPickerRoot);
		// The picker offers 8 stamps, and tapping position 1 returns to Main.
		assertEquals(8, grid.getAdapter().getCount());
		grid.getAdapter().getView(1, null, grid).performClick();
		assertEquals(Main.class.getName(), nextStarted(stamps).getComponent().getClassName());
		startMain();
		// The stamp is checked only after a new Main has been set up, and that Main is expected to
		// leave saveOnLoad false.
		assertEquals(1, today().getStamp());
		assertFalse(Main.saveOnLoad);
	}

	@Test
	public void backFromTheStampPickerChangesNothing() {
		click(startMain(), R.id.ImageButtonStamp);
		StampView stamps = Robolectric.buildActivity(StampView.class).setup().get();
		stamps.onBackPressed();
		assertEquals(Main.class.getName(), nextStarted(stamps).getComponent().getClassName());
		startMain();
		// Back from the picker returns to Main without storing today.
		assertEquals(0, today().getID());
	}

	private static SymptomsView openSymptoms() {
		Main main = startMain();
		click(main, R.id.TextViewSymptomsEdit);
		assertEquals(SymptomsView.class.getName(), nextStarted(main).getComponent().getClassName());
		return Robolectric.buildActivity(SymptomsView.class).setup().get();
	}

	/**
	 * Every row whose label matches is clicked, with its position passed as both position and id.
	 */
	private static void tapRow(SymptomsView view, String label) {
		ListView list = view.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			if (((Symptom) list.getItemAtPosition(i)).getLabel().equals(label)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
	}

	@Test
	public void checkedSymptomsAreSavedOnOk() {
		SymptomsView view = openSymptoms();
		tapRow(view, "Cramps");
		tapRow(view, "Headache");
		assertEquals("Cramps, Headache", text(view, R.id.TextViewSymptomList));
		click(view, R.id.ButtonOK);
		Main main = startMain();
		assertEquals("Cramps, Headache", text(main, R.id.TextViewSymptomsEdit));
		Vector<Symptom> saved = today().getSymptoms();
		assertEquals(2, saved.size());

		view = openSymptoms();
		// Reopening shows a saved choice checked at position 5; Fever is then tapped, but Cancel
		// leaves today's two symptoms as they were.
		assertTrue(view.getListView().isItemChecked(5));
		tapRow(view, "Fever");
		click(view, R.id.ButtonCancel);
		startMain();
		assertEquals(2, today().getSymptoms().size());
	}

	@Test
	public void deletingARowKeepsTheChecksOnTheirSymptoms() {
		SymptomsView view = openSymptoms();
		tapRow(view, "Headache");
		// After Delete the next tap chooses a row, and the positive answer removes Backache;
		// Headache keeps its check and is the one saved.
		click(view, R.id.ButtonDelete);
		tapRow(view, "Backache");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Headache", text(view, R.id.TextViewSymptomList));
		click(view, R.id.ButtonOK);
		startMain();
		assertEquals("Headache", today().getSymptoms().get(0).getLabel());
	}

	private static void editDialog(String text) {
		// Fills the latest dialog's text field and clicks its OK; adding and editing both use it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.EditTextAddSymptom)).setText(text);
		((Button) dialog.findViewById(R.id.ButtonAddSymptomOK)).performClick();
	}

	private static boolean stored(String label) {
		// True when any stored symptom carries exactly this label.
		for (Symptom symptom : Symptom.getAllSymptoms(RuntimeEnvironment.getApplication())) {
			if (symptom.getLabel().equals(label)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void addEditAndDeleteChangeTheStoredSymptoms() {
		SymptomsView view = openSymptoms();
		click(view, R.id.ButtonAdd);
		editDialog("Spotting");
		assertTrue(stored("Spotting"));

		click(view, R.id.ButtonEdit);
		tapRow(view, "Spotting");
		editDialog("Light spotting");
		assertTrue(stored("Light spotting") && !stored("Spotting"));

		click(view, R.id.ButtonDelete);
		tapRow(view, "Light spotting");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(stored("Light spotting"));
		// Add stores a new label, Edit followed by a tap renames it, and Delete with a tap and
		// confirmation removes it, leaving 26 stored symptoms.
		assertEquals(26, Symptom.getAllSymptoms(view).size());
	}

	@Test
	public void shareSendsTheDayByEmailOrText() throws Exception {
		// commit writes the number before Main starts, so the text-message Intent can be addressed
		// with it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
			.putString("smsTo", "5550100").commit();
		Main main = startMain();
		type(main, R.id.EditTextNotes, "shared note");
		click(main, R.id.ButtonShare);
		// Positive picks email; the subject is the default because no exportEmailSubject is set,
		// and the attached page lies in ChartingData and holds the shown date.
		answer(DialogInterface.BUTTON_POSITIVE);
		Intent email = nextStarted(main);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("Today's Charting Data", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith(text(main, R.id.TextViewDate)));
		File page = new File(((Uri) email.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals("ChartingData", page.getParentFile().getName());
		assertTrue(new String(Files.readAllBytes(page.toPath()), "UTF-8").contains(text(main, R.id.TextViewDate)));
		// a page for another day tells that day's own peak
		assertTrue(StringUtils.getDayHTML(storeDay(3, "", false, true)
			, PreferenceManager.getDefaultSharedPreferences(main), main).contains("This day is peak"));

		click(main, R.id.ButtonShare);
		// Negative picks a text message, sent as an ACTION_VIEW Intent with the stored number and
		// a body that mentions the cycle day.
		answer(DialogInterface.BUTTON_NEGATIVE);
		Intent sms = nextStarted(main);
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("5550100", sms.getStringExtra("address"));
		assertTrue(sms.getStringExtra("sms_body").contains("Cycle Day"));
	}

	@Test
	public void changedPreferencesShowOnReturn() {
		Main main = startMain();
		shadowOf(main).clickMenuItem(R.id.item_preferences);
		Intent settings = nextStarted(main);
		assertEquals(Preferences.class.getName(), settings.getComponent().getClassName());
		// Built from the recorded Intent, so its two changes land in the default shared
		// preferences that the next Main reads.
		Preferences preferences = Robolectric.buildActivity(Preferences.class, settings).setup().get();
		((ListPreference) preferences.findPreference("listPrefDF")).setValue("dd/MM/yyyy");
		((CheckBoxPreference) preferences.findPreference("chkBoxPrefShowTemp")).setChecked(false);
		// A cancelled result is enough for Main to start itself again.
		shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
		assertEquals(Main.class.getName(), nextStarted(main).getComponent().getClassName());
		Main again = startMain();
		// The new Main uses the day-first date format and hides the temperature field.
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), text(again, R.id.TextViewDate));
		assertEquals(View.GONE, again.findViewById(R.id.EditTextTemperature).getVisibility());
	}
}
