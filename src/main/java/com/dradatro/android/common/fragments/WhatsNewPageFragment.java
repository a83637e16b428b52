/*
 * Shows one page of a what's-new sequence inside WhatsNewActivity. onCreate copies the page
 * settings from the arguments Bundle, read under the public key names, and onViewCreated binds the
 * views, applies the texts, image and color, and decides which buttons become visible. Button
 * presses either start the configured intent, close through the activity's onBackPressed, call
 * skip, or fall through to onContinue. getLayoutResId and onContinue can be overridden, and the
 * protected view fields let the views be reached.
 */
package com.dradatro.android.common.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.ui.activities.WhatsNewActivity;

public class WhatsNewPageFragment extends Fragment {

    /**
     * Argument keys read in onCreate; the arguments Bundle for a page must use these names.
     */
    public static String titleResIdArg = "titleResId";
    public static String descResIdArg = "descResId";
    public static String backgroundResIdArg = "backgroundResId";
    public static String hideCallToActionArg = "hideCallToAction";
    public static String buttonTextResIdArg = "buttonTextResId";
    public static String buttonIntentArg = "buttonIntent";
    public static String inlineActionResIdArg = "inlineActionResId";
    public static String backgroundColorArg = "backgroundColor";
    public static String isLastPageArg = "isLastPage";
    /**
     * Bound in onViewCreated, so any layout returned by getLayoutResId must contain the same view
     * ids.
     */
    protected View rootView;
    protected ImageView imageView;
    protected TextView headlineView;
    protected TextView descriptionView;
    protected Button gotItButton;
    protected ViewGroup leftRightButtonContainer;
    protected Button leftButton;
    protected Button rightButton;
    /**
     * Page settings copied from the arguments, where 0 or false means not set.
     */
    private boolean isLastPage;
    private int titleResId;
    private int descResId;
    private int backgroundResId;
    private int inlineActionResId;
    private Intent buttonIntent;
    private int buttonTextResId;
    private boolean hideCallToAction;
    private int backgroundColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must have been set, since getArguments is used without a null check. A missing
        // int key reads as 0 and a missing boolean as false, the "unset" values the view code
        // tests for.
        Bundle arguments = getArguments();

        isLastPage = arguments.getBoolean(isLastPageArg);
        titleResId = arguments.getInt(titleResIdArg);
        descResId = arguments.getInt(descResIdArg);
        backgroundResId = arguments.getInt(backgroundResIdArg);
        inlineActionResId = arguments.getInt(inlineActionResIdArg);
        buttonIntent = arguments.getParcelable(buttonIntentArg);
        buttonTextResId = arguments.getInt(buttonTextResIdArg);
        hideCallToAction = arguments.getBoolean(hideCallToActionArg);
        backgroundColor = arguments.getInt(backgroundColorArg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutResId(), container, false);
        return rootView;
    }

    /**
     * Layout inflated in onCreateView; an override must supply a layout with the ids bound in
     * onViewCreated.
     */
    public int getLayoutResId() {
        return AppResources.LayoutIds.fragment_whats_new;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        headlineView = (TextView) rootView.findViewById(AppResources.IdIds.fragment_whats_new_headline);
        descriptionView = (TextView) rootView.findViewById(AppResources.IdIds.fragment_whats_new_description);
        imageView = (ImageView) rootView.findViewById(AppResources.IdIds.fragment_whats_new_image);
        gotItButton = (Button) rootView.findViewById(AppResources.IdIds.fragment_whats_new_got_it_button);
        leftRightButtonContainer = (ViewGroup) rootView
                .findViewById(AppResources.IdIds.fragment_whats_new_left_right_button_container);
        leftButton = (Button) rootView.findViewById(AppResources.IdIds.fragment_whats_new_left_button);
        rightButton = (Button) rootView.findViewById(AppResources.IdIds.fragment_whats_new_right_button);

        // Each resource is applied only when nonzero; otherwise the layout's own content stays.
        if (titleResId != 0)
            headlineView.setText(titleResId);
        if (descResId != 0)
            descriptionView.setText(descResId);
        if (backgroundResId != 0)
            imageView.setImageResource(backgroundResId);
        // A nonzero background color switches the image to a padded, centered display; a color
        // value of 0 counts as unset.
        if (backgroundColor != 0) {
            imageView.setBackgroundColor(backgroundColor);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first, so the padding is applied once, after the first layout pass,
                    // when the measured width is known.
                    imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Side padding is 15% of the image width, e.g. 1080 px wide gives 162 px on
                    // each side. The top padding is the action bar default height, and the bottom
                    // padding is 0.
                    int paddingHorUnscaled = (int) (imageView.getMeasuredWidth() * 0.15f);
                    int paddingVertUnscaled = getResources().getDimensionPixelSize(
                            AppResources.AppDimens.abc_action_bar_default_height);
                    imageView.setPadding(paddingHorUnscaled, paddingVertUnscaled, paddingHorUnscaled, 0);
                }
            });
        }
        // An inline action shows the left/right pair on any page. Otherwise only the last page
        // gets buttons, unless hideCallToAction is set: the pair when a button text is given, the
        // single got-it button when not. In every other case no visibility is changed here.
        if (inlineActionResId != 0) {
            leftRightButtonContainer.setVisibility(View.VISIBLE);
            rightButton.setText(inlineActionResId);
        } else if (isLastPage && !hideCallToAction) {
            if (buttonTextResId != 0) {
                leftRightButtonContainer.setVisibility(View.VISIBLE);
                rightButton.setText(buttonTextResId);
            } else {
                gotItButton.setVisibility(View.VISIBLE);
            }
        }

        // Listeners are attached to all three buttons regardless of their visibility.
        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonIntent != null) {
                    startActivity(buttonIntent);
                }
                getWhatsNewActivity().onBackPressed();
            }
        });

        // On the last page the left button closes through back; on earlier pages it calls skip on
        // the activity.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLastPage) {
                    getWhatsNewActivity().onBackPressed();
                } else {
                    getWhatsNewActivity().skip();
                }
            }
        });

        // With an intent, the right button starts it and closes through back. Without one it calls
        // onContinue, which does nothing here.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonIntent != null) {
                    startActivity(buttonIntent);
                    getWhatsNewActivity().onBackPressed();
                } else {
                    onContinue();
                }
            }
        });
    }

    /**
     * The cast requires the host to be a WhatsNewActivity; any other host throws
     * ClassCastException when a button is pressed.
     */
    protected WhatsNewActivity getWhatsNewActivity() {
        return (WhatsNewActivity) getActivity();
    }

    /**
     * Called by the right button when no intent is set; empty in this class.
     */
    public void onContinue() {
    }

}
