/*
 * Maps one row of the "symp" table (columns ID and value) to an object holding an id and a label,
 * and performs that table's reads and writes. Each database method opens its own writable database
 * through ChartingDBFactory and closes it before returning. An id of 0 marks a symptom that has
 * not been stored yet: persist inserts it and keeps the generated row id, otherwise it rewrites
 * the label of the existing row. getAllSymptoms reads every id sorted by label and hands the list
 * to getSymptoms, which loads the rows and returns them in the order of the ids it was given.
 */
package com.lorronex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorronex.util.StringUtils;

import java.util.Vector;

public class Symptom{
	private int id = 0;
	private String label = "";
	
	public Symptom(){}
	public Symptom(int symptomID, Context context){
		setID(symptomID);
		init(context);
	}
	
	/**
	 * Equality needs the same class and the same id; labels are not compared, so a renamed copy
	 * still equals the stored symptom.
	 */
	public boolean equals(Object obj){
		if(obj.getClass() == this.getClass() && ((Symptom)obj).getID() == this.getID())
			return true;
		else
			return false;
	}

	/**
	 * Loads the label for the current id; if no row has that id, the label keeps its previous
	 * value.
	 */
	private void init(Context context){
		String[] columns = {"value"};
		Cursor c;
		
		ChartingDBFactory cdb = new ChartingDBFactory(context);
		SQLiteDatabase db = cdb.getWritableDatabase();
		
		c = db.query("symp", columns, "ID = ?", new String[] {Integer.toString(id)}, null, null, null);
		if(c.moveToFirst()){
			this.setLabel(c.getString(0));			
		}
		c.close();
		db.close();
	}
	
	public static Vector<Symptom> getAllSymptoms(Context context)

	{
		Vector<Integer> symps = new Vector<Integer>();
		String[] columns = {"ID"};
		Cursor c;
		
		ChartingDBFactory cdb = new ChartingDBFactory(context);
		SQLiteDatabase db = cdb.getWritableDatabase();		
		
		// Ids come back sorted by the value column, and getSymptoms keeps that order, so the final
		// list is sorted by label.
		c = db.query("symp", columns, null, null, null, null,"value");
		if (c.moveToFirst()) {
			symps.add(c.getInt(0));
			while (c.moveToNext()) {
				symps.add(c.getInt(0));
			}
		}		
		c.close();	
		db.close();
		return Symptom.getSymptoms(symps, context);
	}
	
	/**
	 * Loads all requested rows with one IN query. The query returns rows in the database's order,
	 * so the loop below rebuilds the caller's order.
	 */
	public static Vector<Symptom> getSymptoms(Vector<Integer> symps, Context context){
		Vector<Symptom> symptoms = new Vector<Symptom>(symps.size());
		String[] columns = {"ID", "value"};
		Cursor c;
		
		ChartingDBFactory cdb = new ChartingDBFactory(context);
		SQLiteDatabase db = cdb.getWritableDatabase();	
		
		c = db.query("symp", columns, "ID in "+StringUtils.collectionToQueryString(symps), null, null, null, null);
		while(c.moveToNext()){
			Symptom sym = new Symptom();
			sym.setID(c.getInt(0));
			sym.setLabel(c.getString(1));
			symptoms.add(sym);
		}	
		c.close();
		db.close();
		
		// keep the order of the requested ids
		Vector<Symptom> tmpSymps = new Vector<Symptom>();

		// For each requested id, every loaded symptom with that id is appended. A requested id
		// with no row is dropped, and an id listed twice appears twice. For example, ids [9, 3]
		// with rows returned as 3 then 9 give [9, 3].
		for (int i : symps) {
			for ( Symptom s : symptoms) {
				if(s.getID() == i)
					tmpSymps.add(s);
			}
		}		
		
		return tmpSymps;
	}
	
	public void persist(Context context){

		if(this.getID() == 0){
			ChartingDBFactory cdb = new ChartingDBFactory(context);
			SQLiteDatabase db = cdb.getWritableDatabase();
			
			ContentValues cv = new ContentValues(1);
			cv.put("value", this.getLabel());
			
		    // Only the label is written; SQLite assigns the id, and SQLiteDatabase.insert returns
		    // that row id (or -1 on error), narrowed here to int.
		    setID((int)db.insert("symp", null, cv));
		    
			db.close();
		}else{
			this.update(context);
		}
	}
	
	private void update(Context context){
		ChartingDBFactory cdb = new ChartingDBFactory(context);
		SQLiteDatabase db = cdb.getWritableDatabase();	
		
		ContentValues cv = new ContentValues(1);
		cv.put("value", this.getLabel());		
		db.update("symp", cv, "ID = ?", new String[]{Integer.toString(this.getID())});
		
		db.close();
	}
	
	/**
	 * Static so a row can be removed by id alone; no Symptom object is changed.
	 */
	public static void delete(int id, Context context){
		ChartingDBFactory cdb = new ChartingDBFactory(context);
		SQLiteDatabase db = cdb.getWritableDatabase();	
	
		db.delete("symp", "ID = ?", new String[]{Integer.toString(id)});
		
		db.close();
	}
	
	public void setID(int id){
		this.id = id;
	}
	
	public void setLabel(String label){
		this.label = label;		
	}
	
	public int getID(){
		return id;
	}
	
	public String getLabel(){
		return label;
	}
	
	
}
