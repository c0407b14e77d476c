/*
 * Shows a three-page introduction, each page a full-screen picture, with three dot indicators and
 * a button that leads to the login screen. Scroll callbacks from the pager drive updatePoints,
 * which highlights the current dot and, on the last page, replaces the dots with the button. The
 * button starts LoginActivity and finishes this screen, so going back does not return to it.
 */
package com.fenvolio.wxapp.frame.page.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.view.CViewPager;

public class IntroduceActivity extends Activity {

    CViewPager viewPager;
    Button goButton;
    ImageView pointImage1, pointImage2, pointImage3;
    /**
     * Container of the three dots; hidden on the last page, where the button takes its place.
     */
    View pointView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce);
        viewPager = (CViewPager) findViewById(R.id.introduce_pager);
        goButton = (Button) findViewById(R.id.go_bt);
        pointImage1 = (ImageView) findViewById(R.id.point_1);
        pointImage2 = (ImageView) findViewById(R.id.point_2);
        pointImage3 = (ImageView) findViewById(R.id.point_3);
        pointView = findViewById(R.id.point_view);
        IntroPagerAdapter adapter = new IntroPagerAdapter();
        viewPager.setAdapter(adapter);
        // With only three pages, a limit of 3 keeps every page attached, so instantiateItem runs
        // once per page.
        viewPager.setOffscreenPageLimit(3);
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IntroduceActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                //positionOffsetPixels 像素宽度
                if (positionOffsetPixels>200)
                {
                    // Once a drag moves the page more than 200 pixels the button is hidden; if the
                    // pager settles back on the last page, the idle callback shows it again.
                    goButton.setVisibility(View.GONE);
                }

            }

            @Override
            public void onPageSelected(int position)
            {
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                // Indicators are updated only when scrolling comes to rest, using the item the
                // pager settled on rather than onPageSelected's position.
                if (state==ViewPager.SCROLL_STATE_IDLE)
                {
                    updatePoints(viewPager.getCurrentItem());
                }
            }
        });
    }

    /**
     * Resets all three dots to the default image, then marks the current one. For position 2 it
     * also shows the button and hides the dot row, while positions 0 and 1 keep the button hidden
     * and the dots visible. No other value has a case, and the adapter's count of three rules them
     * out.
     */
    private void updatePoints(int position) {
        goButton.setVisibility(View.GONE);
        pointView.setVisibility(View.VISIBLE);
        pointImage1.setImageResource(R.drawable.welcome_circle_default);
        pointImage2.setImageResource(R.drawable.welcome_circle_default);
        pointImage3.setImageResource(R.drawable.welcome_circle_default);
        switch (position) {
            case 0:
                pointImage1.setImageResource(R.drawable.welcome_circle_press);
                break;
            case 1:
                pointImage2.setImageResource(R.drawable.welcome_circle_press);
                break;
            case 2:
                goButton.setVisibility(View.VISIBLE);
                pointImage3.setImageResource(R.drawable.welcome_circle_press);
                pointView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Serves a fixed count of three pages; getCount must stay in step with the three cases in
     * instantiateItem and updatePoints.
     */
    class IntroPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        /**
         * Builds a centre-cropped ImageView, picking the picture by position, and wraps it in a
         * centred LinearLayout. That layout is added to the container and returned, so it is the
         * key that isViewFromObject later matches by identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView view = new ImageView(IntroduceActivity.this);
            switch (position) {
                case 0:
                    view.setImageResource(R.drawable.wl_1);
                    break;
                case 1:
                    view.setImageResource(R.drawable.wl_2);
                    break;
                case 2:
                    view.setImageResource(R.drawable.wl_3);
                    break;
            }
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(layoutParams);
            LinearLayout ll = new LinearLayout(IntroduceActivity.this);
            LinearLayout.LayoutParams llLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams
                    .MATCH_PARENT);
            ll.setGravity(Gravity.CENTER);
            ll.setLayoutParams(llLayoutParams);
            ll.addView(view);
            container.addView(ll);
            return ll;
        }
    }
}
