/*
 * Shows two leaderboard rankings, overall totals and personal records, fetched from a web service
 * for the logged-in user. A landing-page request fills two adapters, and each adapter's data-set
 * observer rebuilds its box by inserting the adapter's row views into an inflated container. A
 * connectivity broadcast receiver and observers on the user's id and email re-run refreshViews and
 * the request, while isLoading keeps requests from overlapping. The receiver is registered in
 * onAttach and removed in onDetach; the user observers are subscribed in onActivityCreated and
 * removed in onDestroyView. Subclasses supply only the string resources used in the two titles.
 */
package com.dradatro.android.gamification.leaderboard2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import at.dradatro.server.comm.resources.data.statistics.LeaderboardLandingPageStatisticsRequest;
import at.dradatro.server.comm.resources.data.statistics.LeaderboardLandingPageStatisticsResponse;
import at.dradatro.server.comm.resources.data.statistics.LeaderboardStatisticsData;
import at.dradatro.server.comm.resources.data.statistics.LeaderboardStatisticsResponse;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.ui.layout.IcsLinearLayout;
import com.dradatro.android.common.util.CommonUtils;
import com.dradatro.android.common.util.tracking.TrackingReporterProvider;
import com.dradatro.android.common.util.net.WebserviceRequests;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.gamification.R;
import com.dradatro.android.gamification.activities.LeaderboardActivity;
import com.dradatro.android.gamification.util.Callback;
import com.dradatro.android.gamification.leaderboard.LeaderboardAdapter;
import com.dradatro.android.gamification.leaderboard.Period;
import com.dradatro.android.webservice.Converter;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.WebServiceCallback;

import gueei.binding.IObservable;
import gueei.binding.Observer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

public abstract class LeaderboardOverviewFragment extends Fragment
{
	/**
	 * View references assigned in onCreateView; the adapter observers and showErrorMessage write
	 * into overallBox and recordBox.
	 */
	View rootView;
	TextView overallTitle;
	TextView recordTitle;
	ViewGroup overallBox;
	ViewGroup recordBox;
	View loginContainer;
	View loginButton;
	View rankingsContainer;
	View noNetworkView;

	private LeaderboardAdapter overallAdapter;
	private LeaderboardAdapter recordAdapter;
	private LayoutInflater layoutInflater;

	/**
	 * Set only when the host activity implements Callback; when it stays null, a login click only
	 * logs an error.
	 */
	private Callback loginCallback;
	/**
	 * Set true when a request starts and cleared either straight away in performRequest when no
	 * user is logged in, or by a runnable posted to rootView once the web service answers.
	 */
	private boolean isLoading = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		layoutInflater = LayoutInflater.from(getActivity());
		overallAdapter = new LeaderboardAdapter(getActivity(), R.layout.list_item_leaderboard_ranking, new ArrayList<LeaderboardStatisticsData>(), null);
		recordAdapter = new LeaderboardAdapter(getActivity(), R.layout.list_item_leaderboard_ranking, new ArrayList<LeaderboardStatisticsData>(), null);

		// With automatic notification off, clear and add do not each fire onChanged; only the
		// explicit notifyDataSetChanged in fillAdapter triggers one rebuild of the box.
		overallAdapter.setNotifyOnChange(false);
		recordAdapter.setNotifyOnChange(false);

		// Each notification rebuilds the overall box from the adapter's current rows.
		overallAdapter.registerDataSetObserver(new DataSetObserver()
		{
			@Override
			public void onChanged()
			{
				super.onChanged();
				fillRankings(overallBox, overallAdapter);
			}
		});
		recordAdapter.registerDataSetObserver(new DataSetObserver()
		{
			@Override
			public void onChanged()
			{
				super.onChanged();
				fillRankings(recordBox, recordAdapter);
			}
		});
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		if (activity instanceof Callback)
		{
			loginCallback = (Callback) activity;
		}

