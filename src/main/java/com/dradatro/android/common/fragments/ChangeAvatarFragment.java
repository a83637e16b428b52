/*
 * Lets the user pick a photo, shows it in a CropView and, on request, writes the cropped result to
 * avatar.jpg in the app's cache directory. Picking goes through PhotoCaptureHelper: the picker
 * starts automatically on first creation or from the choose-image button, and its result arrives
 * in onActivityResult. The helper's state is saved and restored through the instance-state Bundle,
 * so the picked photo is reloaded after recreation. Load outcomes go to showStatus, which toggles
 * the status layout and notifies the host activity if it implements ChangeAvatarListener.
 */
package com.dradatro.android.common.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.ui.layout.CropView;
import com.dradatro.android.common.util.PhotoCaptureHelper;
import com.dradatro.android.common.util.StorageUtils;
import com.dradatro.android.common.util.logging.AppLog;

import java.io.File;

/**
 * The fragment to change the avatar.
 */
public class ChangeAvatarFragment extends Fragment implements View.OnClickListener {

    /**
     * Bound in onCreateView; getAvatarFile checks cropView for null before using it.
     */
    private CropView cropView;
    private View contentLayout;
    private TextView statusLabel;

    /**
     * Tracks the picked photo file, carried across recreation only through saveState and
     * restoreState below.
     */
    private PhotoCaptureHelper imagePicker = new PhotoCaptureHelper("avatar");

    /**
     * Target of the cropped image, fixed in onCreate; every call to getAvatarFile writes to this
     * same file.
     */
    private File avatarFile;

    /**
     * Null when the host activity does not implement ChangeAvatarListener, in which case
     * showStatus skips the callback.
     */
    private ChangeAvatarListener listener;

    /**
     * Creates a new {@link ChangeAvatarFragment}.
     *
     * @return a new {@link ChangeAvatarFragment}
     */
    public static ChangeAvatarFragment newInstance() {
        return new ChangeAvatarFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        imagePicker.saveState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cache path needs the activity, which is attached by the time onCreate runs.
        avatarFile = new File(StorageUtils.getCachePath(getActivity()), "avatar.jpg");
        if (savedInstanceState != null) {
            imagePicker.restoreState(savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(AppResources.LayoutIds.fragment_change_avatar, null);

        rootView.findViewById(AppResources.IdIds.fragment_change_avatar_choose_image_btn).setOnClickListener(this);

        cropView = (CropView) rootView.findViewById(AppResources.IdIds.cropview);
        contentLayout = rootView.findViewById(AppResources.IdIds.fragment_change_avatar_ll);
        statusLabel = (TextView) rootView.findViewById(AppResources.IdIds.fragment_change_avatar_status_label);

        // The status layout starts hidden and is shown only when showStatus reports a failure.
        contentLayout.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof ChangeAvatarListener) {
            listener = (ChangeAvatarListener) activity;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On first creation, the picker opens as soon as the host activity exists, without a button press.
        if (savedInstanceState == null) {
            pickImage();
        } else if (imagePicker.getPhotoFile() != null && imagePicker.getPhotoFile().length() > 0) {
            // The picture picked before recreation is loaded again from the restored file.
            loadPhoto();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.IdIds.fragment_change_avatar_choose_image_btn) {
            pickImage();
        }
    }

    private void pickImage() {
        imagePicker.startCapture(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The helper receives every result, whatever the request code, before loadPhoto below
        // reads its photo file.
        imagePicker.onActivityResult(getActivity().getApplicationContext(), requestCode, resultCode, data);

        // Only request code 1337 is acted on here.
        if (requestCode == 1337) {
            // A cancelled or failed pick shows the no-image message and closes the host activity.
            if (resultCode != Activity.RESULT_OK) {
                showStatus(false, AppResources.StringIds.no_image_selected);
                getActivity().finish();
            } else {
                loadPhoto();
            }
        }
    }

    /**
     * Loads the picked file into the crop view. A false result shows the too-small message, and an
     * exception shows the load error and is logged. On success the message is still set, but the
     * layout holding it is hidden.
     */
    private void loadPhoto() {
        try {
            boolean success = cropView.loadImage(imagePicker.getPhotoFile());
            showStatus(success, AppResources.StringIds.selected_image_too_small);
        } catch (Exception e) {
            showStatus(false, AppResources.StringIds.error_image_load);
            AppLog.warnWithThrowable("ChangeAvatarFragment", "Failed to load photo", e);
        }
    }

    /**
     * Returns the cropped avatar image. If an error occurred, null is returned.
     *
     * @return the cropped avatar image or null
     */
    public File getAvatarFile() {
        // Returns null before the view exists or once the fragment is no longer added. A crop that
        // fails or leaves no file also shows the crop error.
        if (isAdded() && cropView != null) {
            if (cropView.saveCroppedImage(avatarFile) && avatarFile.exists()) {
                return avatarFile;
            } else {
                showStatus(false, AppResources.StringIds.error_image_crop);
            }
        }

        return null;
    }

    /**
     * Success hides the status layout and failure shows it; a messageResId of 0 keeps the current
     * text. The listener receives the same success flag.
     */
    private void showStatus(boolean success, int messageResId) {
        contentLayout.setVisibility(success ? View.GONE : View.VISIBLE);
        if (messageResId != 0) {
            statusLabel.setText(messageResId);
        }

        if (listener != null) {
            listener.onLoadingStateChanged(success);
        }
    }

    /**
     * Interface for listeners that are interested in the state of the avatar image loading.
     */
    public interface ChangeAvatarListener {
        void onLoadingStateChanged(boolean finished);
    }

}
