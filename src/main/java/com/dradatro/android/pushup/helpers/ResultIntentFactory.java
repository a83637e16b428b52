package com.dradatro.android.pushup.helpers;

import android.content.Context;
import android.content.Intent;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.common.sharing.model.SharingOptions;
import com.dradatro.android.pushup.activities.FitnessAppSharingActivity;
import com.dradatro.android.pushup.model.Session;
import com.dradatro.android.pushup.viewmodel.PushUpViewModel;

/**
 * The result screen of a finished session: the sharing screen for the session of the view model,
 * asking how it went; a new record shows the congratulation as its title.
 */
public class ResultIntentFactory {

    public static Intent createResultIntent(Context context, boolean newRecord) {
        Session session = PushUpViewModel.getInstance().getMainViewModel().getSession();
        SharingOptions options = new SharingOptions();
        options.setTitle(newRecord ? context.getString(R.string.congratulations_new_record) : "", newRecord);
        options.setQuestion(context.getString(R.string.how_did_you_like_it));
        options.setComment("", true);
        options.setShowImage(false);

        Intent intent = new Intent(context, FitnessAppSharingActivity.class);
        intent.putExtra("sharingInfo", new SessionStatisticsRequest(session));
        intent.putExtra("sharingOptions", options);
        intent.putExtra("activity_type", session.getType().ordinal());
        return intent;
    }
}