		// Every connectivity change reaches connectivityReceiver; this registration must be paired
		// with the unregister in onDetach.
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		activity.registerReceiver(connectivityReceiver, intentFilter);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		Activity activity = getActivity();
		if (activity != null)
		{
			activity.unregisterReceiver(connectivityReceiver);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated without a parent, so the root gets explicit match-parent layout params on the
		// next line.
		rootView = inflater.inflate(R.layout.fragment_leaderboardoverview, null);
		rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		overallTitle = (TextView) rootView.findViewById(R.id.fragment_leaderboard_txt_title_overall);
		recordTitle = (TextView) rootView.findViewById(R.id.fragment_leaderboard_txt_title_record);
		// Each title is a format string filled with the subclass's title resource.
		overallTitle.setText(getString(R.string.overall_pushups, getString(getOverallTitleResId())));
		recordTitle.setText(getString(R.string.pushup_record, getString(getRecordTitleResId())));
		overallBox = (ViewGroup) rootView.findViewById(R.id.fragment_leaderboard_overview_box_overall);
		overallBox.setOnClickListener(boxClickListener);
		recordBox = (ViewGroup) rootView.findViewById(R.id.fragment_leaderboard_overview_box_record);
		recordBox.setOnClickListener(boxClickListener);
		rankingsContainer = rootView.findViewById(R.id.fragment_leaderboard_overview_rankings);
		noNetworkView = rootView.findViewById(R.id.fragment_leaderboard_overview_no_network);
		loginContainer = rootView.findViewById(R.id.fragment_leaderboard_overview_login);
		loginButton = rootView.findViewById(R.id.fragment_leadeboard_overview_btn_login);
		loginButton.setOnClickListener(loginClickListener);
		Typeface typeface = ApplicationStatus.getInstance().getProjectConfiguration().getAppTypeface();
		if (typeface != null)
		{
			overallTitle.setTypeface(typeface);
			recordTitle.setTypeface(typeface);
		}

		// Visibility is set before the request; the request itself is dropped inside
		// performRequest when no user is logged in.
		refreshViews();
		requestLeaderboard();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Changes to the user's id or email notify userObserver, which refreshes the views and
		// reloads the leaderboard.
		User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
		user.id.subscribe(userObserver);
		user.email.subscribe(userObserver);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
		user.id.unsubscribe(userObserver);
		user.email.unsubscribe(userObserver);
	}

	public abstract int getOverallTitleResId();

	public abstract int getRecordTitleResId();

