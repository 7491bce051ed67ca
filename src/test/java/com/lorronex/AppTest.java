package com.lorronex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/** Clears the app's static screen state before each test, as a fresh process would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	@Before
	public void freshProcess() {
		Day.tempDayOrig = null;
		Day.fromDate = Day.toDate = Day.fromDate2 = Day.toDate2 = null;
		Day.scrollToDate = null;
		Main.saveOnLoad = false;
		CycleView.showDates1 = CycleView.showDates2 = false;
	}

	static Date daysAgo(int days) {
		GregorianCalendar date = new GregorianCalendar();
		date.add(GregorianCalendar.DAY_OF_YEAR, -days);
		return date.getTime();
	}

	/** Stores a day through the app's own persist. */
	static Day storeDay(int daysAgo, String note, boolean cycleStart, boolean peak) {
		Day day = new Day(daysAgo(daysAgo), RuntimeEnvironment.getApplication());
		day.setNote(note);
		day.setIsCycleStart(cycleStart);
		day.setIsPeak(peak);
		day.persist(RuntimeEnvironment.getApplication());
		return day;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent nextStarted(Activity activity) {
		idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Clicks a button of the latest alert dialog. */
	static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	/** Sets the latest date picker to a day and clicks its OK. */
	static void pick(int daysAgo) {
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		GregorianCalendar date = new GregorianCalendar();
		date.setTime(daysAgo(daysAgo));
		picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}
}
