/*
 * Hosts two tabs in a ViewPager, one holding JoinInstitutionTabFragment and one holding
 * InviteRequestsTabFragment, with a linked TabLayout labelled from the adapter's page titles. The
 * toolbar's navigation button closes the screen.
 */
package com.belsavo.iclocker.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.belsavo.iclocker.R;
import com.belsavo.iclocker.events.AnswersLog;
import com.belsavo.iclocker.fragment.InviteRequestsTabFragment;
import com.belsavo.iclocker.fragment.JoinInstitutionTabFragment;

import java.util.ArrayList;
import java.util.List;

public class JoinCompanyActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.join_company_activity);



        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter is set before setupWithViewPager, so the tabs can be built from its page
        // count and titles.
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        Toolbar toolbar = findViewById(R.id.bctoolbar);
        toolbar.setTitle(getString(R.string.join_institution));

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(v -> finish());

        AnswersLog.logPageView("JoinCompany", "View for users to join a company");
    }

    /**
     * Tab order follows the order of the addFragment calls: the join tab comes first and the
     * requests tab second.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        JoinInstitutionTabFragment joinInstitutionTabFragment = new JoinInstitutionTabFragment();
        InviteRequestsTabFragment inviteRequestsTabFragment = new InviteRequestsTabFragment();
        adapter.addFragment(joinInstitutionTabFragment, getString(R.string.join_new));
        adapter.addFragment(inviteRequestsTabFragment, getString(R.string.all_request));
        viewPager.setAdapter(adapter);
    }


    /**
     * Keeps pages and titles in two parallel lists that addFragment fills together, so index n in
     * each belongs to tab n. Pages must be added before the adapter is set on the pager.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();


        public ViewPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance added earlier; FragmentPagerAdapter calls this only when it has
            // no fragment for the position yet.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

}
