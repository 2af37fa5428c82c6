/*
 * Shows one picture in an Activity: the constructor finds img_view and the p_bar spinner in the
 * activity's layout and loads the given URL into the image with Glide, caching it on disk.
 * Pinch-to-zoom handling and center-crop scaling are attached only after the image is ready. The
 * spinner is hidden on both success and failure.
 */
package com.brilatra.IRIS.Gallery;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brilatra.IRIS.R;

public class IRIS_Gallery_view_media
{
    public IRIS_Gallery_view_media(final Context ctx, String picture_url)
    {
        // ctx must be an Activity whose content already contains img_view and p_bar, so this has
        // to run after its content view is set.
        final ImageView img_view = (ImageView) ((Activity) ctx).findViewById(R.id.img_view);

        Glide
                .with(ctx)
                .load(picture_url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<String, GlideDrawable>()
                {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource)
                    {
                        ((Activity) ctx).findViewById(R.id.p_bar).setVisibility(View.GONE);
                        // Zoom is attached only once the image is ready, so touches before then
                        // have no handler.
                        img_view.setOnTouchListener(new ImageMatrixTouchHandler(ctx));
                        img_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // The spinner stops; returning false leaves the rest to Glide's defaults.
                        ((Activity) ctx).findViewById(R.id.p_bar).setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(img_view);
    }
}
