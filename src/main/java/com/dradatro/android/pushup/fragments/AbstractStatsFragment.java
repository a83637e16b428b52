/*
 * Base for the statistics screens. onCreateView inflates the subclass layout, gets the shared
 * database helper and resets the summary mode to SUM. It then runs initViews, updateTypefaces and
 * onDataUpdated in that order, so subclasses can rely on every view field being bound before
 * typefaces or data are applied. Here onDataUpdated only redraws the graph through the subclass's
 * updateGraph, so a subclass that overrides it calls super to keep the graph in step with the
 * numbers.
 */
package com.dradatro.android.pushup.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.pushup.database.PushUpDatabaseHelper;
import com.dradatro.android.pushup.layout.GraphView;

public abstract class AbstractStatsFragment extends BaseFragment {
    protected TextView pushUpsText;
    protected GraphView graphView;
    protected TextView dayPushUpsText;
    protected TextView caloriesText;
    protected TextView durationText;
    protected TextView durationDescText;
    protected TextView caloriesDescText;
    protected TextView pushUpsDescText;
    protected TextView pushUpsDayDescText;
    protected SummaryMode summaryMode;
    protected PushUpDatabaseHelper statsCalculator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);

        // The helper instance is requested with the application context rather than the activity
        // itself.
        statsCalculator = PushUpDatabaseHelper.getInstance(getActivity().getApplicationContext());
        summaryMode = SummaryMode.SUM;

        // The order matters: updateTypefaces and onDataUpdated touch the view fields that
        // initViews binds, so calling either one first would hit null fields.
        initViews(rootView);
        updateTypefaces();
        onDataUpdated();

        return rootView;
    }

    protected abstract int getLayoutId();

    protected void initViews(View rootView) {
        pushUpsText = (TextView) rootView.findViewById(R.id.stats_txt_push_ups);
        dayPushUpsText = (TextView) rootView.findViewById(R.id.stats_txt_push_ups_day);
        caloriesText = (TextView) rootView.findViewById(R.id.stats_txt_calories);
        durationText = (TextView) rootView.findViewById(R.id.stats_txt_duration);
        pushUpsDescText = (TextView) rootView.findViewById(R.id.stats_txt_push_ups_desc);
        pushUpsDayDescText = (TextView) rootView.findViewById(R.id.stats_txt_push_ups_day_desc);
        caloriesDescText = (TextView) rootView.findViewById(R.id.stats_txt_calories_desc);
        durationDescText = (TextView) rootView.findViewById(R.id.stats_txt_duration_desc);
        graphView = (GraphView) rootView.findViewById(R.id.stats_graph);

        Resources resources = getActivity().getResources();
        // Index 0 holds the training color and index 1 the record color; both are read from color
        // resources each time the views are bound.
        int[] barColors = new int[2];
        barColors[0] = resources.getColor(R.color.graph_color_training);
        barColors[1] = resources.getColor(R.color.graph_color_record);

        graphView.setColors(barColors);
    }

    public abstract void updateTypefaces();

    @Override
    public void onDataUpdated() {
        updateGraph();
    }

    protected abstract void updateGraph();

    /**
     * The two ways a summary can be computed; onCreateView always starts in SUM.
     */
    public enum SummaryMode {
        RECORD, SUM;
    }
}
