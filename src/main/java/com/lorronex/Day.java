/*
 * Maps one calendar day of chart data to a row of the SQLite "days" table, with its symptoms
 * linked through "symp_lu" to "symp". A Day is loaded by ID or by date through init(), and
 * persist() either inserts a new row or calls update() to rewrite it. Every database method opens
 * its own connection from ChartingDBFactory and closes it before returning. Static helpers count
 * days back to the latest cycle start or peak, bulk-load days with their symptoms, and render days
 * as an HTML table with one row per cycle.
 */
package com.lorronex;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorronex.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Vector;

import org.apache.commons.lang3.StringEscapeUtils;

public class Day {
	public static final String DEFAULT_SORT_ORDER = "DATE DESC";
	/**
	 * Dates are stored as yyyy-MM-dd text. The comparisons "date <= ?" and "date >= ..." rely on
	 * this fixed-width form, so text order matches calendar order. Every instance and static
	 * method shares this single formatter.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	public static Day tempDayOrig = null;
	public static GregorianCalendar fromDate = null;
	public static GregorianCalendar toDate = null;
	public static GregorianCalendar fromDate2 = null;
	public static GregorianCalendar toDate2 = null;
	public static Date scrollToDate = null;
	
	/**
	 * An ID of 0 marks a day that has no row yet; persist() inserts when it sees 0.
	 */
	private int id = 0;
	private String note = "";
	/**
	 * Blank days built in getCyclesHTML keep this value, and it is passed as-is to
	 * StampView.getImgurLink.
	 */
	private int stamp = -1;
	private float temperature = 0;
	private Date date = null;
	private Vector<Symptom> symptoms = new Vector<Symptom>();
	private boolean isPeak = false;
	private boolean isCycleStart = false;
	private boolean isSexDay = false;

