/*
 * Holds the views of one list or grid row and fills them from an IRIS_Info_item: title, date, read
 * state, icon or image, video mark, selection check and RSVP badge. The adapter creates one holder
 * per inflated row and calls set_item, then set_selected, then set_rsvp each time the row shows
 * another item. Some views exist only in some layouts, so those are null-checked, while t_ttl,
 * t_date and iv_video are used without a check. Because rows are reused, set_item resets the
 * visibility and icon size that an earlier item may have changed.
 */
package com.brilatra.IRIS.Info;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.IRIS_ParseStr;
import com.brilatra.IRIS.Misc.SquareImageView;
import com.brilatra.IRIS.R;

// ------------------------------------------------------------------------------------------------------------------
// -------------------------------------------- One list/grid item ------------------------------------------------
// --------------------------------------------------------------------------------------------------------------------
public class IRIS_Info_holder {
    private IRIS_Info_item item;

    private ImageView i_chk, iv_icon, calendar;
    private SquareImageView iv_icon_square;
    private View iv_video, lay_icon;
    private int icon_w, icon_h, lay_icon_w, lay_icon_h;
    public TextView t_ttl, t_date;
    private TextView t_rsvp;
    private int type;
    private Typeface tf_ttl, tf_txt;
    private Context ctx;
    private Resources res;

    /**
     * Looks up all views once; t_ttl, t_date and iv_video must exist in every layout passed here,
     * and the other views may be missing.
     */
    public IRIS_Info_holder(View v, int type, Typeface tf_ttl, Typeface tf_txt) {
        this.type = type;
        this.tf_ttl = tf_ttl;
        this.tf_txt = tf_txt;

        //video
        iv_video = v.findViewById(R.id.iv_video);

        //checkbox
        i_chk = ((ImageView) v.findViewById(R.id.i_lt));

        //icon image
        lay_icon = v.findViewById(R.id.lay_icon);
        iv_icon_square = (SquareImageView) v.findViewById(R.id.iv_icon_square);
        iv_icon = ((ImageView) v.findViewById(R.id.iv_icon));
        calendar = ((ImageView) v.findViewById(R.id.ico_calendar));
        // The layout's sizes, given back to a reused row that another level enlarged.
        if (iv_icon != null) { icon_w = iv_icon.getLayoutParams().width; icon_h = iv_icon.getLayoutParams().height; }
        if (lay_icon != null) { lay_icon_w = lay_icon.getLayoutParams().width; lay_icon_h = lay_icon.getLayoutParams().height; }
        //text
        t_ttl = ((TextView) v.findViewById(R.id.t_ttl));
        t_ttl.setTypeface(this.tf_ttl);
        t_date = ((TextView) v.findViewById(R.id.t_date));
        t_date.setTypeface(this.tf_ttl);
        t_rsvp = ((TextView) v.findViewById(R.id.t_rsvp));

        ctx = v.getContext();
        res = ctx.getResources();
    }

