/*
 * Lets the user export recorded days as an HTML or CSV file, either attached to an email or only
 * saved. Each of the four export buttons stores its id in buttonPressed and then asks whether to
 * use all days or a date range. "All" runs the export at once. "Range" opens
 * DoubleDatePickerDialog with handler and that id, and a message to handler carrying the id under
 * "id" runs the export with the picked range. callExportOrImport maps the id to one of four export
 * methods, and each method builds its file on a background thread and posts the follow-up back
 * through handler. The back key and the done button both return to CycleView.
 */
package com.lorronex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lorronex.util.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * Views the export data screen
 */
public class ExportView extends Activity {
	
	private SharedPreferences prefs  =null;
	private Button btnBack;
	private Button btnHTMLEmail;
	private Button btnHTMLDirect;
	private Button btnCSVEmail;
	private Button btnCSVDirect;
	private Context context;
	/**
	 * Refers to the same object as context, typed as ExportView so the anonymous dialog listener
	 * can pass it to showDatePicker.
	 */
	private ExportView activity;
	private ProgressDialog pd = null;
	/**
	 * Assigned only when "Range" is chosen; the export methods read its start and end dates
	 * whenever useDateRange is true.
	 */
	private DoubleDatePickerDialog ddpd;
	/**
	 * Id of the last export button clicked, read after the all-or-range prompt is answered, since
	 * the shared dialog listener cannot tell which button opened it.
	 */
	private int buttonPressed;
	
	/**
	 * Created as a field, so it is bound to the main thread's looper; its messages and the
	 * runnables posted by the export threads run there. A message always exports with the date
	 * range.
	 */
	Handler handler = new Handler() {
    	public void handleMessage(Message msg) {
    		int buttonId = msg.getData().getInt("id");
    		callExportOrImport(buttonId, true);
    	}
    };
    
    /**
     * Built in onCreate rather than here because it captures the local lastCycleStart.
     */
    private DialogInterface.OnClickListener dialogClickListener;
    
    @Override
    public void onBackPressed() {
        goBack();
    }
    
    /**
     * An id that matches none of the four buttons does nothing.
     */
    private void callExportOrImport(int buttonId, boolean useDateRange){
    	if (btnHTMLEmail.getId() == buttonId){
    		createEmailHtmlExport(useDateRange);
		}else if (btnHTMLDirect.getId() == buttonId){
			createDirectHtmlExport(useDateRange);
		}else if (btnCSVEmail.getId() == buttonId){
			createEmailCSVExport(useDateRange);
		}else if (btnCSVDirect.getId() == buttonId){
			createDirectCSVExport(useDateRange);
		}
    }
    
