package com.lorronex;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Asks for a start date and then an end date. Once both are set the handler gets a message whose
 * data holds the caller's "id".
 */
public class DoubleDatePickerDialog {
	private Date startDate = null;
	private Date endDate = null;

	/**
	 * The pickers open on start and end; a null end opens on today.
	 */
	public void showDatePicker(final Activity activity, final Handler handler, final int id
		, Calendar start, Calendar end) {
		final Calendar endShown = (end == null) ? new GregorianCalendar() : end;
		DatePickerDialog startPicker = new DatePickerDialog(activity
			, new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					startDate = new GregorianCalendar(year, monthOfYear, dayOfMonth).getTime();
					DatePickerDialog endPicker = new DatePickerDialog(activity
						, new DatePickerDialog.OnDateSetListener() {
							public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
								endDate = new GregorianCalendar(year, monthOfYear, dayOfMonth).getTime();
								Bundle data = new Bundle();
								data.putInt("id", id);
								Message msg = handler.obtainMessage();
								msg.setData(data);
								handler.sendMessage(msg);
							}
						}, endShown.get(Calendar.YEAR), endShown.get(Calendar.MONTH)
						, endShown.get(Calendar.DAY_OF_MONTH));
					endPicker.setTitle("End date");
					endPicker.show();
				}
			}, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
		startPicker.setTitle("Start date");
		startPicker.show();
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}
}
