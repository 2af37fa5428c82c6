/*
 * Controls the surveys grid inside a Fragment: it wraps the adapter in a swing-in animation, opens
 * a survey on tap, and asks for the next page when the grid is scrolled to its bottom. It shares
 * the items list with IRIS_Surveys_XML, so pages parsed into that object appear once XML_LOADED
 * calls notifyDataSetChanged. The loading and can_load flags limit paging to one request at a time
 * and stop it after a page adds nothing. item_changed_completed updates the item that was tapped
 * last.
 */
package com.brilatra.IRIS.Surveys;

import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.Misc.ListAnimations.SwingBottomInAnimationAdapter;
import com.brilatra.IRIS.R;

import java.util.ArrayList;

public class IRIS_Surveys_view {
	
	private View view						= null;

	private GridView gv;

	//xml obj
	private IRIS_Surveys_XML surveys_xml	= null;

	//adapters for listviews
	private IRIS_Surveys_adapter adapter	= null;

	//List of all items grabbed over XML
	private ArrayList<IRIS_Survey_item> items	= null;


	/**
	 * Stays true from the call to load_more until XML_LOADED. Scroll events keep firing at the
	 * bottom, and without this flag each one would start another request.
	 */
	private Boolean loading					= false;
	private Boolean can_load;
	/**
	 * Remembered so that item_changed_completed can find the item after the profile screen
	 * returns; it defaults to 0.
	 */
	private int item_clicked_position		= 0;

	//actionbar
	private Menu action_bar					= null;
	
	private Fragment fra;
	
	
	
	public IRIS_Surveys_view( Fragment fra, View view, IRIS_Surveys_XML surveys_xml ) {
		this.fra		= fra;
		this.view		= view;
		this.surveys_xml = surveys_xml;
		this.items		= surveys_xml.getItems();

		can_load		= true;

		// adapter is always null at this point, so construct always runs here.
		if ( adapter == null ) construct();
	}


	public void set_menu( Menu m ) {
		action_bar = m;
		IRIS_Common.actionbar_set_visible( action_bar, 0, true );
	}
	
	
	public void construct() {
		gv 				= (GridView)view.findViewById(R.id.gv);
		gv.setBackgroundColor( view.getResources().getColor( R.color.colorBgr ) );
		gv.setCacheColorHint( view.getResources().getColor( R.color.colorBgr ) );

		// action_bar can still be null here if set_menu has not been called yet; set_menu repeats
		// this call once a menu exists.
		IRIS_Common.actionbar_set_visible( action_bar, 0, true );
		IRIS_Common.hide_view(fra, R.id.p_bar);

		//daca adapter null, adaugam adapter cu items
		if ( adapter == null ) {
			adapter  = new IRIS_Surveys_adapter( items );
		} 
		// The grid shows the animation wrapper, while notifyDataSetChanged is called on the inner
		// adapter.
		SwingBottomInAnimationAdapter adapter_anim	= new SwingBottomInAnimationAdapter(adapter);
		adapter_anim.setAbsListView(gv);
		gv.setAdapter( adapter_anim );

		//listeners
		gv.setOnItemClickListener( on_item_click_listener );
		gv.setOnScrollListener( onScroll );
	}


	//click item
	private AdapterView.OnItemClickListener on_item_click_listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Stored before the activity starts, for a later item_changed_completed.
            item_clicked_position = position;
			IRIS_Survey_item item = items.get(position);

            //surveys doresc sa folosesc IRIS_Survey_notify, desi sunt datele...
			IRIS_Survey_notify item_obj = new IRIS_Survey_notify(item.getId(), item.getTtl(),
				item.getDateStartStr(), item.getDateEndStr(),
				item.getCompleted(), item.getUrl());

			// The icon of the tapped cell is passed to animation_bundle for the transition into
			// the profile activity.
			IRIS_Common.start_survey_notify_activity(
                    fra, "ACT_Survey_profile",
                    item_obj,
                    IRIS_Common.animation_bundle(fra.getActivity(), view.findViewById(R.id.iv_icon))
            );
		}		
	};


	
	
	//implementam on scroll
	private AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int first_vis_item, int vis_item_count, int total_items) {
			if ( can_load ) {
				//if I am at the very bottom of the list, get more	
				if ( first_vis_item + vis_item_count == total_items ) {
					if ( ! loading ) {
						loading = true;
						surveys_xml.load_more();
					}
				}
			}
		}
		

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {}
	};



	//after Xml parsing
    public void XML_LOADED( int no_of_items_added ) {
        // A page with zero items turns can_load off, so this view requests no more pages.
        loading = false;
        if ( no_of_items_added > 0 ) {
            adapter.notifyDataSetChanged();
        } else {
            can_load = false;
        }
    }


    /**
     * Swaps in a new XML object and a new adapter, which is set directly on the grid without the
     * animation wrapper. When zero items arrive, the old data stays and can_load is left
     * unchanged.
     */
    public void XML_LOADED(int no_of_items_added, IRIS_Surveys_XML surveys_xml) {
        loading = false;
        if ( no_of_items_added > 0 ) {
            this.surveys_xml  = surveys_xml;
            //list of all items grabbed over XML
            this.items  = surveys_xml.getItems();
            //adaptor nou
            adapter  	    = new IRIS_Surveys_adapter( items );
            gv.setAdapter(adapter);
        }
    }


    //marcam itemul clickuit ca fiind completed (sau nu)
    public void item_changed_completed( boolean completed ) {
        // Uses the position from the last tap, so it must follow a click on the same list.
        items.get(item_clicked_position).setCompleted(completed);

        adapter.notifyDataSetChanged();
    }
}
