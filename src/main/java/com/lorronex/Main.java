/*
 * Edits one day of charting data: date, temperature, notes, peak, cycle-start and sex-day flags,
 * with hand-offs to the stamp and symptom screens and sharing by email or SMS. The static
 * Day.tempDayOrig holds the day being edited and carries it across those activities. The "screens"
 * table keeps a current row (isCurrent 1) and a previous row (isCurrent 0), and onCreate reads
 * them to decide whether to build the day layout or forward to CycleView. Widget values become a
 * Day through getDayFromValues, which saveDay persists. Done compares the stored day with the
 * widgets and asks about unsaved changes before doDayFinish relaunches Main with the next screen
 * marked current.
 */
package com.lorronex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lorronex.util.FileUtils;
import com.lorronex.util.StringUtils;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

public class Main extends Activity {

	/**
	 * Ids passed to showDialog and switched on in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 0;
	static final int CHANGES_DIALOG_ID = 1;
	static final int HACKED_DIALOG_D = 2;
	static final int SHARE_DIALOG_ID = 3;

	/**
	 * Fixed format for SQL date comparisons on the "days" table, independent of the user's display
	 * format.
	 */
	private static final SimpleDateFormat sdfYYYYMMDD = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * When set before this activity starts, onCreate saves the day as soon as the layout is built
	 * and then clears the flag.
	 */
	public static boolean saveOnLoad = false;

	private SharedPreferences prefs = null;

	/**
	 * Built from the listPrefDF preference; it both prints the date into TextViewDate and parses
	 * it back in getDayFromValues, so both must use the same pattern.
	 */
	private SimpleDateFormat sdf = null;
	private SQLiteDatabase db = null;
	/**
	 * Screen from the isCurrent = 0 row, read in onCreate; doDayFinish uses it to pick where to
	 * return.
	 */
	String prevScreen = "";
	
	/**
	 * -1 marks a field as unset; the month is zero-based like Calendar.MONTH.
	 */
	private int mYear = -1, mMonth = -1, mDay = -1;
	/**
	 * Assigned only in the day-layout branch of onCreate; updateDisplay and toggleCheckBoxes
	 * dereference them.
	 */
	private CheckBox chkBoxPeak = null, chkBoxCycleStart = null, chkBoxIsSexDay = null;
	
    private String android_id;
    
    private LicenseCheckerCallback mLicenseCheckerCallback;
    /**
     * onDestroy releases it when it is non-null.
     */
    private LicenseChecker mChecker;
    private AESObfuscator mObsfuscator;
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    // Generate 20 random bytes, and put them here.
    private static final byte[] SALT = new byte[] {
		   0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};
    
