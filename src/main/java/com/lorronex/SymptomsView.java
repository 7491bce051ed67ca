/*
 * Lets the user choose which stored symptoms apply to the shared Day.tempDayOrig from a
 * multi-choice list, and add, rename or delete symptoms. At start, rows are checked to match the
 * day's current symptoms; OK copies the checked rows to the day, and both OK and Cancel return to
 * Main. The symptoms vector is also the adapter's backing list, so adapter.add and adapter.remove
 * change it in place. Edit and Delete take two steps: the button sets a mode flag, and the next
 * row click records the row in selectedSymptom and opens the matching dialog. Renames and
 * deletions reach the database and the day at once, so Cancel does not undo them.
 */
package com.lorronex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;
import java.util.Vector;

public class SymptomsView extends ListActivity {
	//fields
	Vector<Symptom> symptoms = null;
	ListView lview = null;
    /**
     * Wraps the same vector as symptoms, so changes made through the adapter show up in that
     * field.
     */
    private SymptomArrayAdapter adapter;
    /**
     * Mode flags set by the Edit and Delete buttons and cleared by the next row click; each button
     * clears the other flag, so at most one mode is active.
     */
    boolean deleteSelected = false;
    boolean editSelected = false;
    /**
     * Position of the last clicked row, used by the edit dialog, rename and delete; -1 until a row
     * is clicked.
     */
    int selectedSymptom = -1;
    /**
     * Kept in a field because onCreateDialog runs only on the first showDialog for an id; later
     * edits reuse that dialog and refill this field from the click handler.
     */
    public EditText etValueEdit = null;
	
	//constants
	static final int ADD_SYMPTOM_DIALOG_ID = 1;
	static final int EDIT_SYMPTOM_DIALOG_ID = 2;
	static final int DELETE_SYMPTOM_DIALOG_ID = 3;
	
	public void onBackPressed(){
		doCancel();
	}	
	
