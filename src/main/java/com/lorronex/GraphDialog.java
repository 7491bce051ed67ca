/*
 * Shows an HTML chart, passed in the launching intent's "html" extra, in a title-less WebView and
 * offers a context menu to email the chart as a file, save it, or close the screen. Releasing a
 * touch on the WebView or clicking the surrounding layout opens that menu. contextMenuOpen is set
 * when the menu is built and cleared when it closes, so a second open request is ignored while the
 * menu is showing. Touches that reach the activity itself close the screen on release.
 */
package com.lorronex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorronex.util.FileUtils;

import java.io.File;

public class GraphDialog extends Activity {
	
	private SharedPreferences prefs  =null;
	/**
	 * Kept so the email and save actions write exactly the markup being displayed.
	 */
	String html = "";
	boolean contextMenuOpen = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	prefs =PreferenceManager.getDefaultSharedPreferences(this);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chart);
        Intent intent = getIntent();
        WebView wv = (WebView) findViewById(R.id.WebViewChart);
        html = intent.getStringExtra("html");
        wv.loadData(html,"text/html", "utf-8");
        registerForContextMenu(wv);
        RelativeLayout chartLayout = (RelativeLayout)findViewById(R.id.RelativeLayoutChart);

        chartLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                callContextMenu();
            }
        });
        // Returning true for cancel and release keeps those events from the WebView's own
        // handling; every other action returns false and passes through to the WebView.
        wv.setOnTouchListener(new View.OnTouchListener() {

             public boolean onTouch(View v, MotionEvent motionevent) {

                 boolean result = false;
                 switch (motionevent.getAction()) {

                     case MotionEvent.ACTION_CANCEL:
                         result=true;
                         break;

                     case MotionEvent.ACTION_UP:
                    	 callContextMenu();
                         result=true;
                         break;

                     default:
                         break;
                 }
                 return result;
           }
      });
    }
    
    /**
     * Skips the call while the menu is already open, so repeated releases do not stack menus.
     */
    private void callContextMenu(){
    	WebView wv = (WebView) findViewById(R.id.WebViewChart);
    	if(!contextMenuOpen){
    		openContextMenu(wv);
    	}
    }
    
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.graph_menu, menu);
		contextMenuOpen = true;
	}
    
    @Override
	public void onContextMenuClosed(Menu menu) {
		super.onContextMenuClosed(menu);
		contextMenuOpen = false;
	}
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Handles the chosen context menu item.
    	boolean result = true;
    	ProgressDialog pd;
    	File graphFile;
    	switch (item.getItemId()) {
    	case R.id.menu_graph_email:
			pd = ProgressDialog.show(this, "Working...", "Creating file.", true, false);
			// The file is written on the calling thread, between showing and dismissing the
			// progress dialog.
			graphFile = FileUtils.createHTMLFile(html, "chart_graph_export_", this);
			pd.dismiss();
			sendEmail(graphFile);
    		break;
		case R.id.menu_graph_save:
			pd = ProgressDialog.show(this, "Working...", "Creating file.", true, false);
			graphFile = FileUtils.createHTMLFile(html, "chart_graph_export_", this);
			pd.dismiss();
			Toast toast = Toast.makeText(this, "File saved to /ChartingData/"+graphFile.getName(), Toast.LENGTH_LONG);
			toast.show();
			break;
		// Closes the menu before finishing the activity.
		case R.id.menu_graph_close:
			closeContextMenu();
			finish();
			break;
		default:
			// Items not handled here go to the default handling and its result is returned.
			result = super.onContextItemSelected(item);
        	break;
    	}
		return result;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Reached only for touches that no view consumed; any such release ends the screen.
    	boolean result = false;
    	super.onTouchEvent(event);
    	// Closes the screen when the touch is released.
    	if (event.getAction() == MotionEvent.ACTION_UP) {
    		finish();
    		result = true;
    	}
    	return result;
    }
    
    /** Sends exportable files
     * @param file
     */
    public void sendEmail(File file){
    	Intent intent = FileUtils.getEmailIntent(prefs);
        // If the file cannot be read, no email screen opens and the user is shown nothing.
        if(file.canRead()){
        	Uri fileUri = Uri.fromFile(file);
        	intent.putExtra(android.content.Intent.EXTRA_STREAM, fileUri);    
        	startActivity(intent);
        }
    }
    
    @Override
    public void finish(){
    	super.finish();
    }
}
