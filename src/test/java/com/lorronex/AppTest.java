package com.lorronex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
