/*
 * Holds the views of one gallery row and fills them from an item. set_item sets each view's
 * visibility in both branches, so a recycled row shows nothing left over from its previous item.
 */
package com.brilatra.IRIS.Gallery;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.IRIS_ParseStr;
import com.brilatra.IRIS.Misc.SquareImageView;
import com.brilatra.IRIS.R;

public class IRIS_Gallery_holder {

    private SquareImageView iv_icon;
    private TextView t_ttl;
    private TextView t_txt;
    private View lay_info;
    private View iv_video;
    private Typeface tf_ttl;
    private Typeface tf_txt;

    public IRIS_Gallery_holder(View view, Typeface tf_ttl, Typeface tf_txt) {
        this.tf_ttl = tf_ttl;
        this.tf_txt = tf_txt;
        iv_video = view.findViewById(R.id.iv_video);
        iv_icon = (SquareImageView) view.findViewById(R.id.iv_icon);
        lay_info = view.findViewById(R.id.lay_info);
        // The info overlay's alpha is set once when the row is created, not per item.
        lay_info.setAlpha(0.8f);
        t_ttl = (TextView) view.findViewById(R.id.t_ttl);
        t_txt = (TextView) view.findViewById(R.id.t_txt);
    }

    public void set_item(IRIS_Gallery_item item) {
        //title Visibility
        if (IRIS_ParseStr.string_exists(item.getTtl())) {
            t_ttl.setVisibility(View.VISIBLE);
            t_ttl.setText(item.getTtl());
            t_ttl.setTypeface(tf_ttl);
        } else {
            t_ttl.setVisibility(View.GONE);
        }
        //txt Visibility
        if (IRIS_ParseStr.string_exists(item.getTxt())) {
            t_txt.setVisibility(View.VISIBLE);
            t_txt.setText(item.getTxt());
            t_txt.setTypeface(tf_txt);
        } else {
            t_txt.setVisibility(View.GONE);
        }

        //icon
        if (!IRIS_ParseStr.string_exists(item.getIcon())) {
            iv_icon.setVisibility(View.GONE);
            iv_video.setVisibility(View.GONE);
        } else {
            iv_icon.setVisibility(View.VISIBLE);
            iv_video.setVisibility(IRIS_ParseStr.string_exists(item.getVideo())?View.VISIBLE:View.GONE);
            // Passes the title and text views along with the image view and the icon URL.
            IRIS_Common.load_image_vibrant(iv_icon, item.getIcon(), t_ttl, t_txt, null);
        }
    }


}
