/*
 * Builds a promotional screen for the paid version of the app. It inflates a layout, sets the app
 * typeface on every text view, fills the texts from string resources, the configured app name and
 * the user's highest set value, and wires the button to an app store link. All the work happens in
 * onCreateView, which keeps the looked-up views in fields.
 */
package com.dradatro.android.pushup.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.util.AppLinkUtil;
import com.dradatro.android.common.util.CommonUtils;
import com.dradatro.android.pushup.FitnessAppConfiguration;
import com.dradatro.android.pushup.database.PushUpDatabaseHelper;
import com.dradatro.android.pushup.helpers.PushUpUtils;

import java.util.Locale;

public class GoProFragment extends BaseFragment {

    private TextView headline;

    private TextView title1;
    private TextView subtitle1;
    private TextView title2;
    private TextView subtitle2;
    private TextView title3;
    private TextView title4;

    private Button downloadButton;

    public static GoProFragment newInstance() {
        GoProFragment fragment = new GoProFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_go_pro, container, false);

        headline = (TextView) view.findViewById(R.id.fragment_go_pro_headline);
        title1 = (TextView) view.findViewById(R.id.fragment_go_pro_title_1);
        subtitle1 = (TextView) view.findViewById(R.id.fragment_go_pro_subtitle_1);
        title2 = (TextView) view.findViewById(R.id.fragment_go_pro_title_2);
        subtitle2 = (TextView) view.findViewById(R.id.fragment_go_pro_subtitle_2);
        title3 = (TextView) view.findViewById(R.id.fragment_go_pro_title_3);
        title4 = (TextView) view.findViewById(R.id.fragment_go_pro_title_4);

        downloadButton = (Button) view.findViewById(R.id.fragment_go_pro_download);

        // The same typeface goes on all seven text views; the download button keeps the styling
        // from its layout.
        Typeface customTypeFace = PushUpUtils.getAppTypeface(getActivity());
        headline.setTypeface(customTypeFace);
        title1.setTypeface(customTypeFace);
        subtitle1.setTypeface(customTypeFace);
        title2.setTypeface(customTypeFace);
        subtitle2.setTypeface(customTypeFace);
        title3.setTypeface(customTypeFace);
        title4.setTypeface(customTypeFace);

        // The project configuration must be a FitnessAppConfiguration, or this cast throws a
        // ClassCastException before any text is set.
        String appName = ((FitnessAppConfiguration) ApplicationStatus.getInstance()
                .getProjectConfiguration()).getAppname(getActivity());
        // The app name is upper-cased with Locale.US, so the headline does not depend on the
        // device language, while the other texts use the default locale for upper-casing.
        headline.setText(getString(R.string.go_pro_title, appName.toUpperCase(Locale.US)));
        title1.setText(getString(R.string.go_pro_item_3).toUpperCase(Locale.getDefault()));

        subtitle1.setText(getString(R.string.go_pro_item_1_2).toUpperCase(
                Locale.getDefault()));
        title2.setText(getString(R.string.go_pro_item_2).toUpperCase(Locale.getDefault()));

        // The highest set value read from the database is put into the subtitle together with the
        // sport name returned for that same count, so the text reflects the user's current best.
        int maxReps = PushUpDatabaseHelper.getInstance(getActivity()).getMaxSetValue();
        subtitle2.setText(getString(R.string.go_pro_item_2_2, maxReps,
                PushUpUtils.getUppercaseSportTypeName(getActivity(), maxReps)).toUpperCase(
                Locale.getDefault()));
        title3.setText(getString(R.string.feature_no_ads).toUpperCase(Locale.getDefault()));
        title4.setText(getString(R.string.go_pro_item_4).toUpperCase(Locale.getDefault()));

        downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openGoPro();
            }
        });

        return view;
    }

    /**
     * Builds the pro app's store link from the fixed arguments given here and the target branch
     * from the project configuration, then opens it.
     */
    private void openGoPro() {
        String link = AppLinkUtil.generateProAppStoreLink(getActivity(), "gopro", "gopro_page",
                ApplicationStatus.getInstance().getProjectConfiguration().getTargetAppBranch(), "pro");
                CommonUtils.openUrl(getActivity(), link);

    }

    /**
     * Nothing is refreshed here, so a new highest set value shows only after the view is created
     * again.
     */
    @Override
    public void onDataUpdated() {

    }

}
