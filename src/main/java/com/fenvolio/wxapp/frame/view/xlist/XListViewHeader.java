/*
 * Inflates the header layout into a container whose layout height is the header's visible height.
 * XListView sets that height as the finger moves and reads getContentHeight as the refresh
 * threshold. setState moves between normal, ready and refreshing, showing either the arrow or the
 * spinner. It chooses the arrow rotation by comparing the new state with the stored one.
 */
package com.fenvolio.wxapp.frame.view.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvolio.wxapp.R;

/**
 * Pull-to-refresh header of XListView: an arrow and a hint while pulling, a spinner while
 * refreshing. Its visible height follows the finger.
 */
public class XListViewHeader extends LinearLayout {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_REFRESHING = 2;

    private static final int ROTATE_ANIM_DURATION = 180;

    private LinearLayout container;
    private ImageView arrowImage;
    private ProgressBar progressBar;
    private TextView hintText;
    /**
     * Kept so setState can tell which transition is happening and pick the matching arrow
     * animation.
     */
    private int state = STATE_NORMAL;
    private Animation rotateUpAnim;
    private Animation rotateDownAnim;

    public XListViewHeader(Context context) {
        super(context);
        init(context);
    }

    public XListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The header starts with a height of 0 and grows while the list is pulled down.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
        addView(container, lp);
        setGravity(android.view.Gravity.BOTTOM);

        arrowImage = (ImageView) findViewById(R.id.xlistview_header_arrow);
        hintText = (TextView) findViewById(R.id.xlistview_header_hint_textview);
        progressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);

        // Both animations turn 180 degrees about the arrow's centre in 180 ms. setFillAfter keeps
        // the final angle, so the arrow stays flipped while READY.
        rotateUpAnim = new RotateAnimation(0.0f, -180.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
        rotateUpAnim.setFillAfter(true);
        rotateDownAnim = new RotateAnimation(-180.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
        rotateDownAnim.setFillAfter(true);
    }

    public void setState(int newState) {
        // A repeat of the current state is ignored, so calls on every move of a drag do not
        // restart the arrow animation.
        if (newState == state) {
            return;
        }
        if (newState == STATE_REFRESHING) {
            arrowImage.clearAnimation();
            arrowImage.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            arrowImage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }
        switch (newState) {
            case STATE_NORMAL:
                // The arrow turns back down only when leaving READY. After REFRESHING the arrow is
                // only cleared, because it was hidden and never rotated.
                if (state == STATE_READY) {
                    arrowImage.startAnimation(rotateDownAnim);
                }
                if (state == STATE_REFRESHING) {
                    arrowImage.clearAnimation();
                }
                hintText.setText(R.string.xlistview_header_hint_normal);
                break;
            case STATE_READY:
                if (state != STATE_READY) {
                    arrowImage.clearAnimation();
                    arrowImage.startAnimation(rotateUpAnim);
                    hintText.setText(R.string.xlistview_header_hint_ready);
                }
                break;
            case STATE_REFRESHING:
                hintText.setText(R.string.xlistview_header_hint_loading);
                break;
        }
        state = newState;
    }

    public void setVisiableHeight(int height) {
        // Negative heights are clamped to 0, which lets an upward drag close the header fully.
        if (height < 0) {
            height = 0;
        }
        LayoutParams lp = (LayoutParams) container.getLayoutParams();
        lp.height = height;
        container.setLayoutParams(lp);
    }

    public int getVisiableHeight() {
        // Returns the height last set in the layout params, not a measured one, so the value is
        // current even before the next layout pass.
        return container.getLayoutParams().height;
    }

    /**
     * Height of the header content when fully shown, the distance past which a release refreshes.
     */
    public int getContentHeight() {
        // A measured height, which is 0 before layout; this is why XListView reads it from a
        // global layout listener.
        View content = findViewById(R.id.xlistview_header_content);
        return content.getHeight();
    }
}