	/**
	 * Marks the previous-screen row as "cycle" and opens CycleView; the current-screen row is left
	 * as it is.
	 */
	@Override
	public void onBackPressed() {
		setScreen("cycle", false, Main.this);
		Intent intent = new Intent();
		intent.setClass(Main.this, CycleView.class);
		startActivity(intent);
		finish();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The menu item id doubles as the request code so onActivityResult can recognise the return
	 * from preferences.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.item_preferences:
				Intent settingsActivity = new Intent(getBaseContext()
					, Preferences.class);
				startActivityForResult(settingsActivity, R.id.item_preferences);
				break;
		}
		return true;
	}

	/**
	 * Whatever the result code, Main restarts so a changed date format or temperature visibility
	 * rebuilds the layout.
	 */
	@Override
	protected void onActivityResult(int req, int result, Intent data) {
		switch (req) {
		case R.id.item_preferences:
			Intent intent = new Intent(getBaseContext(), Main.class);
			startActivity(intent);
			finish();
			break;
		default:
			super.onActivityResult(req, result, data);

		}
	}
	/**
	 * With no day in progress it fills unset date fields from today and reloads from the database;
	 * otherwise it takes the date from Day.tempDayOrig and redisplays without reloading, keeping
	 * edits made on other screens.
	 */
	public void onResume(Bundle savedInstanceState) {
		GregorianCalendar currentDate = new GregorianCalendar();
		if (Day.tempDayOrig == null) {
			if (mYear == -1) {
				mYear = currentDate.get(Calendar.YEAR);
			}
			if (mMonth == -1) {
				mMonth = currentDate.get(Calendar.MONTH);
			}
			if (mDay == -1) {
				mDay = currentDate.get(Calendar.DAY_OF_MONTH);
			}
			updateDisplay(true);
		} else {
			GregorianCalendar date = new GregorianCalendar();
			date.setTime(Day.tempDayOrig.getDate());
			mYear = date.get(Calendar.YEAR);
			mMonth = date.get(Calendar.MONTH);
			mDay = date.get(Calendar.DAY_OF_MONTH);
			updateDisplay(false);
		}
	}
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		sdf = new SimpleDateFormat(prefs.getString("listPrefDF", "MM/dd/yyyy"));
		db = (new ChartingDBFactory(getApplicationContext())).getWritableDatabase();
		db.close();
		
		// The previous screen must be read before anything rewrites the rows; both reads return ""
		// when no row matches.
		Main.this.prevScreen = getScreen(false, this);
		String currentScreen = getScreen(true, this);
		// A missing current-screen row falls back to the day screen.
		if (currentScreen.equals("")) {
			currentScreen = "day";
		}
		if (currentScreen.equals("day")) {
			setScreen("day", false, Main.this);
			setContentView(R.layout.day);

			// Keeps the keyboard closed at start even though the layout has editable fields.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			chkBoxPeak = (CheckBox) findViewById(R.id.CheckBoxPeak);
			chkBoxCycleStart = (CheckBox) findViewById(R.id.CheckBoxStartCycle);
			chkBoxIsSexDay = (CheckBox) findViewById(R.id.CheckBoxSexDay);
			// Checking peak disables cycle start and the reverse, so a day cannot be both through
			// the UI.
			chkBoxPeak.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View viewParam) {
					toggleCheckBoxes();
				}
			});
			chkBoxCycleStart.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View viewParam) {
					toggleCheckBoxes();
				}
			});
			
			GregorianCalendar currentDate = new GregorianCalendar();
			if (Day.tempDayOrig == null) {
				if (mYear == -1) {
					mYear = currentDate.get(Calendar.YEAR);
				}
				if (mMonth == -1) {
					mMonth = currentDate.get(Calendar.MONTH);
				}
				if (mDay == -1) {
					mDay = currentDate.get(Calendar.DAY_OF_MONTH);
				}
				updateDisplay(true);
			} else {
				GregorianCalendar date = new GregorianCalendar();
				date.setTime(Day.tempDayOrig.getDate());
				mYear = date.get(Calendar.YEAR);
				mMonth = date.get(Calendar.MONTH);
				mDay = date.get(Calendar.DAY_OF_MONTH);
				updateDisplay(false);
			}

			Button save = (Button) findViewById(R.id.ButtonSave);
			save.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View viewParam) {
					saveDay();
				}
			});
			// Rebuilds the day as stored for the selected date and compares it with the widgets to
			// detect unsaved edits.
			Button done = (Button) findViewById(R.id.ButtonDone);
			done.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View viewParam) {
					// With any date field unset the comparison uses today.
					GregorianCalendar selectedDate = new GregorianCalendar();
					if (mYear != -1 && mMonth != -1 && mDay != -1) {
						selectedDate.set(mYear, mMonth, mDay);
					}
					Day dayFromDB = new Day(selectedDate.getTime()
						, viewParam.getContext());
					// A temperature of 0 means none recorded; it is filled exactly as
					// updateDisplay fills the field, from the latest reading dated today or
					// earlier, else 98.6 for the MM/dd/yyyy format and 37 otherwise. If the latest
					// reading is 36.5, both the field and dayFromDB hold 36.5, so an untouched
					// default does not count as a change.
					if (dayFromDB.getTemperature() == 0) {
						String[] columns = {"temperature"};
						ChartingDBFactory factory = new ChartingDBFactory(viewParam.getContext());
						SQLiteDatabase db = factory.getWritableDatabase();
						Cursor c = db.query("days", columns, "date <= '"
							+ sdfYYYYMMDD.format(
							(new GregorianCalendar()).getTime()) + "'", null, null, null
							, "date DESC", "1");
						if (c.moveToFirst()) {
							dayFromDB.setTemperature(c.getFloat(0));
						} else {
							// ToDo: watch out for locales.
							if (prefs.getString("listPrefDF", "MM/dd/yyyy").equals("MM/dd/yyyy")) {
								dayFromDB.setTemperature(98.6f);
							} else {
								dayFromDB.setTemperature(37);	//ToDo: Fix incorrect temperature conversions?
							}
						}
						c.close();
						db.close();
					}
					// Any difference found by Day.equals opens the unsaved-changes dialog instead
					// of leaving.
					if (dayFromDB.equals(getDayFromValues())) {
						doDayFinish();
					} else {
						showDialog(CHANGES_DIALOG_ID);
					}
				}
			});

			ImageButton stamp = (ImageButton) findViewById(R.id.ImageButtonStamp);
			stamp.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View viewParam) {
					// Snapshots the widget values into Day.tempDayOrig but keeps its database id,
					// so StampView edits the same record and coming back shows the unsaved edits.
					int id = Day.tempDayOrig.getID();
					Day.tempDayOrig = getDayFromValues();
					Day.tempDayOrig.setID(id);
					Intent intent = new Intent();
					intent.setClass(Main.this, StampView.class);

					startActivity(intent);
					finish();
				}
			});
			Button pickDate = (Button) findViewById(R.id.ButtonPickDate);
			pickDate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View viewParam) {
					showDialog(DATE_DIALOG_ID);
				}
			});
			Button buttonShare = (Button) findViewById(R.id.ButtonShare);
			buttonShare.setOnClickListener(new OnClickListener() {
				public void onClick(View viewParam) {
					showDialog(SHARE_DIALOG_ID);
				}
			});
			TextView symptomText = (TextView) findViewById(R.id.TextViewSymptomsEdit);
			symptomText.setOnClickListener(new OnClickListener() {
				public void onClick(View viewParam) {
					// Same snapshot as the stamp button, handed to SymptomsView.
					int id = Day.tempDayOrig.getID();
					Day.tempDayOrig = getDayFromValues();
					Day.tempDayOrig.setID(id);		
					Intent intent = new Intent();
					intent.setClass(Main.this, SymptomsView.class);

					startActivity(intent);
					finish();
				}
			});
			// Runs after updateDisplay has filled the widgets, so the saved day reflects the
			// loaded values.
			if (saveOnLoad) {
				saveDay();
				saveOnLoad = false;
			}
		} else if (currentScreen.equals("cycle")) {
			// The cycle branch sets no layout; it only forwards to CycleView and finishes.
			setScreen("cycle", false, Main.this);
			Intent intent = new Intent();
			intent.setClass(Main.this, CycleView.class);
			startActivity(intent);
			finish();
		}
		
}
	/**
	 * The next screen is the previous one unless that is empty or "day", in which case it is
	 * "cycle". With prevScreen "cycle", the current row becomes "cycle" and the relaunched Main
	 * forwards to CycleView. Day.scrollToDate is read before Day.tempDayOrig is cleared because it
	 * comes from that day.
	 */
	private void doDayFinish() {
		String nextScreen = Main.this.prevScreen;
		if (Main.this.prevScreen.equals("")
			|| Main.this.prevScreen.equals("day")) {
			nextScreen = "cycle";
		}
		Main.setScreen(nextScreen, true, Main.this);
		Intent intent = new Intent();
		intent.setClass(Main.this, Main.class);
		startActivity(intent);
		Day.scrollToDate = Day.tempDayOrig.getDate();
		Day.tempDayOrig = null;
		finish();
	}
	/**
	 * The Activity creates each dialog once per id and reuses it, so the date picker's initial
	 * date comes from the fields at first creation.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case (DATE_DIALOG_ID):
			dialog = new DatePickerDialog(this
				, mDateSetListener, mYear, mMonth, mDay);
			break;
		case (CHANGES_DIALOG_ID):
			// Not cancelable, so the user must choose: Yes saves and leaves, No leaves and drops
			// the edits.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Unsaved changes do you want to save?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						saveDay();
						doDayFinish();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						doDayFinish();
					}
				});
			dialog = builder.create();
			break;
		case (HACKED_DIALOG_D):
			// Shown from the license callback; both buttons finish, and Buy App first opens the
			// store page for this package.
			dialog = new AlertDialog.Builder(this)
				.setTitle("Application Not Licensed")
				.setCancelable(false)
				.setMessage("This application is not licensed. Please purchase it from Android Market")
				.setPositiveButton("Buy App", new DialogInterface.OnClickListener() {
		
					public void onClick(DialogInterface dialog, int which) {
						Intent marketIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + getPackageName()));
						startActivity(marketIntent);
						finish();
					}
	            })
				.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
	            }).create();
			break;
		case (SHARE_DIALOG_ID):
			// Both choices share Day.tempDayOrig, the last loaded or saved state, not unsaved
			// widget values.
			AlertDialog.Builder shareBuilder = new AlertDialog.Builder(this);
			shareBuilder.setMessage("How would like to share this day?")
				.setCancelable(true)
				.setPositiveButton("Email", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						shareDayEmail();
					}
				})
				.setNegativeButton("Text/SMS", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						shareDayText();
					}
				});
			dialog = shareBuilder.create();
			break;
		default:
			dialog = null;
		}
		return dialog;
	}
	/**
	 * Closes the field opened in onCreate, so it relies on onCreate having run first.
	 */
	public void finish() {
		db.close();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mChecker != null)
			mChecker.onDestroy();
	}

	/**
	 * Rewrites the screen column of the row matching isCurrent; no row is inserted, so with no
	 * matching row nothing changes.
	 */
	public static void setScreen(String screen, boolean isCurrent, Context context) {
		ContentValues cv = new ContentValues(1);
		cv.put("screen", screen);
		ChartingDBFactory factory = new ChartingDBFactory(context);
		SQLiteDatabase db = factory.getWritableDatabase();
		db.update("screens", cv, "isCurrent = ?"
			, new String[]{(isCurrent ? "1" : "0")});
		db.close();
	}
	/**
	 * Returns the first matching row's screen, or "" when there is none.
	 */
	public static String getScreen(boolean isCurrent, Context context) {
		String screen = "";
		String[] columns = {"screen"};
		ChartingDBFactory factory = new ChartingDBFactory(context);
		SQLiteDatabase db = factory.getWritableDatabase();
		Cursor c = db.query("screens", columns, "isCurrent = ?"
			, new String[]{(isCurrent ? "1" : "0")}, null, null, null);
		if (c.moveToFirst()) {
			screen = c.getString(0);
		}
		c.close();
		db.close();
		return screen;
	}

	private void updateDisplay(boolean getDayFromDB) {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
		}
		// Rebuilt on each call so a changed date-format preference applies before the date is
		// printed.
		sdf = new SimpleDateFormat(prefs.getString("listPrefDF", "MM/dd/yyyy"));
		GregorianCalendar selectedDate = new GregorianCalendar();
		if (mYear != -1 && mMonth != -1 && mDay != -1) {
			selectedDate.set(mYear, mMonth, mDay);
		}
		TextView tvDate = (TextView) findViewById(R.id.TextViewDate);
		tvDate.setText(sdf.format(selectedDate.getTime()));
		// Loading replaces Day.tempDayOrig with the stored state of the selected date, dropping
		// any snapshot.
		if (getDayFromDB) {
			Day.tempDayOrig = new Day(selectedDate.getTime(), this);
		}
		// Precedence: cycle start, then peak, then 1 to 3 days past peak, then the day count since
		// the last cycle start when it is positive and the date is not in the future. A last-start
		// result of 4 shows "day 5 of the cycle" because the start day itself is day 1.
		TextView tvDaysPast = (TextView) findViewById(R.id.TextViewDaysPastCycle);
		if (Day.tempDayOrig.getIsCycleStart()) {
			tvDaysPast.setVisibility(View.VISIBLE);
			tvDaysPast.setText("This is day 1 of the cycle");
		} else if (Day.tempDayOrig.getIsPeak()) {
			tvDaysPast.setVisibility(View.VISIBLE);
			tvDaysPast.setText("This day is peak");
		} else {
			int daysPastPeak = Day.getDaysPastPeak(Day.tempDayOrig.getDate()
				, this);
			if (daysPastPeak <= 3 && daysPastPeak > 0) {
				tvDaysPast.setVisibility(View.VISIBLE);
				tvDaysPast.setText("This is day " + daysPastPeak + " past peak");
			} else {
				int daysPastCycleStart = Day.getLastCycleStart(Day.tempDayOrig.getDate(), this);
				if (daysPastCycleStart > 0 && !Day.tempDayOrig.getDate().after(new Date())) {
					tvDaysPast.setVisibility(View.VISIBLE);
					tvDaysPast.setText("This is day " + (daysPastCycleStart + 1) + " of the cycle");
				} else {
					tvDaysPast.setVisibility(View.INVISIBLE);
				}
			}
		}
		ImageButton ibStamp = (ImageButton) findViewById(R.id.ImageButtonStamp);
		// Each known stamp constant picks its drawable; any other value shows the generic stamp
		// image.
		switch (Day.tempDayOrig.getStamp()) {
		case StampView.STAMP_BLANK_RED:
			ibStamp.setBackgroundDrawable(this.getResources().
				getDrawable(R.drawable.red));
			break;
		case StampView.STAMP_BLANK_GREEN:
			ibStamp.setBackgroundDrawable(this.getResources().
				getDrawable(R.drawable.green));
			break;
		case StampView.STAMP_BLANK_YELLOW:
			ibStamp.setBackgroundDrawable(this.getResources().
				getDrawable(R.drawable.yellow));
			break;
		case StampView.STAMP_BABY_WHITE:
			ibStamp.setBackgroundDrawable(this.getResources().
				getDrawable(R.drawable.base_baby));
			break;
		case StampView.STAMP_BABY_RED:
			ibStamp.setBackgroundDrawable(this.getResources().
				getDrawable(R.drawable.red_baby));
			break;
		case StampView.STAMP_BABY_GREEN:
			ibStamp.setBackgroundDrawable(this.getResources().
				getDrawable(R.drawable.green_baby));
			break;
		case StampView.STAMP_BABY_YELLOW:
			ibStamp.setBackgroundDrawable(this.getResources().
				getDrawable(R.drawable.yellow_baby));
			break;
		case StampView.STAMP_SPOTS_WHITE:
			ibStamp.setBackgroundDrawable(this.getResources().
				getDrawable(R.drawable.spots_white));
			break;
		default:
			ibStamp.setBackgroundDrawable(this.getResources().
				getDrawable(R.drawable.stamp));
			break;
		}
		TextView tvSymptoms = (TextView) findViewById(R.id.TextViewSymptomsEdit);
		// Labels are joined with ", " and the trailing separator trimmed; an empty list skips the
		// trim and shows empty text.
		StringBuilder sb = new StringBuilder();
		for (Symptom symptom : Day.tempDayOrig.getSymptoms()) {
			sb.append(symptom.getLabel() + ", ");
		}
		if (sb.length() > 0) {
			sb.delete(sb.length() - 2, sb.length());
		}
		tvSymptoms.setText(sb.toString());
		EditText etNotes = (EditText) findViewById(R.id.EditTextNotes);
		etNotes.setText(Day.tempDayOrig.getNote());
		EditText etTemp = (EditText) findViewById(R.id.EditTextTemperature);
		// Same default as the Done check, so the two stay consistent and an unedited default is
		// not seen as a change.
		if (Day.tempDayOrig.getTemperature() == 0) {
			String[] columns = {"temperature"};
			ChartingDBFactory factory = new ChartingDBFactory(this);
			SQLiteDatabase db = factory.getWritableDatabase();
			Cursor c = db.query("days", columns, "date <= '"
				+ sdfYYYYMMDD.format((new GregorianCalendar()).getTime()) + "'", null
				, null, null, "date DESC", "1");
			if (c.moveToFirst()) {
				Day.tempDayOrig.setTemperature(c.getFloat(0));
			} else {
				// ToDo: watch out for locales.
				if (prefs.getString("listPrefDF", "MM/dd/yyyy").equals(
					"MM/dd/yyyy")) {
					Day.tempDayOrig.setTemperature(98.6f);
				} else {
					// ToDo: Fix incorrect temperature conversions?
					Day.tempDayOrig.setTemperature(37);
				}
			}
			c.close();
			db.close();
		}
		etTemp.setText(Float.toString(Day.tempDayOrig.getTemperature()));
		// Only hidden, so getDayFromValues still parses the filled value.
		if (!prefs.getBoolean("chkBoxPrefShowTemp", true)) {
			etTemp.setVisibility(View.GONE);
			TextView tvTemp = (TextView) findViewById(R.id.TextViewTemperature);
			tvTemp.setVisibility(View.GONE);
		}
		chkBoxCycleStart.setChecked(Day.tempDayOrig.getIsCycleStart());
		chkBoxPeak.setChecked(Day.tempDayOrig.getIsPeak());
		chkBoxIsSexDay.setChecked(Day.tempDayOrig.isSexDay());
		// Reapplies the enable rule after the checks are set programmatically, since setChecked
		// does not run the click listeners.
		toggleCheckBoxes();
	}
	// the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener mDateSetListener =
		new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
				mYear = year;
				mMonth = monthOfYear;
				mDay = dayOfMonth;
				updateDisplay(true);
			}
		};

	/**
	 * The id is copied so persist targets the existing record. A false result shows the limit
	 * toast and opens the web store page. Either way Day.tempDayOrig takes the widget values, so
	 * Done sees no pending changes.
	 */
	private void saveDay() {
		Day day = getDayFromValues();
		day.setID(Day.tempDayOrig.getID());
		if (day.persist(this)) {
			Toast toast = Toast.makeText(this, "Successfully saved.",
				Toast.LENGTH_SHORT);
			toast.show();
		}
		else {
			Toast toast = Toast.makeText(this, "Day limit reached.",
				Toast.LENGTH_SHORT);
			toast.show();
			Intent browserIntent = new Intent("android.intent.action.VIEW",
				Uri.parse("https://market.android.com/details?id=com.lorronex"));
			startActivity(browserIntent);
		}
		Day.tempDayOrig = day;
	}
	/**
	 * Creates an empty Day.tempDayOrig when none exists so the symptom and stamp copies below have
	 * a source. The id is not set; callers copy it.
	 */
	private Day getDayFromValues() {
		Day day = new Day();
		if (Day.tempDayOrig == null) {
			Day.tempDayOrig = new Day();
		}
		TextView tvDate = (TextView) findViewById(R.id.TextViewDate);
		try {
			// The date comes from the displayed text parsed with sdf; a parse failure falls back
			// to now.
			day.setDate(sdf.parse((String) tvDate.getText()));
		} catch (ParseException e) {
			day.setDate(new Date());
			e.printStackTrace();
		}
		EditText tvNote = (EditText) findViewById(R.id.EditTextNotes);
		day.setNote(tvNote.getText().toString());
		// Cloned so later changes to either day's vector do not alter the other.
		day.setSymptoms((Vector<Symptom>) Day.tempDayOrig.getSymptoms().clone());
		day.setStamp(Day.tempDayOrig.getStamp());
		EditText etTemp = (EditText) findViewById(R.id.EditTextTemperature);
		try {
			float temperature = Float.parseFloat(etTemp.getText().toString());
			day.setTemperature(temperature);
		} catch (NumberFormatException e) {
			// The day keeps the reading it had rather than a 0.
			day.setTemperature(Day.tempDayOrig.getTemperature());
			Toast toast = Toast.makeText(this, "Temperature is invalid"
				+ " please enter a valid number.", Toast.LENGTH_LONG);
			toast.show();
			etTemp.setSelected(true);
		}
		day.setIsCycleStart(chkBoxCycleStart.isChecked());
		day.setIsPeak(chkBoxPeak.isChecked());
		day.setSexDay(chkBoxIsSexDay.isChecked());
		return day;
	}
	/**
	 * Each box is enabled only while the other is unchecked; with both unchecked both are enabled.
	 */
	private void toggleCheckBoxes() {
		chkBoxCycleStart.setEnabled(!chkBoxPeak.isChecked());
		chkBoxPeak.setEnabled(!chkBoxCycleStart.isChecked());
	}

	/**
	 * The plain-text summary goes in the body and the subject comes from a preference.
	 */
	private void shareDayEmail() {
		Intent intent = FileUtils.getEmailIntent(prefs);
		intent.putExtra(Intent.EXTRA_TEXT, StringUtils.getDaySMS(Day.tempDayOrig, prefs, this));
		intent.putExtra(Intent.EXTRA_SUBJECT, prefs.getString("exportEmailSubject", "Today's Charting Data"));
		// To add the file otherwise it just emails the text of the email.
		File file = FileUtils.createHTMLFile(StringUtils.getDayHTML(Day.tempDayOrig, prefs, this), "day_info_", this);
		// The HTML file is attached only when it can be read.
		if (file.canRead()) {
			Uri fileUri = Uri.fromFile(file);
			intent.putExtra(Intent.EXTRA_STREAM, fileUri);
		}
		startActivity(intent);
	}
	/**
	 * Address is added only when the smsTo preference is non-empty; the MMS/SMS type and sms_body
	 * extra target the messaging app.
	 */
	private void shareDayText() {
		Intent intent = new Intent(
			"android.intent.action.VIEW");
		String toPhoneNumber = prefs.getString("smsTo", "");
		if (!toPhoneNumber.equals("")) {
			intent.putExtra("address", toPhoneNumber);
		}
		intent.setType("vnd.android-dir/mms-sms");
		intent.putExtra("sms_body",
			StringUtils.getDaySMS(Day.tempDayOrig, prefs, this));
		startActivity(intent);
	}
	/**
	 * All three callbacks return early while the activity is finishing; only dontAllow acts, and a
	 * RETRY reason does not show the not-licensed dialog.
	 */
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
        public void allow(int reason) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
        }
        public void dontAllow(int reason) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            if (reason != Policy.RETRY) showDialog(HACKED_DIALOG_D);
        }
        public void applicationError(int errorCode) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
        }
    }
}
