/*
 * Binds one settings row view to its data: the constructor looks up the icon, title and text views
 * in the row layout and applies the two typefaces, set_text fills or hides the title and text, and
 * set_icon loads an image from a URL into the icon. The item given at construction is kept so
 * callers can read it back from the row with get_item.
 */
package com.brilatra.IRIS.Settings;

import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.IRIS_ParseStr;
import com.brilatra.IRIS.R;

public class IRIS_Settings_holder {
    public TextView ttl, txt;

    private View lay_all = null;
    private Typeface tf_ttl = null, tf_txt = null;
    private IRIS_Settings_item item = null;
    private ImageView img = null;

    public IRIS_Settings_holder(View v, IRIS_Settings_item item_,
                                Typeface tf_ttl_, Typeface tf_txt_) {
        tf_ttl = tf_ttl_;
        tf_txt = tf_txt_;
        lay_all = v;
        item = item_;
        // The icon view may be missing from the layout, which set_icon allows for, but ttl and txt
        // are used at once, so the layout must hold R.id.ttl and R.id.txt.
        img = (ImageView) v.findViewById(R.id.icon);
        ttl = (TextView) v.findViewById(R.id.ttl);
        ttl.setTypeface(tf_ttl);
        txt = (TextView) v.findViewById(R.id.txt);
        txt.setTypeface(tf_txt);
    }

    public void set_icon(String img_url) {
        // The URL is logged before any check, so an empty or null URL is logged too.
        IRIS_Common.Log_me(img_url);
        if (img == null) return;
        if (!IRIS_ParseStr.string_exists(img_url)) return;
        // Glide takes its context from the row view and caches the loaded image on disk.
        Glide.with(lay_all.getContext())
                .load(img_url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(img);
    }

    public void set_text(String ttl_, String txt_) {
        if (ttl != null) {
            // An empty title hides the view with GONE so it takes no room; visibility is set on
            // both paths, so a view hidden earlier is shown again once it gets text.
            if (IRIS_ParseStr.string_exists(ttl_)) {
                ttl.setVisibility(View.VISIBLE);
                ttl.setText(Html.fromHtml(ttl_));
            } else
                ttl.setVisibility(View.GONE);
        }
        if (txt != null) {
            if (IRIS_ParseStr.string_exists(txt_)) {
                txt.setVisibility(View.VISIBLE);
                txt.setText(Html.fromHtml(txt_));
            } else
                txt.setVisibility(View.GONE);
        }
    }

    public IRIS_Settings_item get_item() {
        return item;
    }
}
