/*
 * Builds text from app data in three forms: a parenthesized id list for queries, an HTML page
 * describing one Day, and a plain-text summary of one Day for SMS. Both day renderers take their
 * date pattern from the "listPrefDF" preference (default MM/dd/yyyy) and show temperature only
 * when "chkBoxPrefShowTemp" is on (default true). Both also pass the Context to Day's static
 * helpers to find the day's place in the cycle. The HTML form escapes symptom labels and notes
 * with TextUtils.htmlEncode, while the SMS form writes them unescaped.
 */
package com.lorronex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lorronex.Day;
import com.lorronex.StampView;
import com.lorronex.Symptom;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

public class StringUtils {
	/**
	 * Turns the specified Collection<Integer> into a parenthesized, comma-separated string.
	 */
	public static String collectionToQueryString(Collection<Integer> idCollection) {
		Iterator<Integer> it = idCollection.iterator();
		
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		while (it.hasNext()) {
			// Every id gets a trailing comma here, and the step after the loop trims the last one.
			sb.append(String.valueOf(it.next()) + ",");
		}
		// Removes the comma left after the last id, so [3, 7] gives "(3,7)"; no ids give "()".
		if (!idCollection.isEmpty()) {
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append(")");
		
		return sb.toString();
	}
	
	public static String getDayHTML(Day day, SharedPreferences prefs, Context context) {
		// A stored pattern that SimpleDateFormat cannot parse makes this constructor throw
		// IllegalArgumentException before any HTML is built.
		SimpleDateFormat sdf = new SimpleDateFormat(prefs.getString("listPrefDF", "MM/dd/yyyy"));
		StringBuilder sb = new StringBuilder();

		sb.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\r\n");
		// The title uses today's date, while the date line further down uses the day's own date.
		sb.append("<HTML><head><title>Day ").append(sdf.format(new Date())).append("</title><style type='text/css'>\r\n");

		sb.append("html, body { margin: 0; padding: 0 }");
		sb.append(".divStamp { height: 70px; min-width: 60px; margin-top: 2px; }");
		sb.append(".divSymptoms { text-align: left; padding-left: 10px; padding-top: 10px; padding-bottom: 10px; }");
		sb.append(".divNotes { text-align: left;  padding-left: 10px; padding-top: 10px; }");
		sb.append(".fill { width: 100%; }");
		sb.append(".l { float: left; }");
		sb.append(".pad { padding-left: 6px; padding-top: 3px; }");
		sb.append(".padL { padding-left: 6px; }");
		sb.append(".dateText { font-size: 18px; font-weight: bold; padding-bottom: 10px; }");
		sb.append(".header { font-size: 22px; font-weight: bold; }");

		sb.append("</style></head><body>");

		sb.append("<div class='dayBody'>");
		sb.append("\t<div class='l fill'>");
		// The image source is the link StampView returns for this day's stamp.
		sb.append("\t\t<div class='l divStamp'><img src='").append(StampView.getImgurLink(day.getStamp())).append("'/></div>");
		sb.append("\t\t<div class='l pad'>");
		sb.append("\t\t\t<div class='dateText fill'>").append(sdf.format(day.getDate())).append("</div>");
		// cycle day / days past peak
		String daysPast = "";
		// The status line takes the first match in this order: cycle start, peak, one to three
		// days past peak, then the cycle day; if none applies, the div is left empty.
		if (day.getIsCycleStart()) {
			daysPast = "This is day 1 of the cycle";
		} else {
			int daysPastPeak;
			if (day.getIsPeak()) {
				daysPast = "This day is peak";
			} else {
				daysPastPeak = Day.getDaysPastPeak(day.getDate(), context);
				
				// For example, daysPastPeak 2 gives "This is day 2 past peak", while 5 or 0 falls
				// through to the cycle-day branch.
				if (daysPastPeak > 3 || daysPastPeak <= 0) {
					// not in the days after peak, do cycle day instead
					int daysPastCycleStart = Day.getLastCycleStart(day.getDate(), context);
					// A result of 0 or less, or a date in the future, leaves the text empty; a
					// result of 9 gives "This is day 10 of the cycle".
					if (daysPastCycleStart > 0 
							&& !day.getDate().after(new Date())) {
						// only show the cycle day on a day that has already passed
						daysPast = "This is day " + (daysPastCycleStart + 1) + " of the cycle";
					}
				} else {
					daysPast = "This is day " + daysPastPeak + " past peak";
				}
			}
		}
		sb.append("\t\t\t<div class='cycleDayText fill'>").append(daysPast).append("</div>");
		sb.append("\t\t</div>");		
		sb.append("\t</div>");


		// symptoms 	
		if (day.getSymptoms().size() > 0) {
			sb.append("<div class='l fill divSymptoms'>");
			sb.append("\t\t<div class='header'>Symptoms:</div>");
			for (Symptom s : day.getSymptoms()) 
				sb.append("\t\t<div>").append(TextUtils.htmlEncode(s.getLabel())).append("</div>");
			sb.append("\t</div>");
		}

		// cycle start / intercourse
		sb.append("\t<div class='l fill pad'>");
		// These checkboxes only show state, since "checked" is written only when the flag is set.
		sb.append("\t\t<div class='l'><input type='checkbox' ").append(day.getIsCycleStart() ? "checked='checked'" : "").append(" />Start of Cycle</div>");
		sb.append("\t\t<div class='l padL'><input type='checkbox' ").append(day.isSexDay() ? "checked='checked'" : "").append(" />Intercourse</div>");
		sb.append("\t</div>");

		// peak
		sb.append("\t<div class='l fill pad'><input type='checkbox' ").append(day.getIsPeak() ? "checked='checked'" : "").append(" />Peak</div>");

		// temperature
		if (prefs.getBoolean("chkBoxPrefShowTemp", true)) {
			// Float.toString turns 97.6f into "97.6".
			sb.append("\t<div class='l fill pad'>Temperature: ").append(Float.toString(day.getTemperature())).append("</div>");
		}

		// notes
		if (!day.getNote().trim().equals("")) {
			sb.append("\t<div class='l fill divNotes'>");
			sb.append("\t\t<div  class='header'>Notes:</div>");
			sb.append("\t\t<div>").append(TextUtils.htmlEncode(day.getNote())).append("</div>");
			sb.append("\t</div>");
		}

		sb.append("</div>");
		sb.append("</body></html>");

		return sb.toString();
	}

	public static String getDaySMS(Day day, SharedPreferences prefs, Context context) {
		String spacer = "\r\n";
		SimpleDateFormat sdf = new SimpleDateFormat(prefs.getString("listPrefDF", "MM/dd/yyyy"));

		StringBuilder tvBldr = new StringBuilder();

		// Unlike the HTML form, this always prints a cycle day and adds 1 without checking, so a
		// result of 0 reads "Cycle Day: 1".
		int daysPastCycleStart = Day.getLastCycleStart(day.getDate(), context) + 1;

		tvBldr.append(sdf.format(day.getDate())).append(" - Cycle Day: ").append(daysPastCycleStart).append(spacer);
		tvBldr.append("Stamp: ").append(StampView.getStampDescription(day.getStamp())).append(spacer);

		// The flag puts ", " before every label except the first, so two symptoms read "Symptoms:
		// A, B".
		boolean firstLoop = true;
		if (day.getSymptoms().size() > 0) {
			tvBldr.append("Symptoms: ");
			for (Symptom syp : day.getSymptoms()) {
				if (!firstLoop)
					tvBldr.append(", ");
				tvBldr.append(syp.getLabel());
				firstLoop = false;
			}
			tvBldr.append(spacer);
		}

		if (day.isSexDay())
			tvBldr.append("Intercourse").append(spacer);
		if (day.getIsPeak())
			tvBldr.append("Peak").append(spacer);
		if (prefs.getBoolean("chkBoxPrefShowTemp", true)) {
			tvBldr.append("Temp: ").append(Float.toString(day.getTemperature()))
					.append(spacer);
		}
		// Notes come last with no trailing line break, so the message ends directly after the note
		// text.
		if (!day.getNote().trim().equals(""))
			tvBldr.append("Notes: ").append(day.getNote());

		return tvBldr.toString();
	}
}
