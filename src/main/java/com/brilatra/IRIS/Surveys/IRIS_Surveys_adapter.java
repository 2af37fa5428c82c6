/*
 * Grid adapter for the survey list: each cell is inflated from iris_surveys_item and filled by an
 * IRIS_Surveys_holder. The typefaces and localized labels are loaded once in the constructor and
 * handed to each new holder, so they are not read again for every cell. The list is held by
 * reference, so items appended to it elsewhere show up after notifyDataSetChanged.
 */
package com.brilatra.IRIS.Surveys;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.Preferences.IRIS_preferences_locale_XML;
import com.brilatra.IRIS.R;

import java.util.ArrayList;
import java.util.List;

public class IRIS_Surveys_adapter extends BaseAdapter {

	private List<IRIS_Survey_item> items			= new ArrayList<IRIS_Survey_item>();
	private LayoutInflater inflater;
	private Typeface tf_ttl;
	private Typeface tf_txt;

    private String str_ends_on;
    private String str_completed;
    private String str_results;


	public IRIS_Surveys_adapter( List<IRIS_Survey_item> items ) {
		this.items		= items;

		inflater		= IRIS_Common.get_layout_inflater();
		tf_ttl			= IRIS_Common.getFontFromRes(R.raw.myriad_b_c);
		tf_txt			= IRIS_Common.getFontFromRes( R.raw.myriad_c );

        IRIS_preferences_locale_XML loc_xml = new IRIS_preferences_locale_XML();
        str_ends_on = loc_xml.get_loc("loc_survey_ends_on");
        str_completed = loc_xml.get_loc("loc_survey_completed");
        str_results = loc_xml.get_loc("loc_survey_results");
	}



	@Override
	public int getCount() {
		// A null list is reported as zero cells.
		if ( items != null ) return items.size();
		return 0;
	}


	@Override
	public IRIS_Survey_item getItem( int position ) {
		if ( items != null ) return items.get(position);
		return null;
	}


	@Override
	public long getItemId( int position ) {
		// The id comes from the item itself, and hasStableIds returns true, so the grid treats
		// these ids as stable across refreshes.
		return items.get(position).getId();
	}


	@SuppressLint("InflateParams")
	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
		IRIS_Surveys_holder holder;
		// A holder is built only for a freshly inflated view. A recycled view carries its holder
		// in the tag, so only set_item runs for it.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.iris_surveys_item, null);
			holder = new IRIS_Surveys_holder( 
				convertView, 
				tf_ttl,
				tf_txt,
                str_ends_on,
                str_completed,
                str_results
			);
			convertView.setTag(holder);
		} else {
			holder = (IRIS_Surveys_holder)convertView.getTag();
		} 

		holder.set_item( items.get(position) );
		
		return convertView;
	}


	
	@Override
	public boolean hasStableIds() {
		return true;
	}


	
	@Override
	public boolean isEnabled( int position ) {
		return true;
	}
	
}
