// Stand-in for the GifView library's animated-image view: it shows the image as a still picture.
package com.ant.liao;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifView extends ImageView {

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// Shows the drawable (its first frame, for a GIF).
	public void setGifImage(int resId) {
		setImageResource(resId);
	}
}
