/*
 * Shows a grid of eight stamp images and, when one is tapped, stores the tapped stamp's index on
 * the shared Day.tempDayOrig and returns to Main. The STAMP_ constants serve as grid positions and
 * as the value stored on a day. Two static lookups turn such a value back into an image URL or a
 * short text label. onCreate makes sure Day.tempDayOrig exists before the grid is shown, because
 * the click handler writes to it without checking.
 */
package com.lorronex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import java.util.Date;

public class StampView extends Activity{
	/**
	 * Values 0 to 7 match the positions in the adapter's mThumbIds and the cases of getImgurLink
	 * and getStampDescription, so adding or reordering a stamp means changing all three together.
	 */
	static final int STAMP_BLANK_RED = 0;
	static final int STAMP_BLANK_GREEN = 1;
	static final int STAMP_BLANK_YELLOW = 2;
	static final int STAMP_BABY_WHITE = 3;
	static final int STAMP_BABY_RED = 4;
	static final int STAMP_BABY_GREEN = 5;
	static final int STAMP_BABY_YELLOW = 6;
	static final int STAMP_SPOTS_WHITE = 7;	
	
	/**
	 * Back does not simply close this screen: it starts Main explicitly and finishes, the same
	 * exit a stamp click takes, but leaves the day's stamp unchanged.
	 */
	public void onBackPressed(){
		Intent iCancel = new Intent();
		iCancel.setClass(this, Main.class);
		startActivity(iCancel);
		this.finish();
	}
	
	public void onResume(Bundle myBundle){
		if (Day.tempDayOrig == null) {
			Day.tempDayOrig = new Day(new Date(),this);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.stamp_picker);
        // A day for the current date is created only when none is shared yet, so a day already
        // chosen elsewhere is kept.
        if(Day.tempDayOrig == null){
        	Day.tempDayOrig = new Day(new Date(),this); 
        }

        GridView gridview = (GridView) findViewById(R.id.GridViewStampPickerRoot);
        MyImageAdapter adapter = new MyImageAdapter(this);
        gridview.setAdapter(adapter);
    }	
	
	// clicking a stamp sets it on the current day and returns to Main
	private class MyImageAdapter extends BaseAdapter implements ListAdapter {
        /**
         * Drawables in grid order; index i is stamp value i, so position 4 is STAMP_BABY_RED.
         */
        private Integer[] mThumbIds = {
                R.drawable.red, R.drawable.green,
                R.drawable.yellow, R.drawable.base_baby,
                R.drawable.red_baby, R.drawable.green_baby,
        		R.drawable.yellow_baby, R.drawable.spots_white
        };
        
        private Context mContext;

        public MyImageAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return mThumbIds.length;
        }

        public Object getItem(int position) {
            return mThumbIds[position];
        }

        /**
         * Every item reports id 0; taps are handled by the per-view listener using the captured
         * position, not by item ids.
         */
        public long getItemId(int position) {
            return 0;
        }
        
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // A recycled view already has its size, scale and padding, so only new views are set
            // up here. The image and the listener below are set on every call because a recycled
            // view may now show a different position.
            if (convertView == null) {
                imageView = new ImageView(mContext);
                imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(8, 8, 8, 8);
            } else {
                imageView = (ImageView) convertView;
            }

            imageView.setImageResource(mThumbIds[position]);
            imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The grid position is stored directly as the stamp value, which holds only
					// while mThumbIds stays in STAMP_ constant order.
					Day.tempDayOrig.setStamp(position);
					Main.saveOnLoad=true;
			        Intent iMs = new Intent();
			        iMs.setClass(v.getContext(), Main.class);
			        startActivity(iMs);
			        finish();
					
				}
				});
            
            return imageView;
        }


    }	
		
    /**
     * Maps a stamp value to a hosted image URL; any value outside 0 to 7 falls to the default case
     * and gets a fallback image rather than an empty string.
     */
    public static String getImgurLink(int position){
    	String imgurLink = "";
    	switch (position) {
		case STAMP_BLANK_RED:
			imgurLink="http://i.imgur.com/mwJDp.png";
			break;
		case STAMP_BLANK_GREEN:
			imgurLink="http://i.imgur.com/sQdxw.png";
			break;
		case STAMP_BLANK_YELLOW:
			imgurLink="http://i.imgur.com/TsYJH.png";
			break;
		case STAMP_BABY_WHITE:
			imgurLink="http://i.imgur.com/xSKFb.png";
			break;
		case STAMP_BABY_RED:
			imgurLink="http://i.imgur.com/hXuuY.png";
			break;			
		case STAMP_BABY_GREEN:
			imgurLink="http://i.imgur.com/RTK9g.png";
			break;
		case STAMP_BABY_YELLOW:
			imgurLink="http://i.imgur.com/54c1O.png";
			break;
		case STAMP_SPOTS_WHITE:
			imgurLink="http://i.imgur.com/csmSq.png";
			break;			
		default:
			imgurLink="http://i.imgur.com/PprDf.png";
		}    	
		return imgurLink;
    }
	
	/**
	 * Unlike getImgurLink, a value outside 0 to 7 matches no case here, so the empty string is
	 * returned.
	 */
	public static String getStampDescription(int position){
		String stampDescr = "";
		switch(position){
			case StampView.STAMP_BLANK_RED: stampDescr = "Red"; break;
			case StampView.STAMP_BLANK_GREEN: stampDescr = "Green"; break;
			case StampView.STAMP_BLANK_YELLOW: stampDescr = "Yellow"; break;
			case StampView.STAMP_BABY_WHITE: stampDescr = "White w/ baby"; break;
			case StampView.STAMP_BABY_RED: stampDescr = "Red w/ baby"; break;
			case StampView.STAMP_BABY_GREEN: stampDescr = "Green w/ baby"; break;
			case StampView.STAMP_BABY_YELLOW: stampDescr = "Yellow w/ baby"; break;
			case StampView.STAMP_SPOTS_WHITE: stampDescr = "Spots"; break;
		}		
		return stampDescr;
	}
	
}
