/*
 * Shows the cross-promo fragment full screen and reports RESULT_OK to the caller when the user
 * leaves with back.
 */
package com.dradatro.android.pushup.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.common.ui.fragments.CrossPromoFragment;

/**
 * The cross-promo screen after a session: the grid of the maker's other apps.
 */
public class CrossPromoActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_cross_promo);
        // On re-creation the fragment manager restores the fragment, so adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, CrossPromoFragment.newInstance()).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Set before super finishes the activity, so the caller receives OK.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
