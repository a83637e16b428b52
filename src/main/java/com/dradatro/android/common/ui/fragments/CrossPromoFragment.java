/*
 * Shows a grid of promoted apps gathered by InstalledAppsFinder and opens a store link when one is
 * tapped. The app list is collected once in onCreate; onCreateView, the adapter and the click
 * handler all read that same list by position. An "origin" string from the arguments, or
 * "settings" by default, is attached to every tracking event and store link so reports can tell
 * which screen led here. The options menu adds a developer-page entry that stays visible only for
 * the GOOGLE market.
 */
package com.dradatro.android.common.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.dradatro.android.common.AppResources.IdIds;
import com.dradatro.android.common.AppResources.LayoutIds;
import com.dradatro.android.common.AppResources.MenuIds;
import com.dradatro.android.common.AppResources.StringIds;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.fragments.base.BaseFragment;
import com.dradatro.android.common.ui.activities.base.TitledActivity;
import com.dradatro.android.common.ui.layout.CardGridItemView;
import com.dradatro.android.common.util.AppLinkUtil;
import com.dradatro.android.common.util.InstalledAppsFinder;
import com.dradatro.android.common.util.CommonUtils;
import com.dradatro.android.common.util.flags.SessionFlagUtils;
import com.dradatro.android.common.util.tracking.TrackingReporterProvider;

import java.util.List;

public class CrossPromoFragment extends BaseFragment
{
    protected GridView appGrid;
    protected TextView congratulationsText;
    /**
     * Filled in onCreate and never replaced; the grid positions index straight into it.
     */
    private List<InstalledAppsFinder.AppEntry> promoApps;
    private View rootView;
    /**
     * used to simplify tracking and mark every trackworthy part of activities using a common name
     */
    private String origin;

    /**
     * Overwritten on every grid click before it is used to build a link.
     */
    private String trackingSource = "cross_promo";


    /**
     * Creates a new instance of this fragment with the default origin name
     */
    public static CrossPromoFragment newInstance()
    {
        final CrossPromoFragment crossPromoFragment = new CrossPromoFragment();
        Bundle args = new Bundle();
        // Read back in onCreate; instances created without arguments fall back to "settings" as
        // their origin.
        args.putString("origin", "cross_promo_page");
        crossPromoFragment.setArguments(args);
        return crossPromoFragment;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Only titled hosts get the title set; other activities keep their own.
        if (activity instanceof TitledActivity)
        {
            activity.setTitle(StringIds.drawer_dradatro_apps);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
        {
            origin = getArguments().getString("origin");
        }

        // if no origin was set in the bundle, set it to "settings"
        if (origin == null)
        {
            origin = "settings";
        }

        setHasOptionsMenu(true);

        // The flag is set only when the launching intent explicitly carries the extra as true.
        if (getActivity().getIntent().hasExtra("extraAfterSession") &&
                getActivity().getIntent().getBooleanExtra("extraAfterSession", false))
        {
            SessionFlagUtils.setFlag(17196646403L, getActivity());
        }

        // Must run before onCreateView, which dereferences the list for the congratulations text.
        promoApps = InstalledAppsFinder.collectApps(getActivity());

        // Sends one screen view, one general show event, and then one show event per collected
        // app, named by app name and edition.
        if (shouldTrackPromo())
        {
            TrackingReporterProvider.getTrackingReporter().reportScreenView(getActivity(), "cross_promo");
            TrackingReporterProvider.getTrackingReporter()
                    .reportEvent(getActivity(), "cross_promo",
                            "show", origin, null);

            for (InstalledAppsFinder.AppEntry app : promoApps)
            {
                TrackingReporterProvider.getTrackingReporter()
                        .reportEvent(getActivity(), "cross_promo",
                                "show." + app.getName() + "." + app
                                        .getEdition(), origin, null);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(MenuIds.fragment_cross_promo, menu);

        // Any market name other than GOOGLE (case-insensitive) hides the developer-page entry.
        if (!"GOOGLE".equalsIgnoreCase(ApplicationStatus
                .getInstance().getMarketName()))
        {

            MenuItem playStoreMenuItem = menu.findItem(IdIds.action_play_store);

            if (menu != null)
            {
                playStoreMenuItem.setVisible(false);
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;

        // Only the developer-page item is handled here; every other item goes to the superclass.
        if (item.getItemId() == IdIds.action_play_store)
        {
            AppLinkUtil.openDeveloperPage(getActivity());
            result = true;
        }
        else
        {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        this.rootView = inflater.inflate(LayoutIds.fragment_cross_promo_bolt, container, false);
        appGrid = (GridView) this.rootView.findViewById(IdIds.fragment_cross_promo_gridview);
        congratulationsText = (TextView) this.rootView.findViewById(IdIds.fragment_cross_promo_congratulations);
        // No apps left means everything is installed; one to four left gives the "nearly all"
        // message; with five or more the text keeps its layout default.
        if (promoApps.isEmpty())
        {
            congratulationsText.setText(StringIds.downloaded_all_apps);
            congratulationsText.setVisibility(View.VISIBLE);
        }
        else if (promoApps.size() < 5)
        {
            congratulationsText.setText(StringIds.downloaded_nearly_all_apps);
            congratulationsText.setVisibility(View.VISIBLE);
        }
        setupGrid();
        return this.rootView;
    }

    private void setupGrid()
    {
        appGrid.setAdapter(new PromoAdapter());
        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
            {
                // Positions are safe because getCount caps the grid at the list size.
                InstalledAppsFinder.AppEntry app = promoApps.get(position);

                // Tapping the app named by the project's target branch is tracked as an upgrade
                // source instead of a plain cross promotion.
                if (ApplicationStatus.getInstance().getProjectConfiguration().getTargetAppBranch().equals(
                        app.getName())
                        )
                {
                    trackingSource = "gopro";
                }
                else
                {
                    trackingSource = "cross_promo";
                }

                // The link carries both the tracking source just chosen and the fragment's origin.
                String link =
                        AppLinkUtil.generateProAppStoreLink(getActivity(), trackingSource, origin, app
                                .getName(), app.getEdition());

                TrackingReporterProvider.getTrackingReporter()
                        .reportEvent(getActivity(), "cross_promo",
                                "click." + app.getName() + "." + app
                                        .getEdition(), origin, null);

                CommonUtils.openUrl(getActivity(), link);
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Forwards resume and pause to the BaseFragment hooks after the framework's own handling.
        onFragmentResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        onFragmentPause();
    }

    /**
     * Subclasses can return false to suppress the show events sent from onCreate; click events are
     * sent regardless.
     */
    protected boolean shouldTrackPromo()
    {
        return true;
    }

    /**
     * Backed directly by promoApps; getItem and getItemId return placeholders, so items are
     * identified by position only.
     */
    public class PromoAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            // Shows at most InstalledAppsFinder.maxApps cards even when more apps were collected.
            return Math.min(promoApps.size(), InstalledAppsFinder.maxApps);
        }

        @Override
        public Object getItem(final int position)
        {
            return null;
        }

        @Override
        public long getItemId(final int position)
        {
            return 0;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent)
        {
            CardGridItemView cardGridItemView;
            // Reuses recycled card views and only rebinds the label and icon resources.
            if (convertView == null)
            {
                cardGridItemView = new CardGridItemView(getActivity());
            }
            else
            {
                cardGridItemView = (CardGridItemView) convertView;
            }
            InstalledAppsFinder.AppEntry entry = promoApps.get(position);
            cardGridItemView.setText(entry.getLabelRes());
            cardGridItemView.setImageRessource(entry.getIconRes());

            return cardGridItemView;
        }
    }
}