	//survive rotations
	public void onSaveInstanceState(Bundle savedInstanceState) {		
		savedInstanceState.putInt("selectedSymptom", selectedSymptom );
	  super.onSaveInstanceState(savedInstanceState);
	}
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		selectedSymptom = savedInstanceState.getInt("selectedSymptom"); 
	}	
	
	public void onResume(Bundle myBundle){
		if (Day.tempDayOrig == null) {
			Day.tempDayOrig = new Day(new Date(),this);
		}
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.symptoms);
        
        // Must run first: the check loop below and drawSymptomList both read symptoms.
        fillData();

        lview = getListView();		
		lview.setItemsCanFocus(false);
		lview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
        if (Day.tempDayOrig == null) {
			Day.tempDayOrig = new Day(new Date(),this);
		}
        // Checks each row whose id matches one of the day's symptoms. If the day has id 7 and the
        // list holds ids [3, 7, 9], row 1 is checked; i restarts at 0 for each day symptom.
        for ( Symptom selectedSymptom : Day.tempDayOrig.getSymptoms()){
        	int i=0;
			for ( Symptom symptom : symptoms){
				if(selectedSymptom.getID() == symptom.getID()){
					lview.setItemChecked(i, true);
				}
				i++;
			}
        }
        
		drawSymptomList();
		lview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int i, long l) {
				selectedSymptom = i;
				// In multiple-choice mode the click has already toggled the row's check, so it is
				// toggled back to keep the row's selection state while it is being deleted.
				if(deleteSelected){
					lview.setItemChecked(i, ! lview.isItemChecked(i));
					showDialog(DELETE_SYMPTOM_DIALOG_ID);
					deleteSelected = false;
					
				}else if (editSelected){
					
					// On the first edit the field is still null and onCreateDialog fills it
					// instead.
					if(etValueEdit != null)
					etValueEdit.setText(symptoms.get(selectedSymptom).getLabel());
					
					//undo the check toggle caused by this click
					lview.setItemChecked(i, ! lview.isItemChecked(i));
					
					//change symptom name
					showDialog(EDIT_SYMPTOM_DIALOG_ID);
					
					editSelected = false;					
				}
					
				// Runs after every click, so the summary text follows ordinary check toggles too.
				drawSymptomList();
			}
		});		
		
		Button ok = (Button) findViewById(R.id.ButtonOK);
		ok.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View viewParam) {
		    	doOK();
		    }
		});	
		
		Button cancel = (Button) findViewById(R.id.ButtonCancel);
		cancel.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View viewParam) {
		    	doCancel();
		    }
		});			
		
		Button addSymptom = (Button) findViewById(R.id.ButtonAdd);
		addSymptom.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View viewParam) {
		    	showDialog(ADD_SYMPTOM_DIALOG_ID);
		    }
		});			
		
		Button editSymptom = (Button) findViewById(R.id.ButtonEdit);
		editSymptom.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View viewParam) {
		    	deleteSelected = false;
		    	editSelected = true;
				Toast.makeText(viewParam.getContext(), "Click on the symptom you would like to edit.", Toast.LENGTH_LONG).show();		    	
		    }
		});			
		
		Button delSymptom = (Button) findViewById(R.id.ButtonDelete);
		delSymptom.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View viewParam) {		    	
		    	deleteSelected = true;
		    	editSelected = false;
				Toast.makeText(viewParam.getContext(), "Click on the symptom you would like to delete.", Toast.LENGTH_LONG).show();
		    }
		});			
	}
	
	/**
	 * getCheckItemIds values are used as positions into the adapter; any value that fails the
	 * lookup is skipped silently by the empty catch.
	 */
	private void doOK(){

		Vector<Symptom> selectedSymptoms = new Vector<Symptom>();
		
		long selItem[] = lview.getCheckItemIds(); 
		for(int i = 0; i < selItem.length; i++){
			try{ selectedSymptoms.add(adapter.getItem( (int)selItem[i] ) );}catch(Exception e){}
		}		
		
		Day.tempDayOrig.setSymptoms(selectedSymptoms);
		Main.saveOnLoad=true;
		doFinish();
	}
	
	/**
	 * Leaves the day's symptom selection as it was, although renames and deletions made here have
	 * already been applied.
	 */
	private void doCancel(){
		doFinish();
	}
	
	/**
	 * Main is started explicitly rather than returned to, then this screen finishes.
	 */
	private void doFinish(){
        Intent iMs = new Intent();
        iMs.setClass(this, Main.class);
        startActivity(iMs);
        finish();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialogEdit;
		switch(id) {
		case ADD_SYMPTOM_DIALOG_ID:
			dialogEdit = new Dialog(this);
	        dialogEdit.setContentView(R.layout.add_or_edit_symptom);
	        
		    dialogEdit.setTitle("Add Symptom");
		    final EditText etValue = (EditText) dialogEdit.findViewById(R.id.EditTextAddSymptom);
		    Button ok = (Button) dialogEdit.findViewById(R.id.ButtonAddSymptomOK);
		    
		    // if button is clicked, close the custom dialog
		    ok.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	addSymptomLabel(etValue.getText().toString());
		        	etValue.setText("");
		        	dismissDialog(ADD_SYMPTOM_DIALOG_ID);
		        }
		    });
		    
		    Button cancel = (Button) dialogEdit.findViewById(R.id.ButtonAddSymptomCancel);
		    cancel.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	etValue.setText("");
		        	dismissDialog(ADD_SYMPTOM_DIALOG_ID);
		        }
		    });			    
			break;
		case EDIT_SYMPTOM_DIALOG_ID:
			dialogEdit = new Dialog(this);
	        dialogEdit.setContentView(R.layout.add_or_edit_symptom);
		    dialogEdit.setTitle("Edit Symptom");
		    
		    etValueEdit = (EditText) dialogEdit.findViewById(R.id.EditTextAddSymptom);
		    // selectedSymptom was set by the row click that opened this dialog.
		    etValueEdit.setText(symptoms.get(selectedSymptom).getLabel());
		    
		    Button okEdit = (Button) dialogEdit.findViewById(R.id.ButtonAddSymptomOK);
		    okEdit.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	updateSymptomLabel(etValueEdit.getText().toString());
		        	etValueEdit.setText("");
		        	dismissDialog(EDIT_SYMPTOM_DIALOG_ID);
		        }
		    });
		    
		    Button cancelEdit = (Button) dialogEdit.findViewById(R.id.ButtonAddSymptomCancel);
		    cancelEdit.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	etValueEdit.setText("");
		        	dismissDialog(EDIT_SYMPTOM_DIALOG_ID);
		        }
		    });			 
			break;	
		case DELETE_SYMPTOM_DIALOG_ID:
	    	final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	// Not cancelable, so the dialog closes only through Yes, which deletes, or No, which
	    	// does nothing.
	    	builder.setMessage("Are you sure you want to delete this symptom? If a symptom is assigned to a day and you delete it, it will no longer show on that day.")
	    	       .setCancelable(false)
	    	       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	    	           public void onClick(DialogInterface dialog, int id) {
	    	                removeSelected();
	    	           }
	    	       })
	    	       .setNegativeButton("No", new DialogInterface.OnClickListener() {
	    	           public void onClick(DialogInterface dialog, int id) {
	    	                return;
	    	           }
	    	       });	    	
	    	dialogEdit = builder.create();
	    	break;
		default:
			dialogEdit = null;
			break;
	    }
	    return dialogEdit;
	}	
	

	private void updateSymptomLabel(String label){
		Symptom symptom = symptoms.get(selectedSymptom);
		symptom.setLabel(label);

		// The id is nonzero for a listed symptom, so persist takes its update branch and rewrites
		// the label in place.
		symptom.persist(this);
		
		adapter.notifyDataSetChanged();
		drawSymptomList();		
		
		//update the Day Original
		int i=0;
		// Every entry in the day's list with the renamed symptom's id is replaced by the updated
		// object, so the day shows the new label.
		Vector<Symptom> tmpSymps = (Vector<Symptom>) Day.tempDayOrig.getSymptoms().clone();
		for(Symptom s : Day.tempDayOrig.getSymptoms()){
			if(s.getID() == symptom.getID())
				tmpSymps.set(i, symptom);
			i++;
		}
		Day.tempDayOrig.setSymptoms(tmpSymps);			
	}
	
	private void addSymptomLabel(String label){
		Symptom symptom = new Symptom();
		
		symptom.setLabel(label);
		// Persisting first gives the symptom its generated id before it is appended to the list.
		symptom.persist(this);
		adapter.add(symptom);
		
		// The scroll waits 100 ms so the list can refresh with the appended row first.
		mHandler.postDelayed(new Runnable() {
			  public void run() {
				  lview.setSelection(symptoms.size());
			  }
			}, 100L);		
	}
	
	private void removeSelected(){
		Symptom symptom = symptoms.get(selectedSymptom);
		
		Symptom.delete(symptom.getID(), this);
		// Check states belong to positions, so those of the rows below move up one with them.
		for (int i = selectedSymptom; i < symptoms.size() - 1; i++) {
			lview.setItemChecked(i, lview.isItemChecked(i + 1));
		}
		// Uses the size before adapter.remove, because removal shrinks the shared vector and the
		// last old row would then be left unchecked.
		lview.setItemChecked(symptoms.size() - 1, false);
		adapter.remove(symptom);
		drawSymptomList();	
		
		//update the Day Original
		int i=0;
		// The loop iterates the original list while removing from the clone, so iteration is not
		// disturbed by the removal.
		Vector<Symptom> tmpSymps = (Vector<Symptom>) Day.tempDayOrig.getSymptoms().clone();
		for(Symptom s : Day.tempDayOrig.getSymptoms()){
			if(s.getID() == symptom.getID())
				tmpSymps.remove(i);
			i++;
		}
		Day.tempDayOrig.setSymptoms(tmpSymps);			
	}
	
    private void fillData() {
        symptoms = Symptom.getAllSymptoms(this);
        adapter = new SymptomArrayAdapter(this, R.layout.symptoms_row, symptoms);
        setListAdapter(adapter);        	
    }

    
    private class SymptomArrayAdapter extends ArrayAdapter<Symptom> {
        private Vector<Symptom> items;

        public SymptomArrayAdapter(Context context, int textViewResourceId,
                Vector<Symptom> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) {
                    // Rows are inflated only when no recycled view is given; the check mark itself
                    // is drawn by the list's choice mode, not set here.
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.symptoms_row, null);
                }
                Symptom o = items.get(position);
                if (o != null) {
                        CheckedTextView ct = (CheckedTextView) v.findViewById(R.id.checkedTextViewSymptom);
                        if (ct != null) {
                            ct.setText(o.getLabel());
                        }
                }
                return v;
        }
		@Override
		public int getCount() {
			return items.size();
		}
    }
    
	/**
	 * Joins the labels of checked rows into one text: checked "Headache" and "Nausea" become
	 * "Headache, Nausea", and the final ", " is cut off. Ids that are not valid positions are
	 * skipped.
	 */
	private void drawSymptomList(){		
		TextView tvSymptoms = (TextView) findViewById(R.id.TextViewSymptomList);							
		
		StringBuilder sb = new StringBuilder();

		long selItem[] = lview.getCheckItemIds(); 
		for(int i = 0; i< selItem.length;i++){
			try{sb.append(symptoms.get((int)selItem[i]).getLabel()+", ");}catch(Exception e){}
		}		
		if(sb.length() > 0)
			sb.delete(sb.length()-2, sb.length());
		tvSymptoms.setText(sb.toString());
	}

	private static Handler mHandler = new Handler();
}//end SymptomsView
