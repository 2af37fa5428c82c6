/*
 * Shows one image full screen: the "image" string extra is passed to IRIS_Gallery_view_media,
 * whose constructor does the work, so the instance is not kept.
 */
package com.brilatra.IRIS;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brilatra.IRIS.Gallery.IRIS_Gallery_view_media;

public class ACT_Media extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.iris_gallery_media);

		//### SET STATUS BAR COLOR ###
		IRIS_Common.change_statusbar_color(this);

		Intent intent = getIntent();
		String image = intent.getStringExtra("image");

		new IRIS_Gallery_view_media(this, image);//constructor

	}

}
