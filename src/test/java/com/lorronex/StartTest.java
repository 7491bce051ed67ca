package com.lorronex;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StartTest extends AppTest {
	@Test
	public void freshStartCreatesTheDatabaseAndShowsToday() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(new Date())
			, ((TextView) main.findViewById(R.id.TextViewDate)).getText().toString());
		assertEquals("98.6", ((EditText) main.findViewById(R.id.EditTextTemperature)).getText().toString());
		SQLiteDatabase db = new ChartingDBFactory(main).getReadableDatabase();
		Cursor c = db.rawQuery("select (select count(*) from symp), (select screen from screens where isCurrent = 1)", null);
		c.moveToFirst();
		assertEquals(26, c.getInt(0));
		assertEquals("day", c.getString(1));
		c.close();
		db.close();
	}
}
