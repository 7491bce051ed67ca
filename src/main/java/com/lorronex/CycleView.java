/*
 * Shows two horizontally scrolling rows of day cells, each covering a date range kept in static
 * fields on Day, so the chosen ranges outlive this activity instance. onCreate fills those ranges
 * from recent cycle-start days in the database if they are still unset, then wires up the controls
 * and calls drawDays, which loads Day records with Day.getDays and hands them to drawLoop to build
 * one cell per date. Each cell's views are recorded in viewMap, so a tap reaches viewDay with the
 * right Day. Date pickers, the import chain and the preferences result all clear and redraw rows;
 * showGraphs turns the loaded temperatures into chart images.
 */
package com.lorronex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lorronex.util.DateUtils;
import com.lorronex.util.FileUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * A view that displays the chart data in a scrollable table fashion. Shows up to 100 days per row.
 *
 */
public class CycleView extends Activity{
	/**
	 * Default shared preferences, read for the date format, whether the graph button shows, and
	 * the label added to sex days.
	 */
	private SharedPreferences prefs = null;
	/**
	 * Display format from the "listPrefDF" preference, default MM/dd/yyyy; drawLoop also matches
	 * days by comparing formatted strings, so time of day is ignored as long as the pattern has no
	 * time fields.
	 */
	private SimpleDateFormat sdf = null;
	
	/**
	 * Fixed format of the date column in the database, used to build the cycle-start query and to
	 * parse its results.
	 */
	private static final SimpleDateFormat sdfYYYYMMDD = new SimpleDateFormat("yyyy-MM-dd");
	
	
	/* Import vars */
	private File mChosenFile;
    /**
     * Set by the first import prompt and passed to FileUtils.importCSV; keeps its last value
     * between imports.
     */
    private boolean overwriteDays = true;//default 
    /**
     * Set by the second import prompt and passed to FileUtils.importCSV alongside overwriteDays.
     */
    private boolean overwriteSymptoms = false;//default 
    /**
     * Shown while loadImportFile runs and dismissed in its onPostExecute.
     */
    private ProgressDialog pdImport = null;
    private Handler handler = new Handler();
    /**
     * Messages from the last import; an empty list after the task means success in showResults.
     */
    private ArrayList<String> errors = new ArrayList<String>(0);
	/*****/
    Vector<Day> days = new Vector<Day>();
    /**
     * Day records for the second row (days holds the first); showGraphs reads both as they were
     * last loaded by drawDays.
     */
    Vector<Day> days2 = new Vector<Day>();
	/**
	 * Maps the id of each date, stamp and notes view to its Day; ids are reused on redraw, so new
	 * entries replace old ones rather than piling up.
	 */
	HashMap<Integer, Day> viewMap = new HashMap<Integer, Day>();
	/**
	 * First row's scroller; cells are added to linearLayout inside it, while the second row uses
	 * the fields ending in 2.
	 */
	private HorizontalScrollView hScrollView = null;
	private LinearLayout linearLayout = null;
	private TextView tvFrom = null;
	private TextView tvTo = null;
	private HorizontalScrollView hScrollView2 = null;
	private LinearLayout linearLayout2 = null;
	private TextView tvFrom2 = null;
	private TextView tvTo2 = null;
	/**
	 * Holds the chart URL under construction in showGraphs.
	 */
	private StringBuilder sb = null;
	
	/**
	 * btnA/btnB toggle the first row's date area and btn2a/btn2b the second's, each through
	 * toggleDateArea.
	 */
	private ImageButton btnA = null;
	private ImageButton btnB = null;
	private ImageButton btn2a = null;
	private ImageButton btn2b = null;
	
	/**
	 * For each row, the a table and the b table are shown one at a time; toggleDateArea swaps
	 * them.
	 */
	private TableLayout tlA = null;
	private TableLayout tl2a = null;
	private TableLayout tlB = null;
	private TableLayout tl2b = null;
	
	/**
	 * Ids passed to showDialog and matched in onCreateDialog, one for each bound of each row.
	 */
	static final int FROM_DATE_DIALOG_ID = 0;
	static final int TO_DATE_DIALOG_ID = 1;
	static final int FROM_DATE_DIALOG_ID_2 = 3;
	static final int TO_DATE_DIALOG_ID_2 = 4;
	
	/**
	 * Caps the number of cells drawn per row and sets how far back onCreate looks for cycle
	 * starts.
	 */
	static final int maxShownDays = 100;
	
	/**
	 * Posts the scroll work in drawDays a short time after the cells are added.
	 */
	private static Handler mHandler = new Handler();
	/**
	 * Id of the cell whose date equals Day.scrollToDate, set in drawLoop; 0 means none, and cell
	 * ids start at 1, so 0 never names a cell.
	 */
	private static int scrollToID = 0;
	/**
	 * Id of the scroller that holds the cell named by scrollToID.
	 */
	private static int scrollViewToScrollID = 0;
	
	/**
	 * Static, so a fresh instance can restore each row's expanded date area in onCreate; true
	 * means the b table is shown.
	 */
	public static boolean showDates1 = false;
	public static boolean showDates2 = false;
	
