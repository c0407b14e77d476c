/*
 * Shows an image view, plays the frame animation set as its background, and hides the view again
 * after the summed frame time.
 */
package com.fenvolio.wxapp.frame.game.anim;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

public class FrameAnimationHelper {

	public static void playFramesThenHide(Activity activity, final ImageView view) {
		if (activity != null && view != null) {
			view.setVisibility(View.VISIBLE);
			AnimationDrawable ani = (AnimationDrawable) view.getBackground();
			ani.start();
			// Play time is the sum of the frame durations; for example, three 100 ms frames hide
			// the view after 300 ms.
			int duration = 0;
			for (int i = 0; i < ani.getNumberOfFrames(); i++) {
				duration += ani.getDuration(i);
			}
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					view.setVisibility(View.GONE);
				}
			}, duration);
		}
	}

}