	/**
	 * @return the isSexDay
	 */
	public boolean isSexDay() {
		return isSexDay;
	}
	/**
	 * @param isSexDay the isSexDay to set
	 */
	public void setSexDay(boolean isSexDay) {
		this.isSexDay = isSexDay;
	}
	public Day() {
	}
	/**
	 * If no row has this ID, the fields keep their defaults, but init() still runs the symptom
	 * query.
	 */
	public Day(int dayID, Context context) {
		id = dayID;
		init(context);
	}
	/**
	 * The date is set before the lookup. If no row matches, the result is an unsaved day (ID 0)
	 * with this date, and persist() will insert it.
	 */
	public Day(final Date passDate, Context context) {
		setDate(passDate);
		// Get DB connection
		String[] projection = {"ID"};
		SQLiteDatabase db = new ChartingDBFactory(context).getWritableDatabase();
		// Get Day cursor
		Cursor c = db.query("days", projection, "date = ?", new String[]{sdf.format(passDate)}, null, null, null);
		if (c.moveToFirst()) {
			id = c.getInt(0);
			init(context);
		}
		c.close();
		db.close();
	}
	/**
	 * Booleans are stored as integer columns and read back as true only when the value is 1. An
	 * unparsable date falls back to the current time rather than leaving the date null.
	 */
	private void init(final Context context) {
		// Create DB projection from columns
		String[] projection = {"note", "stamp", "temperature", "date", "isPeak", "isCycleStart", "isSexDay"};
		// Get DB connection
		SQLiteDatabase db = new ChartingDBFactory(context).getWritableDatabase();
		// Get Day cursor
		Cursor c = db.query("days", projection, "ID = ?", new String[]{Integer.toString(id)}, null, null, null);
		if (c.moveToFirst()) {
			// we found a row...
			setNote(c.getString(0));
			setStamp(c.getInt(1));
			setTemperature(c.getFloat(2));
			try {
				setDate(sdf.parse(c.getString(3)));
			} catch (ParseException e) {
				setDate(new Date());
			}
			setIsPeak(c.getInt(4) == 1);
			setIsCycleStart(c.getInt(5) == 1);
			setSexDay(c.getInt(6) == 1);
		}
		c.close();
		db.close();
		// Runs after this connection is closed, because setSymptoms opens its own.
		setSymptoms(context);
	}
	/**
	 * Switches any days with symptom 'oldID' to 'newID'
	 */
	public static void changeDaySymptomsToNewSymptomID(final Context context, final int oldID, final int newID) {
		// Create DB connection and query
		SQLiteDatabase db = new ChartingDBFactory(context).getWritableDatabase();
		ContentValues cv = new ContentValues(1);
		cv.put("fkSympID", Integer.toString(newID));
		// Repoints every link row at once, so each day that had oldID now references newID; the
		// days rows themselves are untouched.
		db.update("symp_lu", cv, "fkSympID = ?", new String[]{Integer.toString(oldID)});
		// Close connection
		db.close();
	}
	/**
	 * Days from the Date back to the last cycle start, or -1 if none
	 */
	public static int getLastCycleStart(final Date passDate, final Context context) {
		int numDays = -1;
		// SQLite computes the gap in whole days. A start three days before passDate gives 3, and a
		// start on passDate itself gives 0.
		String[] projection = new String[]{"cast(round(julianday('" + sdf.format(passDate) + "')-julianday(date), 0) as INTEGER) as dayspast"};
		// Get DB connection
		SQLiteDatabase db = new ChartingDBFactory(context).getWritableDatabase();
		// Get Day cursor
		Cursor c = db.query("days", projection, "isCycleStart=1 AND date <= ?", new String[]{sdf.format(passDate)}, null, null, "date DESC", "1");
		if (c.moveToFirst()) {
			numDays = c.getInt(0);
		}
		c.close();
		db.close();
		return numDays;
	}
	/**
	 * Searches from the Date backwards for a peak day
	 */
	public static int getDaysPastPeak(final Date passDate, final Context context) {
		int numDays = -1;
		String[] projection = new String[]{"cast(round(julianday('" + sdf.format(passDate) + "')-julianday(date), 0) as INTEGER) as dayspast"};
		// Get DB connection
		SQLiteDatabase db = new ChartingDBFactory(context).getWritableDatabase();
		// Get Day cursor
		Cursor c = db.query("days", projection, "isPeak=1 AND date <= ?", new String[]{sdf.format(passDate)}, null, null, "date DESC", "1");
		if (c.moveToFirst()) {
			numDays = c.getInt(0);
		}
		c.close();
		db.close();
		return numDays;
	}
	/**
	 * Loads the given IDs with two queries instead of one per day. An empty ID list returns an
	 * empty vector without opening the database. The result is ordered by date, not by the order
	 * of dayIDs.
	 */
	public static Vector<Day> getDays(final Vector<Integer> dayIDs, final Context context) {
		Vector<Day> listDays = new Vector<Day>(dayIDs.size());
		if (dayIDs.size() > 0) {
			// Create DB projection
			String[] projection = {"ID", "note", "stamp", "temperature", "date", "isPeak", "isCycleStart", "isSexDay"};
			String selection = "ID in " + StringUtils.collectionToQueryString(dayIDs);
			// Create Symptom list query
			HashMap<Integer, Vector<Symptom>> symptomMap = new HashMap<Integer, Vector<Symptom>>();
			StringBuilder strSymptomQuery = new StringBuilder("Select lu.fkDayID, s.ID, s.value");
			strSymptomQuery.append(" from symp_lu lu inner join ");
			strSymptomQuery.append("symp s on lu.fkSympID=s.ID");
			strSymptomQuery.append(" where lu.fkDayID in " + StringUtils.collectionToQueryString(dayIDs));
			// Sorting by fkDayID keeps each day's symptom rows consecutive, which the grouping
			// loop below depends on.
			strSymptomQuery.append(" order by lu.fkDayID, s.value ");
			// Get DB connection
			SQLiteDatabase db = new ChartingDBFactory(context).getWritableDatabase();
			// Get Day cursor
			Cursor c = db.query("days", projection, selection, null, null, null, "date");
			// Get Symptom cursor
			Cursor c2 = db.rawQuery(strSymptomQuery.toString(), null);
			// The value -1 means no group has started. Rows (5,a),(5,b),(7,c) build [a,b], store
			// it under 5 when 7 appears, then begin [c].
			int currentID = -1;
			Vector<Symptom> currentDaysSymptoms = new Vector<Symptom>();
			while (c2.moveToNext()) {
				if (currentID == -1) {
					currentID = c2.getInt(0);
				}
				Symptom sym = new Symptom();
				sym.setID(c2.getInt(1));
				sym.setLabel(c2.getString(2));
				if (currentID == c2.getInt(0)) {
					currentDaysSymptoms.add(sym);
				} else {
					symptomMap.put(currentID, currentDaysSymptoms);
					currentID = c2.getInt(0);
					currentDaysSymptoms = new Vector<Symptom>();
					currentDaysSymptoms.add(sym);
				}
			}
			// The final group is never stored inside the loop. If the symptom query returned
			// nothing, currentID is still -1 and the map stays empty.
			if (currentID != -1) {
				// dump last set
				symptomMap.put(currentID, currentDaysSymptoms);
			}
			while (c.moveToNext()) {
				Day newDay = new Day();
				newDay.setID(c.getInt(0));				
				newDay.setNote(c.getString(1));
				newDay.setStamp(c.getInt(2));
				newDay.setTemperature(c.getFloat(3));
				try {
					newDay.setDate(sdf.parse(c.getString(4)));
				} catch (ParseException e) {
					newDay.setDate(new Date());
				}
				// Days with no linked symptoms keep the empty vector from the field initializer.
				if (symptomMap.containsKey(newDay.getID())) {
					newDay.setSymptoms(symptomMap.get(newDay.getID()));
				}
				newDay.setIsPeak(c.getInt(5) == 1);
				newDay.setIsCycleStart(c.getInt(6) == 1);
				newDay.setSexDay(c.getInt(7) == 1);
				listDays.add(newDay);
			}
			c.close();
			c2.close();
			db.close();
		}
		return listDays;
	}
	/**
	 * Both bounds are inclusive and compared as yyyy-MM-dd text. If either bound is null, no query
	 * runs and an empty vector comes back through getDays.
	 */
	public static Vector<Day> getDays(final Date fromDate, final Date toDate, final Context context) {
		Vector<Integer> dayIDs = new Vector<Integer>();
		// Create DB connection and query
		String[] projection = {"ID"};
		if (fromDate != null && toDate != null) {
			String whereClause = "date >= '" + sdf.format(fromDate) 
				+ "' AND date <= '" + sdf.format(toDate) + "'";
			// Get DB connection
			SQLiteDatabase db = new ChartingDBFactory(context).getWritableDatabase();
			// Get list of IDs from cursor
			Cursor c = db.query("days", projection, whereClause, null, null, null, null);
			while (c.moveToNext()) {
				dayIDs.add(c.getInt(0));
			}
			c.close();
			db.close();
		}
		return getDays(dayIDs, context);
	}
	/**
	 * The ID list is passed to getDays, which reorders the days by date.
	 */
	public static Vector<Day> getAllDays(final Context context) {
		Vector<Integer> dayIDs = new Vector<Integer>();
		// Create DB connection and query
		String[] projection = {"ID"};
		
			// Get DB connection
			SQLiteDatabase db = new ChartingDBFactory(context).getWritableDatabase();
			// Get list of IDs from cursor
			Cursor c = db.query("days", projection, null, null, null, null, "date(date)");
			while (c.moveToNext()) {
				dayIDs.add(c.getInt(0));
			}
			c.close();
			db.close();
		return getDays(dayIDs, context);
	}
	/**
	 * Appends the joined symptom rows to the current vector, then stores a copy of it through the
	 * public setter.
	 */
	private void setSymptoms(final Context context) {
		// Create DB connection and query
		SQLiteDatabase db = new ChartingDBFactory(context).getWritableDatabase();
		String whereClause = " where slu.fkDayID=";
		whereClause += id;
		Cursor c = db.rawQuery(" Select s.ID, s.value from symp s inner join symp_lu slu on s.ID=slu.fkSympID" + whereClause, new String[]{});
		while (c.moveToNext()) {
			Symptom tmpSymptom = new Symptom();
			tmpSymptom.setID(c.getInt(0));
			tmpSymptom.setLabel(c.getString(1));
			symptoms.add(tmpSymptom);
		}
		c.close();
		db.close();
		setSymptoms(symptoms);
	}
	/**
	 * Returns false only when a new day is refused by the 30-row limit. Updating an existing day
	 * always returns true.
	 */
	public boolean persist(final Context context) {
		boolean status = false;
		if (this.getID() == 0) {
			// Brand new
			
			// Get DB connection
			SQLiteDatabase db = new ChartingDBFactory(context).getWritableDatabase();
			Cursor c = db.rawQuery("Select count(ID) from days", null);
			// The limit counts every stored row. Existing days can still be updated once it is
			// reached.
			if (c.moveToFirst() && c.getInt(0) >= 30) {
				// refuse to store more than 30 days of data
				c.close();
				db.close();
				status = false;
			} else {
				ContentValues cv = new ContentValues(1);
				cv.put("date", sdf.format(getDate()));
				// setID is needed for updating symptoms list
				this.setID((int) db.insert("days", null, cv));
				status = true;
				c.close();
				db.close();
				update(context);
			}
		} else {
			update(context);
			status = true;
		}
		return status;
	}
	/**
	 * The day's columns are rewritten first, and then its symptom links are replaced. Deleting
	 * before inserting makes removed symptoms disappear and stops links being duplicated on each
	 * save.
	 */
	private void update(final Context context) {
		// Get DB connection
		SQLiteDatabase db = new ChartingDBFactory(context).getWritableDatabase();
		// Persist day
		ContentValues cv = new ContentValues(7);
		cv.put("note", getNote());
		cv.put("stamp", Integer.toString(getStamp()));
		cv.put("temperature", Float.toString(getTemperature()));
		cv.put("date", sdf.format(getDate()));
		cv.put("isPeak", getIsPeak() ? 1 : 0);
		cv.put("isCycleStart", getIsCycleStart() ? 1 : 0);
		cv.put("isSexDay", isSexDay() ? 1 : 0);
		db.update("days", cv, "ID = ?", new String[]{Integer.toString(getID())});
		
		// Persist symptom(s)
		
		// purge old symptom set
		db.delete("symp_lu", "fkDayID = ?", new String[]{Integer.toString(getID())});
		// persist current set
		for (Symptom symptom : getSymptoms()) {
			ContentValues cv1 = new ContentValues(2);
			cv1.put("fkSympID", symptom.getID());
			cv1.put("fkDayID", getID());
			db.insert("symp_lu", null, cv1);
		}
		// Close connection
		db.close();
	}
	/**
	 * Dates are compared through the yyyy-MM-dd formatter, so the time of day is ignored. This
	 * method takes a Day, so it overloads Object.equals rather than overriding it.
	 */
	public boolean equals(final Day passDay) {
		boolean equal = true;
		// Check non-pointer objects
		if (!sdf.format(getDate()).equals(sdf.format(passDay.getDate()))) {
			equal = false;
		}
		if (!getNote().equals(passDay.getNote())) {
			equal = false;
		}
		if (getStamp() != passDay.getStamp()) {
			equal = false;
		}
		if (getTemperature() != passDay.getTemperature()) {
			equal = false;
		}
		if (getIsCycleStart() != passDay.getIsCycleStart()) {
			equal = false;
		}
		if (isSexDay() != passDay.isSexDay()) {
			equal = false;
		}
		if (getIsPeak() != passDay.getIsPeak()) {
			equal = false;
		}
		// compare symptom lists: the same size, and each of this day's symptoms in the other's
		if (getSymptoms().size() != passDay.getSymptoms().size()) {
			equal = false;
		}
		// For each of this day's symptoms, the inner loop ends true at the first matching ID, or
		// false if none matches, and a false result stops the outer loop. With {1,2} against
		// {2,3}, symptom 1 is checked against 2 and then 3, fails, and the loop ends.
		for (Symptom symptom : getSymptoms()) {
			if (equal) {
				for (Symptom passSymp : passDay.getSymptoms()) {
					if (passSymp.getID() == symptom.getID()) {
						equal = true;
						break;
					} else {
						equal = false;
					}
				}
			} else {
				break;
			}
		}
		return equal;
	}
	/**
	 * Expects days in date order, as getDays returns them: days.get(0) fixes the first date of the
	 * table. The date display pattern comes from the "listPrefDF" preference.
	 */
	public static String getCyclesHTML(final SharedPreferences prefs, final Vector<Day> days) {
		// formats dates using prefs pattern
		SimpleDateFormat sdfPrefs = new SimpleDateFormat(prefs.getString("listPrefDF", 
		"MM/dd/yyyy"));
		StringBuilder html = new StringBuilder();
		html.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
		html.append("<HTML><head><title>Chart Data Export")
			.append(sdfPrefs.format(new Date()))
			.append("</title><style type='text/css'>");
		html.append("html, body { margin: 0; padding: 0 }");
		html.append(".tableCycle { font: 1em Arial, Helvetica, sans-serif; }");
		html.append(".colHeader { font: 2em bold Arial, Helvetica, sans-serif; }");
		html.append(".dayCell {  }");
		html.append("</style></head><body>");
		if (days.isEmpty()) {
			html.append("<div>No days were found.</div>");
		} else {
			int maxCycleLength = 0;
			int currentCycleLength = 0;
			// Build days map for faster access by date
			HashMap<Date, Day> daysMap = new HashMap<Date, Day>(days.size());
			for (Day day : days) {
				daysMap.put(day.getDate(), day);
			}
			GregorianCalendar iterDate = new GregorianCalendar();
			iterDate.setTime(days.get(0).getDate());
			// Rows hold one cell per calendar day, as the walk below lays them out: from the first
			// entry, or a cycle start, through the day before the next start, the last one through
			// today. The longest row sets the header's width.
			for (GregorianCalendar lengthDate = (GregorianCalendar) iterDate.clone();
					lengthDate.getTime().before(new Date()); lengthDate.add(Calendar.DAY_OF_YEAR, 1)) {
				Day day = daysMap.get(lengthDate.getTime());
				if (day != null && day.getIsCycleStart()) {
					currentCycleLength = 0;
				}
				// The counter is reset to 0 on a start and then counts that day as 1. A start, two
				// plain days and another start give a row length of 3.
				currentCycleLength++;
				if (currentCycleLength > maxCycleLength) {
					maxCycleLength = currentCycleLength;
				}
			}
			html.append("<table class='tableCycle'><tr>");
			// header
			html.append("<th class='colHeader'>Dates</th>");
			for (int i = 1; i <= maxCycleLength; i++) {
				html.append("<th class='colHeader'>").append(i).append("</th>");
			}
			html.append("</tr><tr><td class='dayCell'>");
			boolean first = true;
			currentCycleLength = 0;
			int daysPastPeak = -1;
			StringBuilder currentRow = new StringBuilder();
			Date rowStartDate = days.get(0).getDate();
			// The first day never closes a row, even when it is a cycle start, because the first
			// row is already open. At each later start, the row is padded to maxCycleLength,
			// labelled from rowStartDate to the previous day, and a new row begins.
			while (iterDate.getTime().before(new Date())) {
				Day day = null;
				if (daysMap.containsKey(iterDate.getTime())) {
					day = daysMap.get(iterDate.getTime());
				}
				// Calendar days with no stored row are shown as a blank Day with default stamp, no
				// symptoms and an empty note.
				if (day == null) {
					day = new Day();
					day.setDate(iterDate.getTime());
				}
				if (first) { 
					first = false;
				} else if (day.getIsCycleStart()) {
					for (; currentCycleLength < maxCycleLength; currentCycleLength++) {
						currentRow.append("<td>&nbsp;</td>");
					}
					currentCycleLength = 0;

					// day is first day of next cycle, 
					// dump current row
					GregorianCalendar tmpDate = (GregorianCalendar) iterDate.clone();
					tmpDate.add(Calendar.DAY_OF_YEAR, -1);
					html.append(sdfPrefs.format(rowStartDate)).append("<br>-<br>")
						.append(sdfPrefs.format(tmpDate.getTime()))
						.append("</td>");
					html.append(currentRow.toString());
					// start new row
					html.append("</tr>").append("<tr>")
					.append("<td class='dayCell'>");
					currentRow.setLength(0);
					rowStartDate = day.getDate();
				}
				// A peak shows "P" and resets the counter to 0. The next three days show 1, 2 and
				// 3, after which the counter stays at 3 and no further number appears until the
				// next peak.
				String stampText = "&nbsp;";
				if (day.getIsPeak()) {
					stampText = "P";
					daysPastPeak = 0;
				} else if (daysPastPeak > -1 && daysPastPeak < 3) {
					daysPastPeak++;
					stampText = String.valueOf(daysPastPeak);
				}
				if (day.isSexDay()) {
					if (stampText.equals("&nbsp;")) {
						// The marker text comes from preferences and defaults to "I". Next to a
						// peak label it is appended in parentheses, e.g. "2&nbsp;(I)".
						stampText = prefs.getString("editTextPrefSex", "I");
					} else {
						stampText += "&nbsp;(" + prefs.getString("editTextPrefSex", "I") + ")";
					}
				}
				// add day to row output
				currentRow.append("<td><div style=' background: fixed url(\"")
					.append(StampView.getImgurLink(day.getStamp()))
					.append("\") no-repeat top left; height: 70px; width: 56px;'>")
				.append(stampText)
				.append("</div>");
				currentRow.append("<div class='divSymptoms'>");
				// Symptom labels and notes are passed through escapeHtml4 before they go into the
				// markup.
				for (Symptom symp : day.getSymptoms()) {
					currentRow.append("<div>")
						.append(StringEscapeUtils.escapeHtml4(symp.getLabel()))
						.append("</div>");
				}
				currentRow.append("</div>");
				currentRow.append("<div class='divNotes'>")
					.append(StringEscapeUtils.escapeHtml4(day.getNote()))
					.append("</div>");
				currentRow.append("</td>");
				currentCycleLength++;
				// increment the date iterator
				iterDate.add(Calendar.DAY_OF_YEAR, 1);
			}
			// pad and dump the last row, the cycle still running
			for (; currentCycleLength < maxCycleLength; currentCycleLength++) {
				currentRow.append("<td>&nbsp;</td>");
			}
			// The last row's range ends at the current date, matching the walk, which stops before
			// now.
			html.append(sdfPrefs.format(rowStartDate)).append("<br>-<br>")
				.append(sdfPrefs.format(new Date()))
				.append("</td>");
			html.append(currentRow.toString());
			html.append("</tr>");
			html.append("</table>");
		}
		html.append("</body></html>");
		// The whole document is written to standard output before it is returned.
		System.out.println("html: " + html.toString());
		return html.toString();
	}
	public void setID(final int id) {
		this.id = id;
	}
	public void setNote(final String note) {
		this.note = note;
	}
	public void setStamp(final int stamp) {
		this.stamp = stamp;
	}
	public void setTemperature(final float temperature) {
		this.temperature = temperature;
	}
	/**
	 * Stores a copy, so later changes to the caller's Date do not move this day. A null argument
	 * throws NullPointerException.
	 */
	public void setDate(final Date date) {
		this.date = (Date) date.clone();
	}
	public void setSymptoms(final Vector<Symptom> symptoms) {
		// Vector.clone is shallow, so the Symptom objects are shared with the caller; only the
		// list itself is separate.
		this.symptoms = (Vector<Symptom>) symptoms.clone();
	}
	public void setIsPeak(final boolean isPeak) {
		this.isPeak = isPeak;
	}
	public void setIsCycleStart(final boolean isCycleStart) {
		this.isCycleStart = isCycleStart;
	}
	public int getID() {
		return id;
	}
	public String getNote() {
		// A null note reads as an empty string, so equals and escapeHtml4 always get a non-null
		// value.
		return note == null ? "" : note;
	}
	public int getStamp() {
		return stamp;
	}
	public float getTemperature() {
		return temperature;
	}
	public Date getDate() {
		return date;
	}
	public Vector<Symptom> getSymptoms() {
		// If the field is null, a fresh empty vector is returned, and changes to it are not kept
		// on the day.
		return symptoms != null ? symptoms : new Vector<Symptom>();
	}
	public boolean getIsPeak() {
		return isPeak;
	}
	public boolean getIsCycleStart() {
		return isCycleStart;
	}
}