    /**
     * Both answers go to dialogClickListener, which tells them apart by the which argument.
     */
    private void promptToUseDateRange(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage("Do you want to use all days or a days in a date range?")
    	.setPositiveButton("Range", dialogClickListener)
    	.setNegativeButton("All", dialogClickListener).show();
    }
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	context = this;
    	activity = this;
    	prefs =PreferenceManager.getDefaultSharedPreferences(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.export);
        // The listener below captures this object before it is shifted, but the shift changes the
        // same object, so the picker opened later sees the adjusted date.
        Calendar lastCycleStart = new GregorianCalendar();
        dialogClickListener = new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int which) {
    	        switch (which){
    	        case DialogInterface.BUTTON_POSITIVE:
    	        	ddpd = new DoubleDatePickerDialog();
    	        	ddpd.showDatePicker(activity, handler, buttonPressed, lastCycleStart, null);
    	            break;

    	        case DialogInterface.BUTTON_NEGATIVE:
    	        	callExportOrImport(buttonPressed, false);
    	            break;
    	        }
    	    }
    	};
        int daysSinceCycleStart = Day.getLastCycleStart(new Date(), context);
        Log.d("DEBUG CHART", "daysSinceCycleStart: "+daysSinceCycleStart);
        // For example, if getLastCycleStart returns 10, this adds -10 days, so lastCycleStart
        // falls ten days before today.
        lastCycleStart.add(Calendar.DAY_OF_YEAR, (daysSinceCycleStart*-1));

        //get button
        btnHTMLEmail= (Button)findViewById(R.id.buttonEmailHTML);
        // Each export button records its own id before prompting, so the answer to the prompt runs
        // the matching export.
        btnHTMLEmail.setOnClickListener(new Button.OnClickListener() {
        public void onClick(View v) {
        	buttonPressed = btnHTMLEmail.getId();
        	promptToUseDateRange();
        }
        });
        
        //get button
        btnHTMLDirect= (Button)findViewById(R.id.buttonDownloadHTML);
        btnHTMLDirect.setOnClickListener(new Button.OnClickListener() {
        public void onClick(View v) {
        	buttonPressed = btnHTMLDirect.getId();
        	promptToUseDateRange();
        }
        });
        
        //get button
        btnCSVEmail= (Button)findViewById(R.id.buttonEmailCSV);
        btnCSVEmail.setOnClickListener(new Button.OnClickListener() {
        public void onClick(View v) {
        	buttonPressed = btnCSVEmail.getId();
        	promptToUseDateRange();
        }
        });
        
        //get button
        btnCSVDirect= (Button)findViewById(R.id.buttonDownloadCSV);
        btnCSVDirect.setOnClickListener(new Button.OnClickListener() {
        public void onClick(View v) {
        	buttonPressed = btnCSVDirect.getId();
        	promptToUseDateRange();
        }
        });
        
      //get back button
        btnBack = (Button)findViewById(R.id.buttonExportDone);
        btnBack.setOnClickListener(new Button.OnClickListener() {
        public void onClick(View v) {
        	goBack();
        }
        });
    }
    
    /**
     * Each export reads the days and writes its file on a thread of its own, then posts the
     * progress dialog's close and what follows to the handler. With a range, the dates come from
     * ddpd, so the picker must have run first.
     */
    private void createEmailHtmlExport(final boolean useDateRange){

    	pd = ProgressDialog.show(this, "Working...", "Creating HTML file.", true, false);
		Runnable runner = new Runnable(){
			public void run() {
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
				Vector<Day> days;
				Date startDate;
				Date endDate;
				if(useDateRange){
					days = Day.getDays(ddpd.getStartDate(), ddpd.getEndDate(), context);
					startDate = ddpd.getStartDate();
					endDate = ddpd.getEndDate();
				}else{
					days = Day.getAllDays(context);
					// With no recorded days, both bounds fall back to the current time, and the
					// end then becomes this time tomorrow.
					if(days.isEmpty()){
						startDate = new Date();
					}else{
						// Cloned because endDate is changed in place below, and a start or end
						// taken directly from a Day would alter that Day's own date.
						startDate = (Date)days.get(0).getDate().clone();
					}
					if(days.isEmpty()){
						endDate = new Date();
					}else{
						endDate = (Date)days.get(days.size()-1).getDate().clone();
					}
				}
				// Moves the end one day past the last day, so an end of 03/05 is passed as 03/06;
				// java.util.Date rolls over, so the 31st becomes the 1st of the next month.
				endDate.setDate(endDate.getDate()+1);
				Log.d("DEBUG CHART", "startDate: " + sdf.format(startDate) + " endDate: " + sdf.format(endDate));
				final File htmlFile = FileUtils.createHTML(days, startDate, endDate, prefs, context);
				// The dialog dismissal and the email activity run on the main thread, not on this
				// worker thread.
				handler.post(new Runnable(){
					public void run() {
						pd.dismiss();
						sendEmail(htmlFile);
					}
				});
			}
		};
		new Thread(runner).start();
    }
    
    /**
     * Same date handling as the email HTML export; after the file is written, a toast shows its
     * name instead of opening an email.
     */
    private void createDirectHtmlExport(final boolean useDateRange){

    	pd = ProgressDialog.show(this, "Working...", "Creating HTML file.", true, false);
		Runnable runner = new Runnable(){
			public void run() {
				Vector<Day> days;
				Date startDate;
				Date endDate;
				if(useDateRange){
					days = Day.getDays(ddpd.getStartDate(), ddpd.getEndDate(), context);
					startDate = ddpd.getStartDate();
					endDate = ddpd.getEndDate();
				}else{
					days = Day.getAllDays(context);
					if(days.isEmpty()){
						startDate = new Date();
					}else{
						startDate = (Date)days.get(0).getDate().clone();
					}
					if(days.isEmpty()){
						endDate = new Date();
					}else{
						endDate = (Date)days.get(days.size()-1).getDate().clone();
					}
				}
				endDate.setDate(endDate.getDate()+1);
				final File htmlFile = FileUtils.createHTML(days, startDate, endDate, prefs, context);
				handler.post(new Runnable(){
					public void run() {
						pd.dismiss();
						makeToast("File saved to /ChartingData/"+htmlFile.getName());
					}
				});
			}
		};
		new Thread(runner).start();
    }
    
    /**
     * Same flow as the email HTML export, but the file is built by FileUtils.createCSV.
     */
    private void createEmailCSVExport(final boolean useDateRange){

    	pd = ProgressDialog.show(this, "Working...", "Creating CSV file.", true, false);
		Runnable runner = new Runnable(){
			public void run() {
				Vector<Day> days;
				Date startDate;
				Date endDate;
				if(useDateRange){
					days = Day.getDays(ddpd.getStartDate(), ddpd.getEndDate(), context);
					startDate = ddpd.getStartDate();
					endDate = ddpd.getEndDate();
				}else{
					days = Day.getAllDays(context);
					if(days.isEmpty()){
						startDate = new Date();
					}else{
						startDate = (Date)days.get(0).getDate().clone();
					}
					if(days.isEmpty()){
						endDate = new Date();
					}else{
						endDate = (Date)days.get(days.size()-1).getDate().clone();
					}
				}
				endDate.setDate(endDate.getDate()+1);
				final File csvFile = FileUtils.createCSV(days, startDate, endDate, prefs, context);
				handler.post(new Runnable(){
					public void run() {
						pd.dismiss();
						sendEmail(csvFile);
					}
				});
			}
		};
		new Thread(runner).start();
    }
    
    /**
     * Same date handling as the email CSV export; after the file is written, a toast shows its
     * name.
     */
    private void createDirectCSVExport(final boolean useDateRange){

    	pd = ProgressDialog.show(this, "Working...", "Creating CSV file.", true, false);
		Runnable runner = new Runnable(){
			public void run() {
				Vector<Day> days;
				Date startDate;
				Date endDate;
				if(useDateRange){
					days = Day.getDays(ddpd.getStartDate(), ddpd.getEndDate(), context);
					startDate = ddpd.getStartDate();
					endDate = ddpd.getEndDate();
				}else{
					days = Day.getAllDays(context);
					if(days.isEmpty()){
						startDate = new Date();
					}else{
						startDate = (Date)days.get(0).getDate().clone();
					}
					if(days.isEmpty()){
						endDate = new Date();
					}else{
						endDate = (Date)days.get(days.size()-1).getDate().clone();
					}
				}
				endDate.setDate(endDate.getDate()+1);
				final File csvFile = FileUtils.createCSV(days, startDate, endDate, prefs, context);
				handler.post(new Runnable(){
					public void run() {
						pd.dismiss();
						makeToast("File saved to /ChartingData/"+csvFile.getName());
					}
				});
			}
		};
		new Thread(runner).start();
    }
    
    /**
     * Starts CycleView explicitly and then finishes this screen, so back navigation does not
     * return here.
     */
    private void goBack(){
    	Intent intent = new Intent();
		intent.setClass(this, CycleView.class);
		startActivity(intent);
		finish();
    }
    
    private void sendEmail(File file) {
    	Intent intent = FileUtils.getEmailIntent(prefs);
        // If the file cannot be read, no email screen opens and the user is shown nothing.
        if (file.canRead()) {
            Uri fileUri = Uri.fromFile(file);
            intent.putExtra(android.content.Intent.EXTRA_STREAM, fileUri);
            startActivity(intent);
        }
    }
    
    private void makeToast(String message){
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
		toast.show();
	}
}