	/**
	 * Clears the container, inflates view_leaderboard_more into it and inserts one fixed-height
	 * row per adapter position before the layout's last child, so that last child stays at the
	 * end; with two entries, the first goes in at index 0 and the second at index 1.
	 */
	private void fillRankings(ViewGroup container, ListAdapter adapter)
	{
		container.removeAllViews();
		View leaderboardMoreView = layoutInflater.inflate(R.layout.view_leaderboard_more, container);
		IcsLinearLayout listLayout = (IcsLinearLayout) leaderboardMoreView.findViewById(R.id.fragment_leaderboard_ll_overall);
		// Converts 36dp to pixels and rounds to nearest: at density 1.5 this gives 54 + 0.5 =
		// 54.5, truncated to 54.
		int heightInPixels = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getResources().getDisplayMetrics()) + 0.5f);
		for (int i = 0; i < adapter.getCount(); i++)
		{
			// No convertView or parent is passed, so the adapter builds a fresh view for every
			// row.
			View item = adapter.getView(i, null, null);
			item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightInPixels));
			listLayout.addView(item, listLayout.getChildCount() - 1);
		}

		// Pro configurations hide the go-pro element inside the inflated layout.
		if (ApplicationStatus.getInstance().getProjectConfiguration().isPro())
		{
			View proView = listLayout.findViewById(R.id.fragment_leaderboard_go_pro_overall);
			proView.setVisibility(View.GONE);
		}
	}

	private void requestLeaderboard()
	{
		// Further triggers from connectivity or user changes are ignored while a request is
		// pending.
		if (!isLoading)
		{
			isLoading = true;

			Converter<LeaderboardLandingPageStatisticsRequest, LeaderboardLandingPageStatisticsResponse> request = WebserviceRequests.leaderboardLandingPage(
					ViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get().intValue(),
					ApplicationStatus.getInstance().getProjectConfiguration().getLeaderBoardApplicationName());
			performRequest(request);
		}
	}

	private void performRequest(Converter<LeaderboardLandingPageStatisticsRequest, LeaderboardLandingPageStatisticsResponse> request)
	{
		// Without a logged-in user no call is made, so the flag is cleared here or it would block
		// every later request.
		if (!ViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn())
		{
			isLoading = false;
		}
		else
		{
			Webservice.getLeaderboardLandingPage(
					request,
					ApplicationStatus.getInstance().getProjectConfiguration().getLeaderBoardApplicationName(),
					new WebServiceCallback()
					{
						@Override
						public void onSuccess(int id, Object result)
						{
							// The instanceof check also rejects null; repetitions feed the overall
							// box and max repetitions feed the record box.
							if (result != null && result instanceof LeaderboardLandingPageStatisticsResponse)
							{
								fillAdapter(((LeaderboardLandingPageStatisticsResponse) result).getRepetitions(), overallAdapter);
								fillAdapter(((LeaderboardLandingPageStatisticsResponse) result).getMaxRepetitions(), recordAdapter);
							}
							else
							{
								showErrorMessage(R.string.failed_to_load_leaderboard);
							}
							// The flag is reset through the view's message queue rather than
							// directly inside the callback.
							rootView.post(new Runnable()
							{
								@Override
								public void run()
								{
									isLoading = false;
								}
							});
						}

						@Override
						public void onError(int id, Exception ex, String error)
						{
							Log.d("LeaderboardOverviewFragment", "Failed to retrieve leaderboard data:" + error, ex);
							showErrorMessage(R.string.failed_to_load_leaderboard);
							rootView.post(new Runnable()
							{
								@Override
								public void run()
								{
									isLoading = false;
								}
							});
						}
					});
		}
	}

	/**
	 * Replaces the contents of both boxes with a centered error text; nothing happens when the
	 * activity is gone or finishing.
	 */
	private void showErrorMessage(final int message)
	{
		Activity activity = getActivity();
		if (activity != null && !activity.isFinishing())
		{
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					overallBox.removeAllViews();
					recordBox.removeAllViews();

					TextView overallErrorTextView = new TextView(getActivity());
					overallErrorTextView.setText(message);
					overallErrorTextView.setGravity(Gravity.CENTER);
					overallBox.addView(overallErrorTextView);

					TextView recordErrorTextView = new TextView(getActivity());
					recordErrorTextView.setText(message);
					recordErrorTextView.setGravity(Gravity.CENTER);
					recordBox.addView(recordErrorTextView);
				}
			});
		}
	}

	/**
	 * Returns without changes when the activity is gone or finishing, or when the entry list or
	 * adapter is null; otherwise it swaps the adapter contents on the UI thread.
	 */
	private void fillAdapter(LeaderboardStatisticsResponse response, final LeaderboardAdapter adapter)
	{
		Activity activity = getActivity();
		if (activity == null || activity.isFinishing())
		{
			return;
		}

		final List<LeaderboardStatisticsData> entries = response.getEntries();
		if (entries == null)
		{
			return;
		}
		if (adapter == null)
		{
			return;
		}

		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Highlighting of changed rows is turned off before the full replacement.
				adapter.setHighlightChanges(false);
				adapter.clear();
				// ArrayAdapter.addAll exists only from API 11 (Honeycomb), so older devices add
				// the entries one at a time.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
				{
					adapter.addAll(entries);
				}
				else
				{
					for (LeaderboardStatisticsData entry : entries)
					{
						adapter.add(entry);
					}
				}
				// This single notification fires the registered observer, which rebuilds the
				// matching box through fillRankings.
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * For pro configurations, opens LeaderboardActivity with type 0 for the overall box and type 1
	 * for any other view, together with a list of periods; otherwise it opens the pro app's market
	 * URL.
	 */
	private View.OnClickListener boxClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (ApplicationStatus.getInstance().getProjectConfiguration().isPro())
			{

				Intent i = new Intent(LeaderboardOverviewFragment.this.getActivity(), LeaderboardActivity.class);
				if (v.getId() == R.id.fragment_leaderboard_overview_box_overall)
				{
					i.putExtra("type", 0);
					TrackingReporterProvider.getTrackingReporter().reportScreenView(getActivity(), "leaderboard_total");
				}
				else
				{
					i.putExtra("type", 1);
					TrackingReporterProvider.getTrackingReporter().reportScreenView(getActivity(), "leaderboard_record");
				}
				Calendar calendar = Calendar.getInstance();
				List<Period> periods = new ArrayList<Period>();

				// The four periods are added in the order week, month, year, overall, and all of
				// them share the same Calendar instance.
				periods.add(new Period(getString(R.string.leaderboard_week), calendar, 2));
				periods.add(new Period(getString(R.string.leaderboard_month), calendar, 3));
				periods.add(new Period(getString(R.string.leaderboard_year), calendar, 4));
				periods.add(new Period(getString(R.string.leaderboard_overall), calendar, 5));

				// The cast to ArrayList selects the Serializable overload of putExtra, because
				// List itself is not Serializable.
				i.putExtra("items", (ArrayList<Period>) periods);
				startActivity(i);
			}
			else
			{
				CommonUtils.openUrl(getActivity(), (ApplicationStatus.getInstance().getProjectConfiguration().getProAppMarketUrl()));
			}
		}
	};

	private View.OnClickListener loginClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// Login is handled by the host activity through the callback.
			if (loginCallback == null)
			{
				Log.e(getClass().getSimpleName(), "No callback for login provided");
			}
			else
			{
				loginCallback.onFinished();
			}
		}
	};

	/**
	 * Switches between three states: not logged in shows the login container; logged in without
	 * network shows the no-network view and leaves the other views as they are; logged in with
	 * network shows the rankings and passes the user id to both adapters.
	 */
	private void refreshViews()
	{
		User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
		if (user.isUserLoggedIn())
		{
			if (!CommonUtils.isNetworkAvailable(getActivity()))
			{
				noNetworkView.setVisibility(View.VISIBLE);
			}
			else
			{
				loginContainer.setVisibility(View.GONE);
				noNetworkView.setVisibility(View.GONE);
				rankingsContainer.setVisibility(View.VISIBLE);
				// Both adapters are created together in onCreate, so checking only the overall
				// adapter covers both.
				if (overallAdapter != null)
				{
					overallAdapter.setCurrentUserId(user.id.get());
					recordAdapter.setCurrentUserId(user.id.get());
				}
			}
		}
		else
		{
			loginContainer.setVisibility(View.VISIBLE);
			noNetworkView.setVisibility(View.GONE);
			rankingsContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Acts only when the activity is still usable and a network is available; it refreshes the
	 * views and requests the leaderboard only for a logged-in user.
	 */
	BroadcastReceiver connectivityReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Activity activity = getActivity();
			if (activity != null && !activity.isFinishing())
			{
				if (CommonUtils.isNetworkAvailable(activity))
				{
					refreshViews();
					if (ViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn())
					{
						requestLeaderboard();
					}
				}
			}
		}
	};

	/**
	 * The refresh and the request are posted to the UI thread because they touch views.
	 */
	Observer userObserver = new Observer()
	{
		@Override
		public void onPropertyChanged(IObservable<?> observable, Collection<Object> initiators)
		{
			Activity activity = getActivity();
			if (activity != null && !activity.isFinishing())
			{
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						refreshViews();
						if (ViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn())
						{
							requestLeaderboard();
						}
					}
				});
			}
		}
	};
}
