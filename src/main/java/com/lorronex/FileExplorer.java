package com.lorronex;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the folders and files of external storage. A folder opens on a tap; a file is returned
 * to the caller as the "returnFile" extra. Back returns nothing.
 */
public class FileExplorer extends ListActivity {
	private final File root = Environment.getExternalStorageDirectory();
	private ArrayList<File> entries = new ArrayList<File>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showFolder(root);
	}

	/** The first row of a folder below the root is ".." for its parent. */
	private void showFolder(File folder) {
		setTitle(folder.getPath());
		entries.clear();
		ArrayList<String> names = new ArrayList<String>();
		if (!folder.equals(root)) {
			entries.add(folder.getParentFile());
			names.add("..");
		}
		File[] files = folder.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				entries.add(file);
				names.add(file.getName() + (file.isDirectory() ? "/" : ""));
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File chosen = entries.get(position);
		if (chosen.isDirectory()) {
			showFolder(chosen);
		} else {
			setResult(RESULT_OK, new Intent().putExtra("returnFile", chosen.getAbsolutePath()));
			finish();
		}
	}
}