    public void set_item(IRIS_Info_item item) {
        this.item = item;

        // A missing or empty title hides the view with GONE, so it takes no space; the date below
        // follows the same rule.
        if (IRIS_ParseStr.string_exists(this.item.getTtl())) {
            t_ttl.setVisibility(View.VISIBLE);
            t_ttl.setText(this.item.getTtl());
        } else {
            t_ttl.setVisibility(View.GONE);
        }

        if (IRIS_ParseStr.string_exists(this.item.getDateFormatted())) {
            t_date.setVisibility(View.VISIBLE);
            t_date.setText(this.item.getDateFormatted());
        } else {
            t_date.setVisibility(View.GONE);
        }

        if(calendar != null)
            calendar.setVisibility(!this.item.getDateFormatted().equals(this.item.getEventDateFormatted()) && this.item.getType() != IRIS_Common.INFO_TYPE_NEWS ? View.VISIBLE : View.GONE);

        // Read state picks the typefaces: confirmed 0 or -1 uses tf_ttl and 1 uses tf_txt. Any
        // other value keeps what the reused row last had.
        if (type != IRIS_Common.INFO_TYPE_NEWS) {
            switch (this.item.getConfirmed()) {
                case 0:
                case -1:
                    t_ttl.setTypeface(tf_ttl);
                    t_date.setTypeface(tf_ttl);
                    break;
                case 1:
                    t_ttl.setTypeface(tf_txt);
                    t_date.setTypeface(tf_txt);
                    break;
            }
        }

        // type 0 shows the image, other types the icon
        String src = (type == IRIS_Common.INFO_TYPE_NEWS) ? this.item.getImg() : this.item.getIcon();
        // With no picture source, the icon, the square image and the video mark are hidden, and
        // set_item returns before the level colors and sizes below.
        if (!IRIS_ParseStr.string_exists(src)) {
            if (iv_icon != null) iv_icon.setVisibility(View.GONE);
            if (iv_icon_square != null) iv_icon_square.setVisibility(View.GONE);
            iv_video.setVisibility(View.GONE);
            return;
        } else {
            // The video mark shows only when the item has both a picture source and a video.
            iv_video.setVisibility(IRIS_ParseStr.string_exists(this.item.getVideo()) ? View.VISIBLE : View.GONE);
        }

        if (iv_icon != null) {
            iv_icon.setVisibility(View.VISIBLE);
            // A reused row drops the picture and the size that another level gave it.
            Glide.clear(iv_icon);
            iv_icon.getLayoutParams().width = icon_w;
            iv_icon.getLayoutParams().height = icon_h;
            iv_icon.requestLayout();
            if (lay_icon != null) { lay_icon.getLayoutParams().width = lay_icon_w; lay_icon.getLayoutParams().height = lay_icon_h; }
            // Levels 3, 2 and 1 keep the layout size, color only the icon background, and load no
            // picture. Any other level switches both texts to tf_txt, grows the icon and its
            // container to 110 dp, and loads src with Glide.
            switch (this.item.getLevel()) {
                case 3:
                    iv_icon.setBackgroundColor(iv_icon.getResources().getColor(R.color.irisena_red));
                    break;
                case 2:
                    iv_icon.setBackgroundColor(iv_icon.getResources().getColor(R.color.irisena_yellow));
                    break;
                case 1:
                    iv_icon.setBackgroundColor(iv_icon.getResources().getColor(R.color.irisena_green));
                    break;
                default:
                    t_ttl.setTypeface(tf_txt);
                    t_date.setTypeface(tf_txt);
                    ViewGroup.LayoutParams params = iv_icon.getLayoutParams();
                    params.width = IRIS_Common.dp2px(110);
                    params.height = IRIS_Common.dp2px(110);
                    iv_icon.requestLayout();
                    iv_icon.setLayoutParams(params);

                    if (lay_icon != null) {
                        ViewGroup.LayoutParams pp = lay_icon.getLayoutParams();
                        pp.width = IRIS_Common.dp2px(110);
                        pp.height = IRIS_Common.dp2px(110);
                        lay_icon.setLayoutParams(pp);
                    }

                    // DiskCacheStrategy.ALL lets Glide keep both the source and the resized image
                    // on disk, and the request is bound to ctx.
                    Glide.with(ctx).load(src)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(iv_icon);
                    break;
            }
        }

        // The square view always gets the item's img, whatever the type, and load_image_vibrant is
        // also handed the title and date views.
        if (iv_icon_square != null) {
            iv_icon_square.setVisibility(View.VISIBLE);
            IRIS_Common.load_image_vibrant(iv_icon_square, this.item.getImg(), t_ttl, t_date, null);
        }
    }

    /**
     * Hides the badge for items without an RSVP; otherwise the background, text color and label
     * follow rsvp_type. An unknown rsvp_type leaves all three as the reused row last had them.
     */
    public void set_rsvp(Boolean rsvp_exists, int rsvp_type, String no_answer, String no, String yes, String maybe) {
        // Layouts without a badge view skip this method entirely.
        if (t_rsvp == null) return;
        if (!rsvp_exists) {
            t_rsvp.setVisibility(View.GONE);
            return;
        }

        t_rsvp.setVisibility(View.VISIBLE);
        t_rsvp.setTypeface(tf_ttl);

        switch (rsvp_type) {
            case IRIS_Common.RSVP_NO_ANSWER:
                t_rsvp.setBackgroundResource(R.drawable.bgr_color_gray);
                t_rsvp.setTextColor(res.getColor(R.color.colorText));
                t_rsvp.setText(no_answer);
                break;
            case IRIS_Common.RSVP_NO:
                t_rsvp.setBackgroundResource(R.drawable.bgr_color_red);
                t_rsvp.setTextColor(res.getColor(R.color.colorTextInvert));
                t_rsvp.setText(no);
                break;
            case IRIS_Common.RSVP_YES:
                t_rsvp.setBackgroundResource(R.drawable.bgr_color_green);
                t_rsvp.setTextColor(res.getColor(R.color.colorTextInvert));
                t_rsvp.setText(yes);
                break;
            case IRIS_Common.RSVP_MAYBE:
                t_rsvp.setBackgroundResource(R.drawable.bgr_color_yellow);
                t_rsvp.setTextColor(res.getColor(R.color.colorText));
                t_rsvp.setText(maybe);
                break;
        }
    }

    /**
     * Does nothing before the first set_item; otherwise it stores the flag in the current item and
     * shows the check mark only while the item is selected.
     */
    public void set_selected(Boolean selected) {
        if (item == null) return;
        this.item.setSelected(selected);
        if (i_chk != null) i_chk.setVisibility(selected
                ? View.VISIBLE
                : View.GONE);
    }
}
