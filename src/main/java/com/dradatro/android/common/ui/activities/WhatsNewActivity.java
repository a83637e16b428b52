/*
 * Loads the what's-new page bundles from the app start configuration and shows them in a
 * ViewPager. Each page fragment is built from a copy of its bundle plus a last-page flag. skip
 * moves the pager to the final index.
 */
package com.dradatro.android.common.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.R;
import com.dradatro.android.common.fragments.WhatsNewPageFragment;

import java.util.List;

/**
 * The what's-new pages of the app's start configuration, one {@link WhatsNewPageFragment} each, to
 * swipe through. Skip jumps to the last page; back closes the screen.
 */
public class WhatsNewActivity extends AppCompatActivity
{
    private ViewPager pager;
    private List<Bundle> pages;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_pager);
        setTitle(R.string.login_whats_new_title);

        pages = ApplicationStatus.getInstance().getProjectConfiguration().getAppStartConfiguration().getWhatsNewViewModels();
        pager = (ViewPager) findViewById(R.id.login_pager);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager())
        {
            @Override
            public Fragment getItem(int position)
            {
                // Copied so that the flag is not written into the configuration's bundle, which
                // the adapter reads again whenever pages are recreated.
                Bundle args = new Bundle(pages.get(position));
                // True only at index size - 1, e.g. the third of three pages.
                args.putBoolean(WhatsNewPageFragment.isLastPageArg, position == pages.size() - 1);
                WhatsNewPageFragment page = new WhatsNewPageFragment();
                page.setArguments(args);
                return page;
            }

            @Override
            public int getCount()
            {
                return pages.size();
            }
        });
    }

    public void skip()
    {
        pager.setCurrentItem(pages.size() - 1);
    }
}
