/*
 * Shows a four-page swipeable user guide using tablet or phone layouts, with dots marking the
 * current page and close and got-it buttons that both finish the screen. onCreate pre-inflates
 * every page, colors a keyword in two texts of the fourth page, wires the pager to an adapter that
 * reuses those views, and reads allowBack from the extras. The page listener then toggles between
 * the dots and the got-it button. The back key is ignored.
 */
package com.tutk.P2PCam264.DELUX;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tutk.P2PCam264.receiver.BaseActivity;
import com.tutk.utils.AppUtil;
import com.wwm.nightowlx.R;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private List<View> pages;
    private LinearLayout dotsLayout;
    private ImageView closeButton;
    private Button gotItButton;
    private boolean allowBack = true;

    private final static int pageLayouts[] = {R.layout.activity_user_guide_1, R.layout.activity_user_guide_2, R.layout.activity_user_guide_3, R.layout.activity_user_guide_4};
    private final static int padPageLayouts[] = {R.layout.activity_user_guide_pad_1, R.layout.activity_user_guide_pad_2
            ,R.layout.activity_user_guide_pad_3, R.layout.activity_user_guide_pad_4};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        boolean isPad = AppUtil.isPad(this);
        Log.i("testlog", "isPad = " + isPad);
        pages = new ArrayList<View>();
        // Both layout arrays hold four pages, which the pages.get(3) lookup below relies on.
        if(!isPad) {
            for(int i = 0; i < pageLayouts.length; i++) {
                View view = LayoutInflater.from(this).inflate(pageLayouts[i], null);
                pages.add(view);
            }
        } else {
            for(int i = 0; i < padPageLayouts.length; i++) {
                View view = LayoutInflater.from(this).inflate(padPageLayouts[i], null);
                pages.add(view);
            }
        }

        TextView tv4 = (TextView)pages.get(3).findViewById(R.id.tv_guide_four_2);
        TextView tv5 = (TextView)pages.get(3).findViewById(R.id.tv_guide_four_3);

        String string4 = tv4.getText().toString();
        String string5 = tv5.getText().toString();

        // The key must occur in the text: indexOf would return -1, and setSpan rejects a negative
        // start. E.g. the text Tap Add now with the key Add gives a span from 4 to 7, coloring the
        // three letters.
        int index_4 = string4.indexOf(getResources().getString(R.string.txt_guide_four_tips_2_key));
        int index_len_4 = (getResources().getString(R.string.txt_guide_four_tips_2_key)).length() + index_4;

        SpannableStringBuilder builder4 = new SpannableStringBuilder(string4);
        ForegroundColorSpan red4 = new ForegroundColorSpan(getResources().getColor(R.color.color_orange));
        builder4.setSpan(red4, index_4, index_len_4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tv4.setText(builder4);


        int index_5 = string5.indexOf(getResources().getString(R.string.txt_guide_four_tips_3_key));
        int index_len_5 = (getResources().getString(R.string.txt_guide_four_tips_3_key)).length() + index_5;

        SpannableStringBuilder builder5 = new SpannableStringBuilder(string5);
        ForegroundColorSpan red5 = new ForegroundColorSpan(getResources().getColor(R.color.color_orange));
        builder5.setSpan(red5, index_5, index_len_5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tv5.setText(builder5);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new GuidePagerAdapter());
        viewPager.addOnPageChangeListener(pageChangeListener);
        dotsLayout = (LinearLayout) findViewById(R.id.layout_dots);

        closeButton = (ImageView) findViewById(R.id.iv_guide_close);
        closeButton.setOnClickListener(this);

        gotItButton = (Button) findViewById(R.id.btn_got_it);
        gotItButton.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            // Bundle.getBoolean returns false for a missing key, so extras without allowBack turn
            // it off, while no extras at all keep the default true.
            allowBack = bundle.getBoolean("allowBack");
            if(!allowBack) {
                // With allowBack off, the got-it button starts hidden and reappears only on the
                // last page.
                gotItButton.setVisibility(View.INVISIBLE);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.iv_guide_close:
            case R.id.btn_got_it:
                finish();
                break;
        }


    }

    /**
     * Not calling super makes the back key do nothing, whatever allowBack holds.
     */
    @Override
    public void onBackPressed() {
    }

    class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity decides the match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pages.get(position);
            // Pages are inflated once and reused, so destroyItem must remove a view before it can
            // be added again, since a view can have only one parent.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The got-it button shows and the dots hide only on the last page with allowBack
            // false. E.g. with four pages, position 3 shows the button and positions 0 to 2 show
            // the dots. Otherwise the button is hidden even if it started visible.
            if(!(position == pages.size() -1 && !allowBack)) {
                gotItButton.setVisibility(View.INVISIBLE);
                dotsLayout.setVisibility(View.VISIBLE);
            } else {
                gotItButton.setVisibility(View.VISIBLE);
                dotsLayout.setVisibility(View.INVISIBLE);
            }
            // Highlights the dot whose index equals the page; if the layout holds fewer dots than
            // pages, the later pages highlight none.
            for (int i = 0; i < dotsLayout.getChildCount(); i++) {
                if (i == position) {
                    dotsLayout.getChildAt(i).setBackgroundResource(R.drawable.guide_dot_select);
                } else {
                    dotsLayout.getChildAt(i).setBackgroundResource(R.drawable.guide_dot_normal);
                }
            }

        }

    };

    @Override
     protected void onDestroy(){
        super.onDestroy();
        Log.i("Zed"," guide onDestroy ------------");

    }
}
