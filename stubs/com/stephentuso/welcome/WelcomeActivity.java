/*
 * Stand-in for the welcome screen library's WelcomeActivity (com.stephentuso:welcome), which no
 * registry serves. It shows the pages of configuration() in order in a ViewPager over the
 * configured background colour, with a page indicator below, and tells each page fragment that
 * implements WelcomePage.OnChangeListener about the paging.
 */
package com.stephentuso.welcome;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the configured pages in a pager with a dot indicator. Unlike the library's activity, it
 * has no skip, next or done buttons and never finishes itself, so leaving the screen is left to
 * the system back action.
 */
public abstract class WelcomeActivity extends AppCompatActivity {

    private WelcomeConfiguration configuration;
    private ViewPager pager;
    private TextView indicator;
    private int selected;
    private int scrollState;

    protected abstract WelcomeConfiguration configuration();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configuration = configuration();
        pager = new ViewPager(this);
        // A fixed id, so the pager's fragments are found again when the activity is re-created.
        pager.setId(android.R.id.tabcontent);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return configuration.pages.get(position).fragment();
            }

            @Override
            public int getCount() {
                return configuration.pages.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                for (WelcomePage.OnChangeListener listener : listeners()) {
                    listener.onWelcomeScreenPageScrolled(position, offset, offsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                for (WelcomePage.OnChangeListener listener : listeners()) {
                    listener.onWelcomeScreenPageSelected(position, selected);
                }
                selected = position;
                showIndicator();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                for (WelcomePage.OnChangeListener listener : listeners()) {
                    listener.onWelcomeScreenPageScrollStateChanged(state, scrollState);
                }
                scrollState = state;
            }
        });
        indicator = new TextView(this);
        indicator.setGravity(Gravity.CENTER);
        indicator.setPadding(0, 24, 0, 24);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (configuration.backgroundColorRes != 0) {
            root.setBackgroundColor(ContextCompat.getColor(this, configuration.backgroundColorRes));
        }
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(indicator);
        setContentView(root);
        selected = pager.getCurrentItem();
        showIndicator();
    }

    private void showIndicator() {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < configuration.pages.size(); i++) {
            // The indicator is a line of text characters, filled for the selected page, in the
            // default text colour, not the library's drawn indicator view.
            dots.append(i == selected ? " \u25CF" : " \u25CB");
        }
        indicator.setText(dots.toString().trim());
    }

    /** The page fragments that are added and listen for paging. */
    private List<WelcomePage.OnChangeListener> listeners() {
        List<WelcomePage.OnChangeListener> listeners = new ArrayList<>();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WelcomePage.OnChangeListener && fragment.isAdded()) {
                listeners.add((WelcomePage.OnChangeListener) fragment);
            }
        }
        return listeners;
    }
}
