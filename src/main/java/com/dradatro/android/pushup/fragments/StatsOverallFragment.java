/*
 * Statistics screen showing one filter at a time: the active level (the default), all time, a
 * month or a year. The mode starts as MONTH for pro configurations and LEVEL otherwise, survives
 * state saving under the key "list", and can be changed through setMode. Each onDataUpdated fills
 * the totals from the database helper for the current mode, passes them to the shared
 * HistoryViewModel and then redraws the graph through updateGraph. monthCalendar and yearCalendar
 * track the viewed month and year independently, and the previous and next buttons move only the
 * one that matches the mode.
 */
package com.dradatro.android.pushup.fragments;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.util.logging.AppLog;
import com.dradatro.android.pushup.FitnessAppConfiguration;
import com.dradatro.android.pushup.activities.MainActivity;
import com.dradatro.android.pushup.database.PushUpDatabaseHelper;
import com.dradatro.android.pushup.helpers.DateFormatUtils;
import com.dradatro.android.pushup.helpers.PushUpUtils;
import com.dradatro.android.pushup.layout.GraphView;
import com.dradatro.android.pushup.model.SessionSummary;
import com.dradatro.android.pushup.viewmodel.HistoryViewModel;
import com.dradatro.android.pushup.viewmodel.PushUpViewModel;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class StatsOverallFragment extends AbstractStatsFragment {
    /**
     * The filter picks the totals and the graph; any value other than OVERALL, MONTH and YEAR is
     * treated as the level view.
     */
    private MainActivity.StatsFilter mode;
    private TimeFrameClickListener listener;
    /**
     * The viewed month; shiftMonth moves it only when its shift flag is true. Both calendars reset
     * to today on each view creation.
     */
    private GregorianCalendar monthCalendar;
    private GregorianCalendar yearCalendar;
    private View rootView;
    private TextView filterText;
    private ImageButton prevButton;
    private ImageButton nextButton;
    private TextView captionText;

    public static StatsOverallFragment newInstance() {
        return new StatsOverallFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //time for the month = today
        monthCalendar = new GregorianCalendar(Locale.getDefault());
        monthCalendar.setTime(new Date());
        //time for the year = today
        yearCalendar = new GregorianCalendar(Locale.getDefault());
        yearCalendar.setTime(new Date());

        if (ApplicationStatus.getInstance().getProjectConfiguration().isPro()) {
            this.mode = MainActivity.StatsFilter.MONTH;
        } else {
            this.mode = MainActivity.StatsFilter.LEVEL;
        }

        // The super call already runs onDataUpdated, which reads mode and both calendars, so they
        // must be set above this line.
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        this.startTracking(rootView, ((FitnessAppConfiguration) ApplicationStatus.getInstance().getProjectConfiguration()).getAdIdStatisticsBanner());

        // Listeners are attached after the super call because the buttons are bound in initViews
        // during it.
        listener = new TimeFrameClickListener();
        prevButton.setOnClickListener(listener);
        nextButton.setOnClickListener(listener);

        // The description's own text serves as the format string, so this must run once per
        // inflation; a second call would reformat text that is already formatted.
        formatSecondUnit(rootView, R.id.stats_txt_push_ups_desc);
        formatSecondUnit(rootView, R.id.stats_txt_push_ups_day_desc);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The restored mode takes effect on the next onDataUpdated, which BaseFragment.onResume
        // triggers.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("list")) {
                this.mode = (MainActivity.StatsFilter) savedInstanceState.getSerializable("list");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putSerializable("list", mode);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_stats_overall;
    }

    @Override
    protected void initViews(View rootView) {
        // The shared statistic views are bound first, then the extra controls of this layout.
        super.initViews(rootView);
        prevButton = (ImageButton) rootView.findViewById(R.id.stats_img_graph_time_frame_before);
        nextButton = (ImageButton) rootView.findViewById(R.id.stats_img_graph_time_frame_after);
        this.filterText = (TextView) rootView.findViewById(R.id.stats_txt_filter);
        captionText = (TextView) rootView.findViewById(R.id.fragment_stats_overall_graph_caption);
    }

    @Override
    public void updateTypefaces() {
        if (getActivity() != null) {
            Typeface appTypeface = PushUpUtils.getAppTypeface(getActivity().getApplicationContext());
            filterText.setTypeface(appTypeface);
            pushUpsText.setTypeface(appTypeface);
            dayPushUpsText.setTypeface(appTypeface);
            caloriesText.setTypeface(appTypeface);
            durationText.setTypeface(appTypeface);
            pushUpsDayDescText.setTypeface(appTypeface);
            pushUpsDescText.setTypeface(appTypeface);
            caloriesDescText.setTypeface(appTypeface);
            durationDescText.setTypeface(appTypeface);

            // This label shows the month whatever the mode; onDataUpdated, which runs right after,
            // overwrites it for the actual mode.
            filterText.setText(getString(R.string.month).toUpperCase());
        }
    }


    @Override
    public void onDataUpdated() {
        SessionSummary stats;

        if (getActivity() == null) {
            AppLog.error("dradatroFitnessApps", "overallStatsFragment::updateUI, BULLSHIT -> getActivity is null!!!!!!!!!");
        } else {
            // The helper is fetched here too in case onCreateView has not set it yet.
            if (statsCalculator == null) {
                statsCalculator = PushUpDatabaseHelper.getInstance(getActivity().getApplicationContext());
            }

            int activeStageId = statsCalculator.getActiveStageId();
            HistoryViewModel historyViewModel = PushUpViewModel.getInstance().getHistoryViewModel();
            // The shared history model is cleared first so that values left from the previous
            // mode, such as a month or a year, do not carry over.
            historyViewModel.reset();

            // This placeholder is replaced in every branch of the switch below.
            stats = new SessionSummary();

            // Each case ends with break, so placing default before MONTH and YEAR does not change
            // which case runs.
            switch (this.mode) {
                case OVERALL:
                    filterText.setText(getString(R.string.overall).toUpperCase());
                    stats = statsCalculator.getTotalStatistics();

                    setPrevVisible(false);
                    setNextVisible(false);

                    break;
                default:
                    filterText.setText(getString(R.string.level).toUpperCase());
                    stats = statsCalculator.getStageStatistics(activeStageId);

                    setPrevVisible(false);
                    setNextVisible(false);

                    break;
                case MONTH:
                    filterText.setText(getString(R.string.month).toUpperCase());
                    // With CURRENT and shift false this returns a copy of the viewed month without
                    // moving it; the local name shadows the field.
                    Calendar monthCalendar = this.shiftMonth(TimeFrame.CURRENT, false);

                    //determine if after button should be visible or not
                    Calendar.getInstance();

                    int monthYear = Calendar.getInstance().get(Calendar.YEAR);
                    int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
                    // This is true when the viewed month is earlier than the current one. Months
                    // are zero-based: viewed month 3 in the current year with current month 5
                    // gives true, the same month gives false, and any earlier year gives true.
                    boolean nextBtnEnabled = ((monthCalendar.get(Calendar.YEAR) == monthYear && monthCalendar.get(Calendar.MONTH) < currentMonth) || monthCalendar.get(Calendar.YEAR) < monthYear);
                    stats = statsCalculator.getMonthStatistics(monthCalendar);

                    setPrevVisible(statsCalculator.hasSessionsBeforeMonth(monthCalendar));
                    // Next stays reachable toward today even for months with no sessions, and also
                    // for later sessions.
                    setNextVisible((nextBtnEnabled || statsCalculator.hasSessionsAfterMonth(monthCalendar)));

                    // Calendar months start at 0, so January becomes 1 here.
                    historyViewModel.setMonth(monthCalendar.get(Calendar.MONTH) + 1);
                    break;
                case YEAR:
                    filterText.setText(getString(R.string.year).toUpperCase());
                    int thisYear = Calendar.getInstance().get(Calendar.YEAR);
                    Calendar yearCalendar = this.shiftYear(TimeFrame.CURRENT, false);
                    stats = statsCalculator.getYearStatistics(yearCalendar);

                    setPrevVisible(statsCalculator.hasSessionsBeforeYear(yearCalendar));
                    // Next is shown for any past year, or when sessions exist after the viewed
                    // year.
                    setNextVisible((yearCalendar.get(Calendar.YEAR) < thisYear) || statsCalculator.hasSessionsAfterYear(yearCalendar));
                    historyViewModel.setYear(yearCalendar.get(Calendar.YEAR));

                    break;
            }

            int calories = PushUpUtils.computeCalories(stats.pushupCount);
            // This is integer division, so 47 push-ups over 5 sets gives 9, and zero sets gives 0
            // instead of dividing by zero.
            int pushupsPerSet = stats.setCount > 0 ? stats.pushupCount / stats.setCount : 0;
            String duration = DateFormatUtils.formatDuration(stats.time);

            pushUpsText.setText(String.valueOf(stats.pushupCount));
            dayPushUpsText.setText(String.valueOf(pushupsPerSet));
            caloriesText.setText(String.valueOf(calories));
            durationText.setText(duration);

            // The history model receives the same filter, totals, record and level that this
            // screen shows; initialized is set only after all of them.
            historyViewModel.setFilter(this.mode);
            historyViewModel.setRecord(statsCalculator.getBestPushupsWithGamification(getActivity()));
            historyViewModel.setStageId(activeStageId);
            historyViewModel.setStats(stats);
            historyViewModel.setInitialized(true);
            // The graph is redrawn last, so updateGraph's GONE settings win over the INVISIBLE set
            // above for the level and all-time views.
            super.onDataUpdated();
        }
    }

    public void setMode(MainActivity.StatsFilter mode) {
        this.mode = mode;
        this.onDataUpdated();
    }

    private Calendar shiftMonth(TimeFrame shiftDirection, boolean shift) {
        int oldMonth = monthCalendar.get(Calendar.MONTH);
        int oldYear = monthCalendar.get(Calendar.YEAR);

        // CURRENT leaves the calendar where it is. December and January are handled explicitly, so
        // month 0 with PREVIOUS becomes month 11 of the year before.
        if (shiftDirection != TimeFrame.CURRENT) {
            //current month is january and we want to get previous
            if (oldMonth == 0 && shiftDirection == TimeFrame.PREVIOUS) {
                monthCalendar.set(Calendar.MONTH, 11);
                monthCalendar.add(Calendar.YEAR, -1);
            } else //current month is december and we want to get next
                if (oldMonth == 11 && shiftDirection == TimeFrame.NEXT) {
                    monthCalendar.set(Calendar.MONTH, 0);
                    monthCalendar.add(Calendar.YEAR, 1);
                } else if (shiftDirection == TimeFrame.PREVIOUS) {
                    monthCalendar.add(Calendar.MONTH, -1);
                } else if (shiftDirection == TimeFrame.NEXT) {
                    monthCalendar.add(Calendar.MONTH, 1);
                }
        }

        // The caller gets a copy, so changing the returned calendar never moves the viewed month.
        Calendar calendarClone = (Calendar) monthCalendar.clone();

        // With shift false the old month and year are put back, so the caller sees the
        // neighbouring month without navigating to it.
        if (!shift) {
            monthCalendar.set(Calendar.MONTH, oldMonth);
            monthCalendar.set(Calendar.YEAR, oldYear);
        }

        return calendarClone;
    }

    /**
     * This works like shiftMonth but only on the year field of yearCalendar.
     */
    private Calendar shiftYear(TimeFrame shiftDirection, boolean shift) {
        int oldYear = yearCalendar.get(Calendar.YEAR);

        if (shiftDirection != TimeFrame.CURRENT) {
            if (shiftDirection == TimeFrame.PREVIOUS) {
                yearCalendar.add(Calendar.YEAR, -1);
            } else if (shiftDirection == TimeFrame.NEXT) {
                yearCalendar.add(Calendar.YEAR, 1);
            }
        }

        Calendar calendarClone = (Calendar) yearCalendar.clone();

        if (!shift) {
            yearCalendar.set(Calendar.YEAR, oldYear);
        }

        return calendarClone;
    }

    /**
     * The chart data and the y maximum come from the helper for each mode. The x range is the
     * length of the first series row, so the data needs at least one row.
     */
    @Override
    protected void updateGraph() {
        int activeStage;

        Calendar calendar;
        float[][] pushupSeriesData;
        switch (mode) {
            default:
                captionText.setText("");
                captionText.setVisibility(View.GONE);

                // Navigation is hidden entirely for the level and all-time views, unlike the
                // INVISIBLE used by setPrevVisible and setNextVisible.
                prevButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);

                activeStage = statsCalculator.getActiveStageId();

                pushupSeriesData = statsCalculator.getStageChartData(activeStage);

                graphView.setXMax(pushupSeriesData[0].length);
                graphView.setSeriesStyle(0, Paint.Style.FILL_AND_STROKE);
                graphView.setSeriesData(0, pushupSeriesData, 0, statsCalculator.getMaxTrainingPushups(activeStage), GraphView.CombineMode.ADD);
                graphView.setNumberSegmentsX(1);

                break;
            // The all-time view draws the same monthly data as YEAR for the year in yearCalendar,
            // but without a caption.
            case OVERALL:
                captionText.setText("");
                captionText.setVisibility(View.GONE);

                prevButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);

                calendar = shiftYear(TimeFrame.CURRENT, false);
                pushupSeriesData = statsCalculator.getYearChartData(calendar);

                graphView.setXMax(pushupSeriesData[0].length);
                graphView.setSeriesStyle(0, Paint.Style.FILL_AND_STROKE);
                graphView.setSeriesData(0, pushupSeriesData, 0, statsCalculator.getMaxPushupsPerMonth(), GraphView.CombineMode.ADD);
                graphView.setNumberSegmentsX(1);

                break;
            case MONTH:
                captionText.setText(DateFormatUtils.formatMonthYear(shiftMonth(TimeFrame.CURRENT, false).getTime()));
                captionText.setVisibility(View.VISIBLE);

                calendar = shiftMonth(TimeFrame.CURRENT, false);
                pushupSeriesData = statsCalculator.getMonthChartData(calendar);

                graphView.setXMax(pushupSeriesData[0].length);
                graphView.setSeriesStyle(0, Paint.Style.FILL_AND_STROKE);
                graphView.setSeriesData(0, pushupSeriesData, 0, statsCalculator.getMaxPushupsPerDay(), GraphView.CombineMode.ADD);
                // Only the month view splits the x axis into 6 segments; the other views use 1.
                graphView.setNumberSegmentsX(6);

                break;
            case YEAR:
                captionText.setText(DateFormatUtils.formatYear(shiftYear(TimeFrame.CURRENT, false).getTime()));
                captionText.setVisibility(View.VISIBLE);

                calendar = shiftYear(TimeFrame.CURRENT, false);
                pushupSeriesData = statsCalculator.getYearChartData(calendar);

                graphView.setXMax(pushupSeriesData[0].length);
                graphView.setSeriesStyle(0, Paint.Style.FILL_AND_STROKE);
                graphView.setSeriesData(0, pushupSeriesData, 0, statsCalculator.getMaxPushupsPerMonth(), GraphView.CombineMode.ADD);
                graphView.setNumberSegmentsX(1);

                break;
        }
    }

    /**
     * INVISIBLE keeps the button's space in the layout, so the caption does not shift when
     * navigation is unavailable.
     */
    private void setPrevVisible(boolean visible) {
        this.prevButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void setNextVisible(boolean visible) {
        this.nextButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The view moves one step in the direction of the tapped button, and any button other than
     * prevButton counts as next.
     */
    private class TimeFrameClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // In the level and all-time views no calendar moves, but the screen still refreshes.
            switch (mode) {
                case MONTH:
                    if (v == prevButton) {
                        shiftMonth(TimeFrame.PREVIOUS, true);
                    } else
                        shiftMonth(TimeFrame.NEXT, true);
                    break;
                case YEAR:
                    if (v == prevButton) {
                        shiftYear(TimeFrame.PREVIOUS, true);
                    } else
                        shiftYear(TimeFrame.NEXT, true);
                    break;
            }
            onDataUpdated();
        }
    }

    /**
     * CURRENT means no shift: the shift methods then only return a copy of the viewed period.
     */
    private enum TimeFrame {
        PREVIOUS, CURRENT, NEXT
    }
}