	/** Inflates the options menu */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.cycle_menu, menu);
	    return true;
	}
	/** Handles the options menu items */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	    // Shows a notice, then opens FileExplorer for a result with this request code; the chosen
	    // path comes back in onActivityResult.
	    case R.id.item_import:
	    	//show alert and then call file explorer when done
	    	new AlertDialog.Builder(this)
			  .setTitle("Import File")
			  .setMessage("This will import a CSV exported from any device running this app, if the import fails, make sure the app on the device exporting the file is up to date.")
			  .setPositiveButton("OK", new DialogInterface.OnClickListener(){
				  @Override
		          public void onClick(DialogInterface dialog, int which) {
					// A plain OnClickListener here cannot use this for the Context, so the base
					// context is passed instead.
					Intent fileExplorerActivity = new Intent(getBaseContext(), FileExplorer.class);
					startActivityForResult(fileExplorerActivity, R.id.item_import);
		          }
		      })
			  .show();
	        return true;
	 
	    // Opens the export screen and closes this one.
	    case R.id.item_export:
	    	Intent intent = new Intent();
			intent.setClass(this, ExportView.class);
			startActivity(intent);
			finish();
	    	return true;
	    	
	    // The result of this request restarts the activity, so new preference values take effect.
	    case R.id.item_preferences:
	    	Intent settingsActivity = new Intent(getBaseContext(), Preferences.class);
			startActivityForResult(settingsActivity, R.id.item_preferences);
			return true;
			
	    // Every item, known or not, is reported as handled.
	    default:
	        return true;
	    }
	}
	/** Perform an action related to a specific activity returned */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Intent intent = null;
		switch(requestCode) {
		// The file path arrives in the "returnFile" extra; when data is null or the path is empty,
		// nothing happens.
		case R.id.item_import:
			String returnFile = null;
			if(data != null) {
				returnFile = data.getStringExtra("returnFile");
			}
			//do the import
			if(returnFile != null && !returnFile.equals("")) {
				this.mChosenFile = new File(returnFile);
				// Starts the prompt chain: overwrite days, then symptoms, then confirm, then the
				// background import.
				overwriteDaysPrompt();
			}
			break;
		
		case R.id.item_preferences:
			// A new CycleView instance rereads the date format and the graph button preference in
			// onCreate, and takes this one's place.
			intent = new Intent(getBaseContext(), CycleView.class);
			startActivity(intent);
			finish();
			break;
			
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	/** Called when the view is initially displayed */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the format below, which reads the "listPrefDF" preference.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		//date format
		sdf = new SimpleDateFormat(prefs.getString("listPrefDF", "MM/dd/yyyy"));
		//layout
	    setContentView(R.layout.cycle);
	    // All lookups rely on setContentView having inflated the cycle layout just before.
	    this.hScrollView = (HorizontalScrollView) findViewById(R.id.HorizontalScrollViewCycle);
	    this.hScrollView2 = (HorizontalScrollView) findViewById(R.id.HorizontalScrollViewCycle2);
	    this.linearLayout = (LinearLayout) findViewById(R.id.LinearLayoutCycleScroll);
	    this.linearLayout2 = (LinearLayout) findViewById(R.id.LinearLayoutCycleScroll2);
	    this.btnA = (ImageButton) findViewById(R.id.ImageButtonOptsa);
	    this.btnB = (ImageButton) findViewById(R.id.ImageButtonOptsb);
	    this.btn2a = (ImageButton) findViewById(R.id.ImageButtonOpts2a);
	    this.btn2b = (ImageButton) findViewById(R.id.ImageButtonOpts2b);
	    
	    this.tlA = (TableLayout) findViewById(R.id.TableLayout01a);
	    this.tlB = (TableLayout) findViewById(R.id.TableLayout01b);
	    this.tl2a = (TableLayout) findViewById(R.id.TableLayout02a);
	    this.tl2b = (TableLayout) findViewById(R.id.TableLayout02b);
	    
	    /* Set If it is expanded */
	    if(showDates1 && this.tlB.getVisibility() == View.GONE) toggleDateArea(1);
	    // toggleDateArea is called only when the stored flag and the layout disagree, so a
	    // restarted instance reopens the date area that was open before.
	    if(showDates2 && this.tl2b.getVisibility() == View.GONE) toggleDateArea(2);
	    
	    // Because these bounds are static on Day, this setup runs once per process; later
	    // instances keep the ranges the user picked.
	    if (Day.toDate == null || Day.fromDate == null || Day.toDate2 == null || Day.fromDate2 == null) {
	    	//set up vars for the first time
		    Day.toDate = new GregorianCalendar();
		    // Lower limit of the search window: the current time minus maxShownDays, 100 days
		    // back.
		    GregorianCalendar maxDayBack = new GregorianCalendar();
		    maxDayBack.add(Calendar.DAY_OF_YEAR, -(maxShownDays));
		    
		    String[] selArray = {"date"};
		    SQLiteDatabase db = (new ChartingDBFactory(this)).getWritableDatabase();
		    // Fetches at most the two newest cycle-start dates in the window, newest first; the
		    // first starts row 1 and the second starts row 2.
		    Cursor c = db.query("days", selArray, "date >= '"+sdfYYYYMMDD.format(maxDayBack.getTime())+"' AND isCycleStart=1", null, null, null, "date DESC", "2");
		    if(c.moveToFirst()) {
		    	// If a stored date fails to parse, the calendar created just before keeps the
		    	// current time, so the null checks below do not replace it.
		    	try {
		    		Day.fromDate= new GregorianCalendar();
		    		Day.fromDate.setTime(sdfYYYYMMDD.parse(c.getString(0)));
		    		if(c.moveToNext()) {
		    			Day.fromDate2= new GregorianCalendar();
		    			Day.fromDate2.setTime(sdfYYYYMMDD.parse(c.getString(0)));
		    		}
		    	} catch (ParseException e) {}
		    }
		    c.close();
		    db.close();
		    // No cycle start in the window: row 1 shows the last seven days.
		    if(Day.fromDate == null) {
		    	Day.fromDate = new GregorianCalendar();
			    Day.fromDate.add(Calendar.DAY_OF_YEAR, -7);
		    }
		    // No second start: row 2 begins seven days before row 1.
		    if(Day.fromDate2 == null) {
		    	Day.fromDate2 = (GregorianCalendar) Day.fromDate.clone();
		    	Day.fromDate2.add(Calendar.DAY_OF_YEAR, -7);
		    }
	    }
	    // Row 2 ends the day before row 1 starts, so at setup the rows meet without overlap; for
	    // example, a start on day 40 gives row 2 an end on day 39.
	    if(Day.toDate2 == null) {
	    	Day.toDate2 = (GregorianCalendar) Day.fromDate.clone();
		    Day.toDate2.add(Calendar.DAY_OF_YEAR, -1);
	    }
	    
	    this.tvFrom = (TextView) findViewById(R.id.TextViewDateFrom);
	    this.tvTo = (TextView) findViewById(R.id.TextViewDateTo);
	    this.tvFrom2 = (TextView) findViewById(R.id.TextViewDateFrom2);
	    this.tvTo2 = (TextView) findViewById(R.id.TextViewDateTo2);
	    // The TextViews show the bounds in the user's format; the date listeners update them when
	    // a bound changes.
	    this.tvFrom.setText(sdf.format(Day.fromDate.getTime()));
	    this.tvTo.setText(sdf.format(Day.toDate.getTime()));
	    this.tvFrom2.setText(sdf.format(Day.fromDate2.getTime()));
	    this.tvTo2.setText(sdf.format(Day.toDate2.getTime()));
	    
	    //fromDate button
	    final Button btnFrom = (Button) findViewById(R.id.ButtonFrom);
	    // showDialog builds each picker through onCreateDialog the first time its id is used.
	    btnFrom.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
                   showDialog(FROM_DATE_DIALOG_ID);
               }
	    });
	    
	    final Button btnFrom2 = (Button) findViewById(R.id.ButtonFrom2);
	    btnFrom2.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
                   showDialog(FROM_DATE_DIALOG_ID_2);
               }
	    });
		 
	    //toDate button
	    final Button btnTo = (Button) findViewById(R.id.ButtonTo);
	    btnTo.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
                   showDialog(TO_DATE_DIALOG_ID);
               }
	    });
	    
	    final Button btnTo2 = (Button) findViewById(R.id.ButtonTo2);
	    btnTo2.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
                   showDialog(TO_DATE_DIALOG_ID_2);
               }
	    });
	    
	    final Button btnGraph = (Button) findViewById(R.id.ButtonGraphTemp);
	    btnGraph.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showGraphs();
            }
	    });
	    
	    // The graph button shows unless the "chkBoxPrefShowTemp" preference is turned off; the
	    // default is on.
	    if(!prefs.getBoolean("chkBoxPrefShowTemp", true)) {
	    	btnGraph.setVisibility(Button.GONE);//hide as they prefer
	    }
	    
	    // Each row's two buttons and both of its tables all toggle that row's date area.
	    btnA.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggleDateArea(1);
			}
		});
	    
	    tlA.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggleDateArea(1);
			}
		});
	    
	    tlB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggleDateArea(1);
			}
		});
	    
	    btnB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggleDateArea(1);
			}
		});
	    
	    btn2a.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggleDateArea(2);
			}
		});
	    
	    btn2b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggleDateArea(2);
			}
		});
	    
	    tl2a.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggleDateArea(2);
			}
		});
	    tl2b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggleDateArea(2);
			}
		});
	    
	    // An index of 0 loads and draws both rows; the layout is new here, so nothing needs
	    // removing first.
	    drawDays(this, 0);
	    
	}
	/** Creates all the views for the days */
	private void drawDays(Context context, int idx) {
		// Scrollbars sit outside the content and stay visible instead of fading.
		this.hScrollView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
		this.hScrollView.setScrollbarFadingEnabled(false);
		this.hScrollView2.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
		this.hScrollView2.setScrollbarFadingEnabled(false);
		//put some padding below the last row
		this.linearLayout.setPadding(0, 0, 0, 5);
		this.linearLayout2.setPadding(0, 0, 0, 5);
		// Each call reloads the chosen rows from the database; drawLoop only appends cells, so a
		// single-row redraw must be preceded by removeDays for that row.
		if(idx == 0) {
			days = Day.getDays(Day.fromDate.getTime(), Day.toDate.getTime(), context);
			days2 = Day.getDays(Day.fromDate2.getTime(), Day.toDate2.getTime(), context);
			drawLoop(days, hScrollView, 1);
			drawLoop(days2, hScrollView2, 2);
		} else if(idx == 1) {
			days = Day.getDays(Day.fromDate.getTime(), Day.toDate.getTime(), context);
			drawLoop(days, hScrollView, 1);
		} else {
			days2 = Day.getDays(Day.fromDate2.getTime(), Day.toDate2.getTime(), context);
			drawLoop(days2, hScrollView2, 2);
		}
		//scroll right
	 	if(scrollToID != 0) {
	 		//scroll to the selected day
	 		mHandler.postDelayed(new Runnable() { public void run() {
        		// Centres the selected cell: half the screen width is subtracted from the cell's
        		// midpoint, so with width 1080 (half 540) and a cell at left 2000 and width 200
        		// the scroll goes to 1560; a cell starting left of 540 scrolls to 0. The 100 ms
        		// delay lets layout assign the positions read here.
        		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
        		int width = display.getWidth()/2;  
        		int newScrollTo = width;
        		RelativeLayout rel = (RelativeLayout) findViewById(scrollToID);
        		if(rel != null) {
        			if(width > rel.getLeft()) {
            			newScrollTo = 0;
            		} else {
            			newScrollTo = ((rel.getLeft()+(rel.getWidth()/2))-width);
            		}
        		}
        		// If the scroller isn't found, both rows go to their right end; otherwise the row
        		// without the selection goes there.
        		HorizontalScrollView hsv = (HorizontalScrollView) findViewById(scrollViewToScrollID);
        		if(hsv != null) {
        			hsv.scrollTo(newScrollTo, 0);
        			//scroll the other as far right as possible
        			if(hsv.getId() == hScrollView.getId()) {
        				hScrollView2.fullScroll(View.FOCUS_RIGHT);
        			} else {
        				hScrollView.fullScroll(View.FOCUS_RIGHT);
        			}
        		} else {
        			hScrollView.fullScroll(View.FOCUS_RIGHT);
        			hScrollView2.fullScroll(View.FOCUS_RIGHT);
        		}
	 		}}, 100);//small delay after layout
	 	} else {
	 		//scroll to right
	 		mHandler.postDelayed(new Runnable() { public void run() {
        		// With no selected day, both rows show their latest dates at the right end.
        		hScrollView.fullScroll(View.FOCUS_RIGHT);
        		hScrollView2.fullScroll(View.FOCUS_RIGHT);
	 		}}, 100);//small delay after layout
	 	}
	}
	/** Loop through days contained in the vector and draw them */
	private void drawLoop(Vector<Day> passedDays, HorizontalScrollView hsv, int idx) {
		// Walks one day at a time from the row's start date; a clone keeps the static bound
		// unchanged.
		GregorianCalendar dateTmp = null;
		if(idx == 1) {
			dateTmp = (GregorianCalendar) Day.fromDate.clone();
		} else {
			dateTmp = (GregorianCalendar) Day.fromDate2.clone();
		}
		// Each cell takes four ids (layout, date, stamp, notes), so 100 cells in row 1 use ids 1
		// to 400, below row 2's starting id of 1010.
		int id = 1;//view id
		if(idx == 2) id = 1010;
		
		//loop through and draw the days
		int counter = 0;
		// A value of -1 means no count: no recent peak, or no known cycle start.
		int daysAfterPeak = -1;
		int daysAfterCycleStart = -1;
		//pixels for fixing phone sizes
		float density = this.getResources().getDisplayMetrics().density;
		if(density > 1.5) {
			this.linearLayout.setMinimumHeight(230);
			this.linearLayout2.setMinimumHeight(230);
			
		}
		if(density > 2) {
			this.linearLayout.setMinimumHeight(300);
			this.linearLayout2.setMinimumHeight(300);
		}
		// A row ends at its end date or after 100 cells, whichever comes first.
		while(counter < maxShownDays) {
			Day day = new Day();
			Day dayTmp = null;
			// Searches the loaded days for one whose formatted date matches the current date; on
			// no match the new empty Day stays and gets the date below.
			Iterator<Day> daysIt = passedDays.iterator();//reparse all the Days and find the matching one
			while(daysIt.hasNext()) {
				dayTmp = daysIt.next();
				if(sdf.format(dayTmp.getDate()).equals(sdf.format(dateTmp.getTime()))) {
					day = dayTmp;
					break;
				}
			}
			// Dates with no stored record still get a cell, drawn from an empty Day.
			if(day.getDate() == null) day.setDate(dateTmp.getTime());
			 //open the outer layout
		 	RelativeLayout rel = new RelativeLayout(this);
		 	rel.setId(id);
		 	id++;
		 	// Cell width grows with density: 130, then 160 above 1.5, then 200 above 2.
		 	int layoutWidth = 130;
		 	if(density > 1.5) layoutWidth = 160;
		 	if(density > 2) layoutWidth = 200;
		 	RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(layoutWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		 	rel.setBackgroundResource(R.drawable.border);
		 	//add date top
		 	TextView tv1 = new TextView(this);
		 	tv1.setId(id);
		 	id++;
		 	tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		 	if(density > 1.5) tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		 	tv1.setText(sdf.format(day.getDate()));
		 	tv1.setGravity(Gravity.CENTER);
		 	// The date, stamp and notes views all map to the same Day, so tapping any of them
		 	// opens it.
		 	viewMap.put(tv1.getId(), day);
		 	tv1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View viewParam) {
					viewDay(viewParam.getId());
					
				}
			 });
		 	rel.addView(tv1);
		 	RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv1.getLayoutParams();
		 	layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		 	tv1.setLayoutParams(layoutParams);
		 	//add stamp
		 	//the stamp text shows days after the last cycle start or up to three days after a peak day
		 	Button stampBtn = new Button(this);
		 	stampBtn.setId(id);
		 	id++;
			int stampWidth = 90;
			int stampHeight = 100;
			if(density > 1.5) {
				stampWidth = 120;
				stampHeight = 135;
			}
		 	RelativeLayout.LayoutParams imgBtnParams = new RelativeLayout.LayoutParams(stampWidth, stampHeight);
		 	imgBtnParams.addRule(RelativeLayout.BELOW, tv1.getId());
		 	imgBtnParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
		 	// The stamp constant picks the background drawable; any other value gets the blank
		 	// stamp.
		 	switch (day.getStamp()) {
				case StampView.STAMP_BLANK_RED: stampBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.red));break;
				case StampView.STAMP_BLANK_GREEN: stampBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.green));break;
				case StampView.STAMP_BLANK_YELLOW: stampBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.yellow));break;
				case StampView.STAMP_BABY_WHITE: stampBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.base_baby));break;
				case StampView.STAMP_BABY_RED: stampBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_baby));break;
				case StampView.STAMP_BABY_GREEN: stampBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_baby));break;
				case StampView.STAMP_BABY_YELLOW: stampBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.yellow_baby));break;
				case StampView.STAMP_SPOTS_WHITE: stampBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.spots_white));break;
				default: stampBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.blank_stamp));break;
		 	}
		 	// Only the first cell seeds the counters from days before the row:
		 	// Day.getLastCycleStart seeds the cycle-day count, and a peak within the three days
		 	// before the first date sets daysAfterPeak to its DateUtils.dateDiff distance, so the
		 	// countdown continues across the row's left edge. When several peaks are found, the
		 	// last one in the vector wins.
		 	if(counter == 0) {
		 		daysAfterCycleStart = Day.getLastCycleStart(day.getDate(), this);
		 		GregorianCalendar tmpFrom = new GregorianCalendar();
		 		GregorianCalendar tmpTo = new GregorianCalendar();
		 		tmpFrom.setTime(day.getDate());
		 		tmpFrom.add(Calendar.DAY_OF_YEAR, -3);
		 		tmpTo.setTime(day.getDate());
		 		tmpTo.add(Calendar.DAY_OF_YEAR, -1);
		 		Vector<Day> daysTmp = Day.getDays(tmpFrom.getTime(), tmpTo.getTime(), this);
		 		Iterator<Day> daysIter = daysTmp.iterator();
		 		Day d = null;
		 		while(daysIter.hasNext()) {
		 			d = daysIter.next();
		 			if(d.getIsPeak()) daysAfterPeak = (int) DateUtils.dateDiff(d.getDate(), day.getDate());
		 		}
		 	}
		 	// A peak cell leaves daysAfterPeak at 0, so the next day becomes 1, shows "1" and
		 	// counts on: 1, 2, 3 over the three days after a peak, then stops at 4.
		 	if(daysAfterPeak == 0) daysAfterPeak = 1;
		 	if(day.getIsPeak()) {
		 		daysAfterPeak = 0;
		 		stampBtn.setText("P");
		 	}
		 	if(day.getIsCycleStart()) {
		 		stampBtn.setText("S");
		 		daysAfterCycleStart = 0;
		 	}
		 	//count the days after a peak day, otherwise the day of the cycle
			 if(daysAfterPeak > 0 && daysAfterPeak <= 3) {
			 	stampBtn.setText(Integer.toString(daysAfterPeak));
			 	stampBtn.setTextColor(Color.parseColor("#ff5511"));//dark orange
			 	daysAfterPeak++;
			} else {
				// The cycle day shows only on a plain past or present day that is not a sex day;
				// future days stay black and blank, though the count still advances.
				if(daysAfterCycleStart > -1 && !day.getIsCycleStart() && !day.getIsPeak() && !day.getDate().after(new java.util.Date()) && !day.isSexDay()) {
					stampBtn.setText(Integer.toString(daysAfterCycleStart+1));
					stampBtn.setTextColor(Color.parseColor("#2277ff"));
				} else {
					stampBtn.setTextColor(Color.parseColor("#000000"));
				}
			}
			// Adds the "editTextPrefSex" label, default "I"; existing text puts the label in
			// parentheses at a smaller size, so "5" becomes "5(I)", and an empty stamp shows just
			// the label.
			if(day.isSexDay()) {
				String btnText = stampBtn.getText().toString();
				stampBtn.setText(btnText+(btnText.equals("") ? "" : "(")+prefs.getString("editTextPrefSex", "I")+(btnText.equals("") ? "" : ")"));
				if(!btnText.equals("")) {
					stampBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
				} else {
					stampBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				}
			} else {
				stampBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			}
			 
			// Advances on every cell once a start is known, including cells whose number is
			// hidden.
			if(daysAfterCycleStart > -1) daysAfterCycleStart++;
		 	
		 	
		 	stampBtn.setTypeface(null, Typeface.BOLD);
		 	stampBtn.setPadding(0, 0, 0, 0);
		 	viewMap.put(stampBtn.getId(), day);
		 	stampBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View viewParam) {
					viewDay(viewParam.getId());
					
				}
			 });
		 	rel.addView(stampBtn, imgBtnParams);
		 	//add symptoms/notes
		 	TextView tv2 = new TextView(this);
		 	tv2.setId(id);
		 	id++;
		 	tv2.setTextSize(11);
		 	//add symptoms followed by the note
		 	StringBuilder sb = new StringBuilder();
		 	// Labels are joined as "A, B, "; the delete below removes the character at length
		 	// minus 2, the last comma, before any note is appended.
		 	Iterator<Symptom> symptomsIt = day.getSymptoms().iterator();
		 	while(symptomsIt.hasNext()) {
		 		sb.append(symptomsIt.next().getLabel()+", ");
		 	}
		 	if(sb.length() > 1) sb.delete(sb.length()-2, sb.length()-1);
		 	if(!day.getNote().equals("")) {
		 		sb.append(" Note: "+day.getNote());
		 	}
		 	tv2.setText(sb.toString());
		 	// The notes area has a fixed height of 110, or 200 above density 1.5, and at least 80
		 	// by 85.
		 	int maxHeight = 110;
		 	if(density > 1.5) maxHeight = 200;
		 	RelativeLayout.LayoutParams tv2Params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, maxHeight);
		 	tv2Params.addRule(RelativeLayout.BELOW, stampBtn.getId());
		 	viewMap.put(tv2.getId(), day);
		 	tv2.setMinimumHeight(80);
		 	tv2.setMinimumWidth(85);
		 	tv2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View viewParam) {
					viewDay(viewParam.getId());
					
				}
			 });
		 	rel.addView(tv2, tv2Params);
		 	//add the outer layout
        	if(idx == 1) {
        		// The cell goes into the row picked by idx, even though hsv is passed separately.
        		linearLayout.addView(rel, relLayoutParams);
        	} else {
        		linearLayout2.addView(rel, relLayoutParams);
        	}
        	//see if it is the day to scroll to for editing/adding purposes
		 	if(Day.scrollToDate != null && day.getDate() != null && sdf.format(Day.scrollToDate).equals(sdf.format(day.getDate()))) {
		 		// These static ids are read by the delayed scroll posted in drawDays.
		 		scrollToID = rel.getId();
		 		scrollViewToScrollID = hsv.getId();//which horizontal scroll view it is
		 	}
			 //increment counter and dateTmp
			 counter++;
			 // Stops once the row's end date is drawn, comparing formatted strings; otherwise the
			 // loop moves on a day and stops at the 100-cell cap.
			 if((idx == 1 && sdf.format(dateTmp.getTime()).equals(sdf.format(Day.toDate.getTime()))) || (idx == 2 && sdf.format(dateTmp.getTime()).equals(sdf.format(Day.toDate2.getTime())))) {
			 	break;
			 } else {
				 dateTmp.add(Calendar.DAY_OF_YEAR, 1);
			 }
		}
	}
	/** Removes all the views for the days */
	private void removeDays(int idx) {
		// Clears one row's cells before drawDays redraws it; viewMap entries stay until ids are
		// reused.
		if(idx == 1) { 
			linearLayout.removeAllViews();
		} else {
			linearLayout2.removeAllViews();
		}
	}
	/** Creates a new activity with the current Day and switches to the Main view */
	private void viewDay(int viewID) {
		// Marks the day screen on and the cycle screen off through Main.setScreen before
		// switching.
		Main.setScreen("day", true, this);
		Main.setScreen("cycle", false, this);
		//pass the day to the info class
		if(viewMap.containsKey(viewID)) {
			// The chosen Day reaches the next screen through the static Day.tempDayOrig; an
			// unknown id gives a new Day for the current date.
			Day.tempDayOrig = viewMap.get(viewID);
		} else {
			Day.tempDayOrig = new Day(new Date(), this);
		}
		
		//switch tab
		Intent intent = new Intent();
		intent.setClass(this, Main.class);
		startActivity(intent);
		finish();
	}
	@Override
	protected Dialog onCreateDialog(int id) {
	    // The Activity's managed dialogs call this only the first time an id is shown and reuse
	    // that dialog later; an unknown id returns null.
	    switch (id) {
	    case FROM_DATE_DIALOG_ID:
	        return new DatePickerDialog(this,
	                    fromDateSetListener,
	                    Day.fromDate.get(Calendar.YEAR), Day.fromDate.get(Calendar.MONTH),
	                    Day.fromDate.get(Calendar.DAY_OF_MONTH));
	    case TO_DATE_DIALOG_ID:
	        return new DatePickerDialog(this,
	                    toDateSetListener,
	                    Day.toDate.get(Calendar.YEAR), Day.toDate.get(Calendar.MONTH),
	                    Day.toDate.get(Calendar.DAY_OF_MONTH));
	    case FROM_DATE_DIALOG_ID_2:
	        return new DatePickerDialog(this,
	                    fromDateSetListener2,
	                    Day.fromDate2.get(Calendar.YEAR), Day.fromDate2.get(Calendar.MONTH),
	                    Day.fromDate2.get(Calendar.DAY_OF_MONTH));
	    case TO_DATE_DIALOG_ID_2:
	        return new DatePickerDialog(this,
	                    toDateSetListener2,
	                    Day.toDate2.get(Calendar.YEAR), Day.toDate2.get(Calendar.MONTH),
	                    Day.toDate2.get(Calendar.DAY_OF_MONTH));
	    }
	    return null;
	}
	// updates the date we display in the TextView
	private DatePickerDialog.OnDateSetListener fromDateSetListener =
	        new DatePickerDialog.OnDateSetListener() {
	            public void onDateSet(DatePicker view, int year, 
	                                  int monthOfYear, int dayOfMonth) {
	            	
	            	// set changes year, month and day but keeps the time of day; a start past the
	            	// end is clamped to a copy of the end.
	            	Day.fromDate.set(year, monthOfYear, dayOfMonth);
	            	// After clamping, only row 1 is cleared and redrawn.
	            	if(Day.fromDate.after(Day.toDate)) {
	            		Day.fromDate = (GregorianCalendar) Day.toDate.clone();
	            	}
	            	tvFrom.setText(sdf.format(Day.fromDate.getTime()));
	            	//reload days that are asked for
	            	removeDays(1);
	            	drawDays(view.getContext(), 1);
	            }
	        };
	// updates the date we display in the TextView
	private DatePickerDialog.OnDateSetListener fromDateSetListener2 =
	        new DatePickerDialog.OnDateSetListener() {
	            public void onDateSet(DatePicker view, int year, 
	                                  int monthOfYear, int dayOfMonth) {
	            	// Same as the first row's start picker, but it clamps to toDate2 and redraws
	            	// only row 2.
	            	Day.fromDate2.set(year, monthOfYear, dayOfMonth);
	            	if(Day.fromDate2.after(Day.toDate2)) {
	            		Day.fromDate2 = (GregorianCalendar) Day.toDate2.clone();
	            	}
	            	tvFrom2.setText(sdf.format(Day.fromDate2.getTime()));
	            	//reload days that are asked for
	            	removeDays(2);
	            	drawDays(view.getContext(), 2);
	            }
	        };
	// the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener toDateSetListener =
	    new DatePickerDialog.OnDateSetListener() {
	        public void onDateSet(DatePicker view, int year, 
	                              int monthOfYear, int dayOfMonth) {
	            // An end before the start is clamped to a copy of the start, so drawLoop's
	            // end-date stop is reached.
	            Day.toDate.set(year, monthOfYear, dayOfMonth);
	            if(Day.toDate.before(Day.fromDate)) {
            		Day.toDate = (GregorianCalendar) Day.fromDate.clone();
            	}
	            tvTo.setText(sdf.format(Day.toDate.getTime()));
	            //reload days that are asked for
	            removeDays(1);
	            drawDays(view.getContext(), 1);
	        }
	    };
	    
	 // the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener toDateSetListener2 =
	    new DatePickerDialog.OnDateSetListener() {
	        public void onDateSet(DatePicker view, int year, 
	                              int monthOfYear, int dayOfMonth) {
	            // Same as the first row's end picker, but for row 2's bounds.
	            Day.toDate2.set(year, monthOfYear, dayOfMonth);
	            if(Day.toDate2.before(Day.fromDate2)) { 
            		Day.toDate2 = (GregorianCalendar) Day.fromDate2.clone();
            	}
	            tvTo2.setText(sdf.format(Day.toDate2.getTime()));
	            //reload days that are asked for
	            removeDays(2);
	            drawDays(view.getContext(), 2);
	        }
	    };
	    
	private void toggleDateArea(int idx) {
		// Records in the static flag whether the b table is now shown, so onCreate can restore it.
		if(idx == 1) {
			if(this.tlA.getVisibility() == View.VISIBLE) {
				showDates1 = true;
				this.tlA.setVisibility(View.GONE);
				this.tlB.setVisibility(View.VISIBLE);
			} else {
				showDates1 = false;
				this.tlA.setVisibility(View.VISIBLE);
				this.tlB.setVisibility(View.GONE);
			}
			//fix the scroll view
			if(this.tl2b.getVisibility() == View.VISIBLE) {
				this.tl2b.setVisibility(View.GONE);
				this.tl2b.setVisibility(View.VISIBLE);
			}
		} else {
			if(this.tl2a.getVisibility() == View.VISIBLE) {
				showDates2 = true;
				this.tl2a.setVisibility(View.GONE);
				this.tl2b.setVisibility(View.VISIBLE);
			} else {
				showDates2 = false;
				this.tl2a.setVisibility(View.VISIBLE);
				this.tl2b.setVisibility(View.GONE);
			}
			//fix the scroll view
			if(this.tlB.getVisibility() == View.VISIBLE) {
				this.tlB.setVisibility(View.GONE);
				this.tlB.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Builds two chart-image URLs from the temperatures of the last loaded rows and sends them as
	 * HTML to GraphDialog. For readings 97.5, 98.2 and 97.9, x is "0,1,2", y is "|97.5,98.2,97.9",
	 * the axis runs 92.5 to 103.2, and the width is 230 by 200.
	 */
	private void showGraphs() {
		int count = 0;
		int height = 200;
		int width = 200;
		float tempHigh = 0;
		float tempLow = 0;
		Intent intent = new Intent(this, GraphDialog.class);
		StringBuilder html = new StringBuilder();
		html.append("<html><body>");
		
		sb = new StringBuilder();
	    StringBuilder sbYPos = new StringBuilder();
	    //build the graph 1
	    sb.append("http://chart.apis.google.com/chart?cht=s&chxt=x,y&chxl=0:|"+sdf.format(Day.fromDate.getTime())+"|"+sdf.format(Day.toDate.getTime())+"&chd=t:");
	    
		//loop through temps
		Iterator<Day> daysIt = days.iterator();
		// Both graphs read the Vectors as last loaded by drawDays, not the date shown in the
		// TextViews.
		while(daysIt.hasNext()) {
			Day dayTmp = daysIt.next();
			// A temperature of 0 counts as no reading, is skipped, and does not widen the image.
			if(dayTmp.getTemperature() != 0) {
				// The first reading seeds both bounds, so the starting zeros never set the range.
				if(count == 0) { //get starting points from first entry
					tempHigh = dayTmp.getTemperature();
					tempLow = dayTmp.getTemperature();
				}
				if(dayTmp.getTemperature() > tempHigh) {
					tempHigh = dayTmp.getTemperature();
				}
				if(dayTmp.getTemperature() < tempLow) {
					tempLow = dayTmp.getTemperature();
				}
				//x vals
				if(count != 0) sb.append(",");
				sb.append(count);
				// Each reading widens the image by 10 from the base of 200.
				width += 10;
				count++;
				//y vals
				sbYPos.append((count == 1 ? "|" : ",")+dayTmp.getTemperature());
			}
		}
		// The x values come first and the y values after the "|" put in front of the first
		// reading, forming the two data series.
		sb.append(sbYPos.toString());
		
		//axis range
		sb.append("&chxr=0,0,"+(count));
		// The y axis and data scale extend 5 degrees beyond the lowest and highest readings.
		sb.append("|1,"+(tempLow-5)+","+(tempHigh+5));
		sb.append("&chds=0,"+count+","+(tempLow-5)+","+(tempHigh+5));
		//size
		sb.append("&chs="+width+"x"+height);
		//symbol
		sb.append("&chm=N*x*,000000,0,,10");
		// Markers are added only when there are at least two points.
		if(count > 1) {
			sb.append("|o,FF0000,0,0:"+(count)+",8");
			sb.append("|D,00000066,0,0:"+(count)+",1,0");
		}
		// The first graph gets bottom padding to separate it from the second.
		html.append("<div style='padding-bottom:6px;'><img alt='graph1' src='"+sb.toString()+"'></div>");
		
		// The counters, temperature bounds and width are reset for the second graph, so it is
		// sized by its own readings.
		count = 0;
		width = 200;
		tempHigh = 0;
		tempLow = 0;
		sb = new StringBuilder();
	    sbYPos = new StringBuilder();
	    //build the graph 2
	    sb.append("http://chart.apis.google.com/chart?cht=s&chxt=x,y&chxl=0:|"+sdf.format(Day.fromDate2.getTime())+"|"+sdf.format(Day.toDate2.getTime())+"&chd=t:");
	    
		//loop through temps
		daysIt = days2.iterator();
		// Same loop as the first graph, but over days2; the second graph uses blue markers.
		while(daysIt.hasNext()) {
			Day dayTmp = daysIt.next();
			if(dayTmp.getTemperature() != 0) {
				if(count == 0) { //get starting points from first entry
					tempHigh = dayTmp.getTemperature();
					tempLow = dayTmp.getTemperature();
				}
				if(dayTmp.getTemperature() > tempHigh) {
					tempHigh = dayTmp.getTemperature();
				}
				if(dayTmp.getTemperature() < tempLow) {
					tempLow = dayTmp.getTemperature();
				}
				//x vals
				if(count != 0) sb.append(",");
				sb.append(count);
				width += 10;
				count++;
				//y vals
				sbYPos.append((count == 1 ? "|" : ",")+dayTmp.getTemperature());
			}
		}
		sb.append(sbYPos.toString());
		
		//axis range
		sb.append("&chxr=0,0,"+(count));
		sb.append("|1,"+(tempLow-5)+","+(tempHigh+5));
		sb.append("&chds=0,"+count+","+(tempLow-5)+","+(tempHigh+5));
		//size
		sb.append("&chs="+width+"x"+height);
		//symbol
		sb.append("&chm=N*x*,000000,0,,10");
		if(count > 1) {
			// Blue markers tell the second row's graph apart from the red first.
			sb.append("|o,3366FF,0,0:"+(count)+",8");
			sb.append("|D,00000066,0,0:"+(count)+",1,0");
		}
		html.append("<img alt='graph2' src='"+sb.toString()+"'>");
		html.append("</body></html>");
		
		// The whole page goes as the "html" extra; GraphDialog renders it.
		intent.putExtra("html", html.toString());
		startActivity(intent);
	}
	
	/**
	 * First of three dialogs in the import chain; both buttons share one listener that sets
	 * overwriteDays.
	 */
	private void overwriteDaysPrompt() {
		//ask if they want to overwrite days
		new AlertDialog.Builder(this)
			.setMessage("If conflicting days are found in the current database, do you want to use the day in the import file?")
			.setPositiveButton("Yes", overwriteDaysClickListener)
			.setNegativeButton("No", overwriteDaysClickListener)
			.show();
	}
	
	/**
	 * Second dialog; Overwrite sets overwriteSymptoms to true and Merge sets it to false.
	 */
	private void overwriteSymptomsPrompt() {
		//ask if they want to overwrite symptoms
		new AlertDialog.Builder(this)
			.setMessage("Do you want to replace the current list of symptoms with the list in the file or merge the lists?")
			.setPositiveButton("Overwrite", overwriteSymptomsClickListener)
			.setNegativeButton("Merge", overwriteSymptomsClickListener)
			.show();
	}
	//overwrite days 
	DialogInterface.OnClickListener overwriteDaysClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Yes or No sets the flag; any other button value leaves it as it was, and the symptom
            // prompt follows either way.
            switch (which){
            case DialogInterface.BUTTON_POSITIVE:	overwriteDays = true;
            										break;

            case DialogInterface.BUTTON_NEGATIVE:	overwriteDays = false;
            										break;
            }
            overwriteSymptomsPrompt();
        }
    };
    
    //overwrite symptoms 
	DialogInterface.OnClickListener overwriteSymptomsClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // After setting the symptom choice, the final confirm dialog is shown.
            switch (which){
            case DialogInterface.BUTTON_POSITIVE:	overwriteSymptoms = true;
            										break;

            case DialogInterface.BUTTON_NEGATIVE:	overwriteSymptoms = false;
            										break;
            }
        	cancelPrompt();
        }
    };
    /***** Import ************/
    //import/cancel 
	DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which){
            // Only Import starts work; Cancel closes the dialog and leaves the chosen file and
            // flags as they were.
            switch (which){
            case DialogInterface.BUTTON_POSITIVE:	errors = new ArrayList<String>(0);
		            								// The progress dialog is indeterminate and not
		            								// cancelable, so it stays until onPostExecute.
		            								pdImport = ProgressDialog.show(CycleView.this, "Working...", "Importing File.", true, false);
		            								new loadImportFile().execute();
            										break;
            }
        }
    };
    private void cancelPrompt() {
    	new AlertDialog.Builder(this)
			.setMessage("You are ready to import the file.")
			.setPositiveButton("Import", cancelClickListener)
			.setNegativeButton("Cancel", cancelClickListener)
			.show();
	}
    /** Loads and imports a file in a worker thread */
    private class loadImportFile extends AsyncTask<Void, Void, Boolean>{
    	/**
    	 * Runs off the UI thread; importCSV's list replaces errors, and an exception adds its
    	 * message to the list reset on Import. The result is always true and is not read.
    	 */
    	protected Boolean doInBackground(Void... voids) {
            try {
            	// mChosenFile and both flags were all set by the prompts before this task starts.
            	errors = FileUtils.importCSV(CycleView.this, mChosenFile, overwriteDays, overwriteSymptoms);
            } catch(Exception e) {
            	 errors.add("Error thrown: "+e.getMessage());
            }
            return true;
        }
    	/**
    	 * Runs on the UI thread after the import, where dismissing and redrawing views is allowed.
    	 */
    	protected void onPostExecute(final Boolean result) {
    		pdImport.dismiss();
	    	showResults();
	     }
    }
    /**
     * Clears and redraws each row so imported days appear, then reports the outcome.
     */
    private void showResults() {
    	removeDays(1);
		drawDays(CycleView.this, 1);
		removeDays(2);
		drawDays(CycleView.this, 2);
    	// An empty list means success; otherwise every message is shown, one per line.
    	if(errors.isEmpty()) {
    		new AlertDialog.Builder(this)
				.setTitle("Done")
				.setMessage("File successfully imported!")
				.setPositiveButton("OK", new DialogInterface.OnClickListener(){
					  @Override
			          public void onClick(DialogInterface dialog, int which) {
			        	  
			          }
			      })
				.show();
    	} else {
    		// Messages are joined with CRLF separators.
    		StringBuilder errorMsg = new StringBuilder();
    		Iterator<String> errorIt = errors.iterator();
    		while(errorIt.hasNext()) {
    			errorMsg.append(errorIt.next()+"\r\n");
    		}
    		new AlertDialog.Builder(this)
				.setTitle("Error")
				.setMessage(errorMsg.toString())
				.setPositiveButton("OK", new DialogInterface.OnClickListener(){
					  @Override
			          public void onClick(DialogInterface dialog, int which) {
			        	  
			          }
			      })
				.show();
    	}
    }
}
