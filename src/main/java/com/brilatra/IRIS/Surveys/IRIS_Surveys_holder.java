/*
 * Keeps references to the views of one survey grid cell and fills them from an IRIS_Survey_item.
 * The constructor looks up the views once and applies the title typeface to all three text views.
 * set_item is called for every bind, including on recycled cells, and sets the title, the end-date
 * line, the status label and the icon.
 */
package com.brilatra.IRIS.Surveys;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.IRIS_ParseStr;
import com.brilatra.IRIS.Misc.SquareImageView;
import com.brilatra.IRIS.R;

public class IRIS_Surveys_holder {
	
	public TextView	    t_ttl;

	public TextView	    t_date;

    private TextView t_completed_results;

	private SquareImageView	iv_icon;

    private String str_ends_on;
    private String str_completed;
    private String str_results;

	
	
	public IRIS_Surveys_holder(View convertView, 
            Typeface tf_ttl, Typeface tf_txt,
            String str_ends_on, String str_completed, String str_results) {
		t_ttl	            = (TextView)convertView.findViewById(R.id.t_ttl);
		t_ttl.setTypeface( tf_ttl );

        this.str_ends_on = str_ends_on;
        this.str_completed = str_completed;
        this.str_results = str_results;

		t_date	            = (TextView)convertView.findViewById(R.id.t_date);
        t_date.setTypeface( tf_ttl );

        t_completed_results = (TextView)convertView.findViewById(R.id.t_completed_results);
        t_completed_results.setTypeface( tf_ttl );

		//img
		iv_icon	        = (SquareImageView) convertView.findViewById(R.id.iv_icon);
	}


	
	public void set_item(IRIS_Survey_item item) {
		t_ttl.setText( item.getTtl() );

        // Built from the localized label, a space and the formatted end date.
        t_date.setText( str_ends_on + " " + item.getDateEndFormatted() );

        //completed ori results...
        if (item.getCompleted() && ! item.getResults()) {
            //aratam ca este completed
            t_completed_results.setText(str_completed);
            // This branch is reached only when the survey is completed and has no results. Results
            // take precedence, so a completed survey with results shows the results label in the
            // next branch.
            t_completed_results.setVisibility(View.VISIBLE);
        } else if (item.getResults()) {
            //daca are results
            t_completed_results.setText(str_results);
            t_completed_results.setVisibility(View.VISIBLE);
        } else {
            // Each branch sets visibility explicitly, because a recycled cell would otherwise keep
            // the label from its previous item.
            t_completed_results.setVisibility(View.GONE);
        }

        //img
		if ( ! IRIS_ParseStr.string_exists(item.getImg()) ) {
			// With no image string, the icon is removed from the layout instead of showing stale
			// content.
			iv_icon.setVisibility( View.GONE );
		} else {
			iv_icon.setVisibility( View.VISIBLE );
			IRIS_Common.load_image_vibrant(iv_icon, item.getImg(), t_ttl, t_date, t_completed_results);
		}
	}
	
}
