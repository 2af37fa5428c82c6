/*
 * Binds one gallery page view to an IRIS_Gallery_item: the constructor looks up the child views,
 * then runs set_params, set_text and set_img in that order. The title, body text and more-info
 * button are each shown only when the item supplies the matching string, and are hidden otherwise.
 * A page with a video shows an overlay that opens the YouTube standalone player. A page without
 * one makes the image itself open this package's MEDIA action. The image is loaded with Glide, and
 * the progress bar disappears once the image is ready.
 */
package com.brilatra.IRIS.Gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.IRIS_ParseStr;
import com.brilatra.IRIS.Preferences.IRIS_preferences;
import com.brilatra.IRIS.R;

public class IRIS_Gallery_pager_holder
{
    private Context ctx;
    private View lay_img;
    private View lay_info;
    private View iv_video;
    private ImageView iv_img;
    private ProgressBar bar;
    private TextView t_ttl;
    private TextView t_txt;
    private Button b_more_info;

    private Typeface tf_ttl;
    private Typeface tf_txt;

    private IRIS_Gallery_item item;
    private String video = null;
    private String more_info_str;

    /**
     * The context is cast to Activity, so the holder must be built with an Activity context; the
     * last three arguments start playback at 0 ms with autoplay on and lightbox mode off.
     */
    private View.OnClickListener on_video_click_listener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View view)
        {
            final Intent intent =  YouTubeStandalonePlayer.createVideoIntent
                    ((Activity) ctx, new IRIS_preferences().getGoogleApiKeyAndroidApps(), item.getVideo(), 0, true, false);

            // The activity is started only if IRIS_Common.canResolveIntent accepts the intent;
            // otherwise the tap does nothing.
            if (IRIS_Common.canResolveIntent(intent))
            {
                ctx.startActivity(intent);
            }
        }
    };

    private View.OnClickListener on_img_click_listener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View view)
        {
            final Intent intent = new Intent();
            // This is an implicit intent whose action is the package name plus ".MEDIA", and it
            // carries the item's image string under the extra key "image".
            intent.setAction(ctx.getPackageName() + ".MEDIA");
            intent.putExtra("image", item.getImg());

            if (IRIS_Common.canResolveIntent(intent))
            {
                ctx.startActivity(intent);
            }
        }
    };

    public IRIS_Gallery_pager_holder(Context ctx, View view, IRIS_Gallery_item item, String more_info_str, Typeface tf_ttl, Typeface tf_txt)
    {
        this.ctx = ctx;
        this.item = item;
        this.more_info_str = more_info_str;
        this.tf_ttl = tf_ttl;
        this.tf_txt = tf_txt;

        // Any lookup can return null if the layout lacks that id; set_text checks its three views,
        // but set_img needs iv_video, iv_img and bar to be present.
        this.t_ttl = (TextView) view.findViewById(R.id.t_ttl);
        this.t_txt = (TextView) view.findViewById(R.id.t_txt);
        this.lay_img = view.findViewById(R.id.lay_img);
        this.lay_info = view.findViewById(R.id.lay_info);
        this.iv_img = (ImageView) view.findViewById(R.id.iv_img);
        this.iv_video = view.findViewById(R.id.iv_video);
        this.b_more_info = (Button) view.findViewById(R.id.b_more_info);
        this.bar = (ProgressBar) view.findViewById(R.id.p_bar);

        set_params(view);
        set_text();
        set_img();

    }

    private void set_params(View view)
    {
        // The page gets LinearLayout parameters: full width and height, horizontal centering and
        // weight 1.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.weight = 1f;
        view.setLayoutParams(params);
    }

    private void set_text()
    {
        if(this.t_ttl != null) {
            final String ttl = item.getTtl();
            // string_exists decides visibility, and the value is parsed as HTML so that markup in
            // the title renders as styled text.
            if (IRIS_ParseStr.string_exists(ttl)) {
                this.t_ttl.setVisibility(View.VISIBLE);
                this.t_ttl.setText(Html.fromHtml(ttl));
                this.t_ttl.setTypeface(tf_ttl);
            } else {
                this.t_ttl.setVisibility(View.GONE);
            }
        }

        if(this.t_txt != null) {
            final String txt = item.getTxt();
            if (IRIS_ParseStr.string_exists(txt)) {
                this.t_txt.setVisibility(View.VISIBLE);
                this.t_txt.setText(Html.fromHtml(txt));
                this.t_txt.setTypeface(tf_txt);
            } else {
                this.t_txt.setVisibility(View.GONE);
            }
        }

        if(this.b_more_info != null) {
            // The link is stored in the button's hint so that the click listener can read it back
            // from the clicked view alone.
            final String more_link = item.getUrl();
            if (IRIS_ParseStr.string_exists(more_link)) {
                this.b_more_info.setVisibility(View.VISIBLE);
                this.b_more_info.setText(more_info_str);
                this.b_more_info.setHint(more_link);
                this.b_more_info.setTypeface(tf_ttl);
                this.b_more_info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The URL is read back from the hint and passed to IRIS_Common.web_link,
                        // which again needs ctx to be an Activity.
                        IRIS_Common.web_link((Activity) ctx,  ((Button) view).getHint().toString());
                    }
                });
            } else {
                this.b_more_info.setVisibility(View.GONE);
            }
        }


    }

    private void set_img()
    {
        video = item.getVideo();

        // Only one tap target is set: with a video the overlay opens the player and the image gets
        // no listener; without a video the overlay is hidden and the image opens the MEDIA action.
        if (IRIS_ParseStr.string_exists(video)){
            this.iv_video.setVisibility(View.VISIBLE);
            this.iv_video.setOnClickListener(on_video_click_listener);
        } else {
            this.iv_video.setVisibility(View.GONE);
            this.iv_img.setOnClickListener(on_img_click_listener);
        }

        // DiskCacheStrategy.ALL keeps both the source and the resized image on disk, so revisiting
        // a page avoids another download.
        Glide
                .with(this.ctx)
                .load(item.getImg())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        bar.setVisibility(View.GONE);
                        // Returning false lets Glide still put the drawable into iv_img itself.
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // On failure the progress bar stays visible, and returning false leaves
                        // the error display to Glide's defaults.
                        return false;
                    }
                })
                .into(this.iv_img);
    }


}
