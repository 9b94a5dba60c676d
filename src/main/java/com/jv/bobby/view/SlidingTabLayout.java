/*
 * Shows a scrollable row of tappable text tabs built from a ViewPager's adapter and keeps it in
 * step with the pager. setViewPager fills the inner TabStrip with one TextView per page and wires
 * each tab's click to setCurrentItem. The PageListener it registers moves the underline and
 * scrolls the row when a page is selected, then forwards every pager event to the outside
 * listener. setDistributeEvenly only affects tabs built afterwards, since the layout params are
 * fixed in setViewPager.
 */
package com.jv.bobby.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip above a ViewPager: one tab per page titled by the adapter's getPageTitle, a line under
 * the selected tab in the colorizer's colour. Tapping a tab selects its page, and the pager's page
 * changes are handed on to the listener given.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private boolean distributeEvenly;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Filling the viewport lets the strip stretch to full width when its tabs are narrower
        // than the screen, which even distribution relies on.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        // Redraws at once, so the underline takes the new colour without waiting for a page
        // change.
        tabStrip.colorizer = tabColorizer;
        tabStrip.invalidate();
    }

    /**
     * Kept here rather than added to the pager; PageListener calls it only after the strip has
     * been updated.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Clears tabs left from an earlier call, so each page ends up with exactly one tab.
        tabStrip.removeAllViews();
        viewPager.addOnPageChangeListener(new PageListener());

        PagerAdapter adapter = viewPager.getAdapter();
        int padding = dp(12);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(Color.WHITE);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setPadding(padding, padding, padding, padding);
            // The anonymous listener needs a final copy; each tab keeps the index it was built
            // with, not the loop's last value.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SlidingTabLayout.this.viewPager.setCurrentItem(position);
                }
            });
            // With even distribution each tab gets width 0 and weight 1, so n tabs share the strip
            // equally; otherwise a tab is as wide as its text plus 12dp padding on each side.
            LinearLayout.LayoutParams params = distributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tabStrip.addView(tab, params);
        }
        // Marks the pager's current page now, since no selection event fires for the page already
        // shown.
        tabStrip.select(viewPager.getCurrentItem());
    }

    private int dp(int value) {
        // Truncates toward zero: 3dp at density 1.5 gives 4 pixels, not 4.5.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Scrolls so the selected tab's left edge sits at the row's left, as far as the scroll
            // range allows.
            tabStrip.select(position);
            View tab = tabStrip.getChildAt(position);
            if (tab != null) {
                smoothScrollTo(tab.getLeft(), 0);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * The row of tabs; it draws the line under the selected one.
     */
    private class TabStrip extends LinearLayout {

        private final Paint paint = new Paint();
        private TabColorizer colorizer;
        private int selected;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; without this call the underline would never be
            // drawn.
            setWillNotDraw(false);
        }

        void select(int position) {
            selected = position;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(selected);
            if (tab != null) {
                // Without a colorizer the line is white; it is 3dp tall at the strip's bottom and
                // spans the tab from its left edge to its right edge.
                paint.setColor(colorizer != null ? colorizer.getIndicatorColor(selected) : Color.WHITE);
                canvas.drawRect(tab.getLeft(), getHeight() - dp(3), tab.getRight(), getHeight(), paint);
            }
        }
    }
}
