/*
 * Binds one drawer row. The constructor applies preference colors and the shared font once per
 * view. set_item then fills in the title, highlights the row when its aa matches the given
 * position, and loads the icon through Glide, tinted with a preference color.
 */
package com.brilatra.IRIS.Menu;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.brilatra.IRIS.Preferences.IRIS_preferences;
import com.brilatra.IRIS.R;

public class IRIS_Menu_drawer_holder
{
	private Resources res;
	private ImageView icon;

	private TextView txt;
	private View view;
	private int fra_position;

	private IRIS_preferences prefs;

	public IRIS_Menu_drawer_holder(View view, Typeface tf)
	{
		this.view = view;
		this.res = view.getResources();
		this.prefs = new IRIS_preferences();
		this.view.findViewById(R.id.item_bgr).setBackgroundColor(prefs.get_app_bgColor());
		this.icon = (ImageView)view.findViewById(R.id.icon);
		this.txt = (TextView) view.findViewById(R.id.txt);
		this.txt.setTextColor(prefs.get_app_MenuTextColor());
		this.txt.setTypeface(tf);
	}
    public void set_position(int position){this.fra_position = position;}
	public void set_item(final IRIS_Menu_item item, int position)
	{
		this.fra_position = position;
		// Both branches set a background because a recycled view would otherwise keep the
		// highlight of the item it showed before.
		if (fra_position == item.getAa()) {
			this.view.setBackgroundColor(prefs.get_app_Color3());
		} else {
			this.view.setBackgroundColor(prefs.get_app_bgColor());
		}

		this.txt.setText(item.getTtl());
		// DiskCacheStrategy.ALL caches both the downloaded source and the decoded result, so
		// repeat loads of the same icon URL can skip the network.
		Glide.with(this.view.getContext())
				.load(item.getIcon())
				.asBitmap()
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(new BitmapImageViewTarget(icon) {
						  @Override
						  public void onResourceReady(Bitmap resource, GlideAnimation anim) {
							  BitmapDrawable tinted_icon = new BitmapDrawable(res, resource);
							  // SRC_ATOP keeps the icon's transparency and paints its visible
							  // pixels in Color1.
							  tinted_icon.setColorFilter(prefs.get_app_Color1(), PorterDuff.Mode.SRC_ATOP);
							  icon.setImageDrawable(tinted_icon);
						  }
				});
	}
}
