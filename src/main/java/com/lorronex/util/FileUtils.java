package com.lorronex.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import com.lorronex.Day;
import com.lorronex.Symptom;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.CSVRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

/**
 * Files in the ChartingData folder of external storage: exports, shared pages and the CSV import.
 */
public class FileUtils {
	/**
	 * CSV records: a header, then one "Symptom" record per stored symptom (its label), then one
	 * "Day" record per day: date, note, stamp, temperature, peak, cycle start and intercourse
	 * (1 or 0), then the day's symptom labels.
	 */
	private static final String SYMPTOM = "Symptom";
	private static final String DAY = "Day";
	private static final String HEADER = "Type";

	/** The send intent that every export starts, addressed and titled from the preferences. */
	public static Intent getEmailIntent(SharedPreferences prefs) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		String to = prefs.getString("exportEmailTo", "");
		if (!to.equals("")) {
			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, prefs.getString("exportEmailSubject", "Today's Charting Data"));
		return intent;
	}

	public static File createHTMLFile(String html, String prefix, Context context) {
		return writeFile(html, prefix, ".html");
	}

	public static File createHTML(Vector<Day> days, Date startDate, Date endDate
		, SharedPreferences prefs, Context context) {
		return createHTMLFile(Day.getCyclesHTML(prefs, days), "chart_export_", context);
	}

	public static File createCSV(Vector<Day> days, Date startDate, Date endDate
		, SharedPreferences prefs, Context context) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		StringBuilder csv = new StringBuilder();
		try (CSVPrinter printer = new CSVPrinter(csv, CSVFormat.DEFAULT)) {
			printer.printRecord(HEADER, "Date or label", "Note", "Stamp", "Temperature", "Peak"
				, "Cycle start", "Intercourse", "Symptoms");
			for (Symptom symptom : Symptom.getAllSymptoms(context)) {
				printer.printRecord(SYMPTOM, symptom.getLabel());
			}
			for (Day day : days) {
				List<Object> record = new ArrayList<Object>(Arrays.asList(DAY, sdf.format(day.getDate())
					, day.getNote(), day.getStamp(), day.getTemperature(), day.getIsPeak() ? 1 : 0
					, day.getIsCycleStart() ? 1 : 0, day.isSexDay() ? 1 : 0));
				for (Symptom symptom : day.getSymptoms()) {
					record.add(symptom.getLabel());
				}
				printer.printRecord(record);
			}
		} catch (IOException e) {
			// A StringBuilder does not throw.
		}
		return writeFile(csv.toString(), "chart_export_", ".csv");
	}

	/**
	 * Reads a file that createCSV wrote. A stored day with the file's date is replaced only when
	 * overwriteDays is set. overwriteSymptoms makes the stored symptom list the file's; otherwise
	 * the file's missing symptoms are added to it. Returns the errors, empty on success.
	 */
	public static ArrayList<String> importCSV(Context context, File file, boolean overwriteDays
		, boolean overwriteSymptoms) {
		ArrayList<String> errors = new ArrayList<String>();
		List<CSVRecord> records;
		try (CSVParser parser = CSVParser.parse(file, StandardCharsets.UTF_8, CSVFormat.DEFAULT)) {
			records = parser.getRecords();
		} catch (IOException | UncheckedIOException e) {
			errors.add("Could not read " + file.getPath() + ": " + e.getMessage());
			return errors;
		}
		HashSet<String> fileLabels = new HashSet<String>();
		for (CSVRecord record : records) {
			if (record.get(0).equals(SYMPTOM) && record.size() > 1) {
				fileLabels.add(record.get(1));
			}
		}
		HashMap<String, Symptom> symptomsByLabel = new HashMap<String, Symptom>();
		for (Symptom symptom : Symptom.getAllSymptoms(context)) {
			Symptom kept = symptomsByLabel.get(symptom.getLabel());
			if (overwriteSymptoms && (kept != null || !fileLabels.contains(symptom.getLabel()))) {
				// Days on a duplicate label move to the one that stays.
				if (kept != null) {
					Day.changeDaySymptomsToNewSymptomID(context, symptom.getID(), kept.getID());
				}
				Symptom.delete(symptom.getID(), context);
			} else if (kept == null) {
				symptomsByLabel.put(symptom.getLabel(), symptom);
			}
		}
		for (String label : fileLabels) {
			symptomFor(label, symptomsByLabel, context);
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf.setLenient(false);
		for (CSVRecord record : records) {
			String type = record.get(0);
			if (type.equals(SYMPTOM) || (record.getRecordNumber() == 1 && type.equals(HEADER))) {
				continue;
			}
			try {
				if (!type.equals(DAY)) {
					throw new IllegalArgumentException(type);
				}
				Day day = new Day(sdf.parse(record.get(1)), context);
				if (day.getID() != 0 && !overwriteDays) {
					continue;
				}
				day.setNote(record.get(2));
				day.setStamp(Integer.parseInt(record.get(3)));
				day.setTemperature(Float.parseFloat(record.get(4)));
				day.setIsPeak(record.get(5).equals("1"));
				day.setIsCycleStart(record.get(6).equals("1"));
				day.setSexDay(record.get(7).equals("1"));
				Vector<Symptom> symptoms = new Vector<Symptom>();
				for (int i = 8; i < record.size(); i++) {
					symptoms.add(symptomFor(record.get(i), symptomsByLabel, context));
				}
				day.setSymptoms(symptoms);
				if (!day.persist(context)) {
					errors.add("Day limit reached, " + record.get(1) + " was not imported.");
				}
			} catch (ParseException | IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
				errors.add("Could not read record " + record.getRecordNumber() + ": "
					+ String.join(",", record));
			}
		}
		return errors;
	}

	/** The stored symptom with this label, stored first when there is none. */
	private static Symptom symptomFor(String label, HashMap<String, Symptom> symptomsByLabel
		, Context context) {
		Symptom symptom = symptomsByLabel.get(label);
		if (symptom == null) {
			symptom = new Symptom();
			symptom.setLabel(label);
			symptom.persist(context);
			symptomsByLabel.put(label, symptom);
		}
		return symptom;
	}

	/**
	 * Writes text to a new file in ChartingData. A failed write leaves a file that can't be read,
	 * which the callers check before sending it.
	 */
	private static File writeFile(String text, String prefix, String suffix) {
		File folder = new File(Environment.getExternalStorageDirectory(), "ChartingData");
		folder.mkdirs();
		File file = new File(folder, prefix
			+ new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date()) + suffix);
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			out.write(text);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}
}
