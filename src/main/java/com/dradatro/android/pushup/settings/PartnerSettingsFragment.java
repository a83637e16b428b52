/*
 * Lets a user connect or disconnect MyFitnessPal and Docomo partner accounts. The MyFitnessPal
 * button authorizes through the SDK and then posts the token to the webservice, or calls the
 * disconnect service when already connected. The Docomo button either starts DocomoAuthActivity,
 * whose result in onActivityResult leads to loginWithDocomo, or deletes the existing Docomo login.
 * Connection flags live in the shared ViewModel user settings, and onDataUpdated redraws texts,
 * visibility and enabled state from them. UI changes from callbacks are posted with runOnUiThread
 * after checking that the activity is still live. Users who are not logged in are sent to the
 * configured login activity instead.
 */
package com.dradatro.android.pushup.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import at.dradatro.server.comm.resources.data.auth.v2.LoginV2Request;
import at.dradatro.server.comm.resources.data.auth.v2.LoginV2Response;

import com.deep.squat.exercise.master.R;
import com.myfitnesspal.android.sdk.MfpAuthError;
import com.myfitnesspal.android.sdk.MfpAuthListener;
import com.myfitnesspal.android.sdk.MfpWebError;
import com.myfitnesspal.android.sdk.MyFitnessPal;
import com.myfitnesspal.android.sdk.ResponseType;
import com.myfitnesspal.android.sdk.Scope;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.WhatsNewConfiguration;
import com.dradatro.android.common.constants.DocomoConstants;
import com.dradatro.android.common.ui.activities.DocomoAuthActivity;
import com.dradatro.android.common.ui.layout.DialogUtils;
import com.dradatro.android.common.util.CommonUtils;
import com.dradatro.android.common.util.logging.AppLog;
import com.dradatro.android.common.util.net.LoginCallback;
import com.dradatro.android.common.util.net.WebserviceRequests;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.pushup.fragments.BaseFragment;
import com.dradatro.android.pushup.helpers.AccountSyncTask;
import com.dradatro.android.webservice.Converter;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.WebServiceCallback;

public class PartnerSettingsFragment extends BaseFragment {
    /**
     * Set true once DocomoAuthActivity reports success. It is cleared when the login fails, when
     * the Docomo values are empty, or when the account sync finishes. While it is true,
     * onDataUpdated keeps the Docomo button disabled.
     */
    private boolean docomoAuthPending;
    private Button docomoConnectButton;
    private TextView docomoContractStatusText;
    private TextView docomoDetailsText;
    private ProgressBar docomoProgressBar;
    private final String logTag;
    private Button myFitnessPalConnectButton;
    private TextView myFitnessPalDetailText;
    private ProgressBar myFitnessPalProgressBar;
    /**
     * Records whether the MyFitnessPal app was installed when the fragment was first created. It
     * is saved in onSaveInstanceState and restored in onCreate, so a recreated fragment keeps the
     * first value instead of checking again.
     */
    private boolean mfpInstalledOnStartup;
    private MyFitnessPal myFitnessPalClient;
    private View rootView;

    public PartnerSettingsFragment() {
        this.docomoAuthPending = false;
        this.logTag = ApplicationStatus.getInstance().getProjectConfiguration().getApplicationLogTag();
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Only a fresh creation (null bundle) queries the package manager.
        if (bundle == null) {
            this.mfpInstalledOnStartup = isMyFitnessPalInstalled();
        } else {
            this.mfpInstalledOnStartup = bundle.getBoolean("mfpInstalledOnStartup");
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("mfpInstalledOnStartup", this.mfpInstalledOnStartup);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The client is created with each view. onActivityResult forwards request code 13548 to
        // this same instance, so authorize and authorizeCallback must go through one object.
        this.myFitnessPalClient = new MyFitnessPal("dradatro");
        this.rootView = inflater.inflate(R.layout.settings_partners, container, false);
        // initViews must run first, because setupClickListeners and onDataUpdated both use the
        // view fields it assigns.
        initViews();
        setupClickListeners();
        onDataUpdated();
        return this.rootView;
    }

    private void initViews() {
        this.myFitnessPalConnectButton = (Button) this.rootView.findViewById(R.id.settings_partners_btn_my_fitness_pal_connect);
        this.myFitnessPalProgressBar = (ProgressBar) this.rootView.findViewById(R.id.settings_partners_mfp_progress_bar);
        this.myFitnessPalDetailText = (TextView) this.rootView.findViewById(R.id.settings_partners_tv_detail_my_fitness_pal);
        this.docomoConnectButton = (Button) this.rootView.findViewById(R.id.settings_partners_btn_docomo_connect);
        this.docomoProgressBar = (ProgressBar) this.rootView.findViewById(R.id.settings_partners_docomo_progress_bar);
        this.docomoDetailsText = (TextView) this.rootView.findViewById(R.id.settings_partners_txt_docomo_details);
        this.docomoContractStatusText = (TextView) this.rootView.findViewById(R.id.settings_partners_txt_docomo_contract_status);
        View docomoContainer = this.rootView.findViewById(R.id.settings_partners_container_docomo);
        // The whole Docomo block is shown only when the project configuration reports Docomo as
        // supported for this activity.
        if (ApplicationStatus.getInstance().getProjectConfiguration().isDocomoSupported(getActivity())) {
            docomoContainer.setVisibility(View.VISIBLE);
        } else {
            docomoContainer.setVisibility(View.GONE);
        }
        this.rootView.findViewById(R.id.settings_partners_txt_docomo_support).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent openDocomoWebPage = new Intent("android.intent.action.VIEW");
                openDocomoWebPage.setData(Uri.parse(DocomoConstants.SUPPORT_URL));
                PartnerSettingsFragment.this.startActivity(openDocomoWebPage);
            }
        });
    }

    /**
     * Visibility values 0 and 8 are View.VISIBLE and View.GONE. The change is posted to the UI
     * thread and skipped when the activity is null or finishing; isFinishing is checked again when
     * the runnable runs. Example: visible=true on a bar that is already 0 posts nothing, while
     * visible=false on a bar at 4 (INVISIBLE) posts GONE.
     */
    private void setProgressVisible(final ProgressBar progressBar, final boolean visible) {
        int visibility = progressBar.getVisibility();
        // Only post a change when the bar is not already in the requested state
        if ((!visible || visibility != 0) && (visible || visibility != 8)) {
            final Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (activity != null && !activity.isFinishing()) {
                            progressBar.setVisibility(visible ? 0 : 8);
                        }
                    }
                });
            }
        }
    }

    /**
     * Resolves the login activity class by name from the configured app-start settings and
     * launches it. Both extras are set to false: startMainActivityAfterLoginProcess and
     * allowTryApp.
     */
    private void startLoginActivity(int partnerType) {
        WhatsNewConfiguration whatsNewConfiguration = ApplicationStatus.getInstance().getProjectConfiguration().getAppStartConfiguration();
        Class<?> loginActivityClass = null;
        try {
            loginActivityClass = Class.forName(whatsNewConfiguration.getLoginActivityClassName());
        } catch (ClassNotFoundException e) {
            AppLog.error(ApplicationStatus.getInstance().getProjectConfiguration().getApplicationLogTag(), "PartnerSettingsActivity::setupEventHandlers, cannot find login activity class " + whatsNewConfiguration.getLoginActivityClassName());
        }
        Intent intent = new Intent(getActivity().getApplicationContext(), loginActivityClass);
        intent.putExtra("startMainActivityAfterLoginProcess", false);
        intent.putExtra("allowTryApp", false);
        startActivity(intent);
    }

    private void setupClickListeners() {
        this.myFitnessPalConnectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!CommonUtils.isNetworkAvailable(PartnerSettingsFragment.this.getActivity())) {
                    Toast.makeText(PartnerSettingsFragment.this.getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The button is disabled before branching. onDataUpdated always re-enables it,
                // which happens in onResume and after each service callback that calls
                // refreshUiOnMainThread.
                PartnerSettingsFragment.this.myFitnessPalConnectButton.setEnabled(false);
                com.dradatro.android.common.viewmodel.User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
                if (user.isUserLoggedIn()) {
                    if (PartnerSettingsFragment.this.isMyFitnessPalConnected()) {
                        PartnerSettingsFragment.this.setProgressVisible(PartnerSettingsFragment.this.myFitnessPalProgressBar, true);
                        PartnerSettingsFragment.this.disconnectMyFitnessPal();
                    } else {
                        // The progress bar is shown only if the MyFitnessPal app is installed.
                        // onStart also hides it when the app was absent at creation.
                        PartnerSettingsFragment.this.setProgressVisible(PartnerSettingsFragment.this.myFitnessPalProgressBar, PartnerSettingsFragment.this.isMyFitnessPalInstalled());
                        PartnerSettingsFragment.this.authorizeMyFitnessPal();
                    }
                } else {
                    // Not logged in: the button stays disabled until onDataUpdated runs, for
                    // example in onResume after returning from the login screen.
                    PartnerSettingsFragment.this.startLoginActivity(1);
                }
            }
        });
        this.docomoConnectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PartnerSettingsFragment.this.connectDocomo();
            }
        });
    }

    /**
     * Used both by the Docomo button and by a 401 response in loginWithDocomo. When logged in and
     * already connected it removes the Docomo login; when logged in and not connected it starts
     * DocomoAuthActivity. The button is disabled here; onDataUpdated re-enables it unless
     * docomoAuthPending is set.
     */
    private void connectDocomo() {
        if (!CommonUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        this.docomoConnectButton.setEnabled(false);
        User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
        if (user.isUserLoggedIn()) {
            setProgressVisible(this.docomoProgressBar, true);
            if (isDocomoConnected()) {
                requestDocomoLogin();
                return;
            } else {
                startDocomoAuthActivity();
                return;
            }
        }
        startLoginActivity(2);
    }

    public void onResume() {
        super.onResume();
        // Redraws after returning from the login screen or the authorization screens, which may
        // have changed the user settings.
        onDataUpdated();
    }

    public void onStart() {
        super.onStart();
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.settings_partner_accounts);
        // Hides the MyFitnessPal progress bar again when the app was not installed at creation.
        if (!this.mfpInstalledOnStartup && this.myFitnessPalProgressBar != null) {
            setProgressVisible(this.myFitnessPalProgressBar, false);
        }
    }

    private boolean isMyFitnessPalInstalled() {
        boolean mfpInstalled = true;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and that
            // exception is the only way the result turns false.
            getActivity().getPackageManager().getPackageInfo("com.myfitnesspal.android", 1);
        } catch (PackageManager.NameNotFoundException e) {
            mfpInstalled = false;
        }
        return mfpInstalled;
    }

    /**
     * Rebuilds both partner sections from the current user settings and touches views directly, so
     * it must run on the UI thread; service callbacks reach it through refreshUiOnMainThread.
     */
    @Override
    public void onDataUpdated() {
        boolean docomoButtonEnabled = true;
        User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
        boolean showConnectButtons = true;
        if (user.isUserLoggedIn()) {
            boolean isConnected = isMyFitnessPalConnected();
            if (isConnected) {
                this.myFitnessPalConnectButton.setText(R.string.disconnect);
                this.myFitnessPalDetailText.setText(R.string.partner_my_fitness_pal_detail_connected);
            } else {
                this.myFitnessPalConnectButton.setText(R.string.connect);
                this.myFitnessPalDetailText.setText(R.string.partner_my_fitness_pal_detail_disconnected);
            }
        } else {
            this.myFitnessPalConnectButton.setText(R.string.login);
            this.myFitnessPalDetailText.setText(R.string.partner_my_fitness_pal_detail_disconnected);
        }
        this.myFitnessPalConnectButton.setEnabled(true);
        if (user.isUserLoggedIn()) {
            // A user who logged in through Docomo gets no Docomo button at all (GONE), but still
            // sees the details and contract status.
            if (user.isDocomoLogin()) {
                showConnectButtons = false;
            }
            if (isDocomoConnected()) {
                this.docomoDetailsText.setText(R.string.partner_docomo_connected_info);
                this.docomoConnectButton.setText(R.string.partner_docomo_disconnect);
            } else {
                this.docomoConnectButton.setText(R.string.partner_docomo_connect);
                this.docomoDetailsText.setText(R.string.partner_docomo_connect_info);
            }
            String contractStatusText = getString(R.string.partner_docomo_r4d);
            // Status 1 appends the paid label and 0 the free label. Any other value, for example
            // 2, leaves only the base label.
            int contractStatus = user.docomoContractStatus.get().intValue();
            if (contractStatus == 1) {
                contractStatusText = contractStatusText + " " + getString(R.string.partner_docomo_r4d_contract_status_paid);
            } else if (contractStatus == 0) {
                contractStatusText = contractStatusText + " " + getString(R.string.partner_docomo_r4d_contract_status_free);
            }
            this.docomoContractStatusText.setText(contractStatusText);
        } else {
            this.docomoConnectButton.setText(R.string.login);
            this.docomoDetailsText.setText(R.string.partner_docomo_connect_info);
            this.docomoContractStatusText.setText(R.string.partner_docomo_r4d);
        }
        if (showConnectButtons) {
            this.docomoConnectButton.setVisibility(View.VISIBLE);
        } else {
            this.docomoConnectButton.setVisibility(View.GONE);
        }
        if (this.docomoAuthPending) {
            docomoButtonEnabled = false;
        }
        this.docomoConnectButton.setEnabled(docomoButtonEnabled);
    }

    /**
     * Starts the MyFitnessPal authorization. The SDK-error, web-error and cancel paths each mark
     * MyFitnessPal disconnected, redraw, hide the progress bar and show the cannot-connect dialog.
     * A completed authorization sends the access token to the webservice; only a successful reply
     * marks the account connected.
     */
    private void authorizeMyFitnessPal() {
        // 13548 is the request code checked in onActivityResult
        this.myFitnessPalClient.authorize(this, 13548, Scope.Diary, ResponseType.Token, new MfpAuthListener() {
            public void onMfpError(MfpAuthError error) {
                try {
                    PartnerSettingsFragment.this.setMyFitnessPalDisconnected();
                    PartnerSettingsFragment.this.onDataUpdated();
                } catch (Exception e) {
                    AppLog.errorWithThrowable(PartnerSettingsFragment.this.logTag, null, e);
                } finally {
                    PartnerSettingsFragment.this.setProgressVisible(PartnerSettingsFragment.this.myFitnessPalProgressBar, false);
                    // The code passed here does not matter, because with localError true
                    // showPartnerError keeps the cannot-connect text.
                    PartnerSettingsFragment.this.showPartnerError(Integer.MIN_VALUE, true, true);
                }
            }

            public void onError(MfpWebError error) {
                try {
                    PartnerSettingsFragment.this.setMyFitnessPalDisconnected();
                    PartnerSettingsFragment.this.onDataUpdated();
                } catch (Exception e) {
                    AppLog.errorWithThrowable(PartnerSettingsFragment.this.logTag, null, e);
                } finally {
                    PartnerSettingsFragment.this.setProgressVisible(PartnerSettingsFragment.this.myFitnessPalProgressBar, false);
                    PartnerSettingsFragment.this.showPartnerError(Integer.MIN_VALUE, true, true);
                }
            }

            public void onComplete(Bundle values) {
                try {
                    // The token is read from the "access_token" entry of the result bundle.
                    String accessToken = values.getString("access_token");
                    PartnerSettingsFragment.this.setProgressVisible(PartnerSettingsFragment.this.myFitnessPalProgressBar, true);
                    Webservice.connectMfp(WebserviceRequests.connectMfp(null, accessToken), new WebServiceCallback() {
                        public void onSuccess(int statusCode, Object userObject) {
                            PartnerSettingsFragment.this.setMyFitnessPalConnected();
                            PartnerSettingsFragment.this.refreshUiOnMainThread();
                            PartnerSettingsFragment.this.setProgressVisible(PartnerSettingsFragment.this.myFitnessPalProgressBar, false);
                        }

                        public void onError(int statusCode, Exception exception, String content) {
                            PartnerSettingsFragment.this.setMyFitnessPalDisconnected();
                            PartnerSettingsFragment.this.refreshUiOnMainThread();
                            PartnerSettingsFragment.this.setProgressVisible(PartnerSettingsFragment.this.myFitnessPalProgressBar, false);
                            // The server status picks the message, for example -500 gives the
                            // network error, because localError is false here.
                            PartnerSettingsFragment.this.showPartnerError(statusCode, false, true);
                        }
                    });
                } catch (Exception e) {
                    AppLog.errorWithThrowable(PartnerSettingsFragment.this.logTag, null, e);
                    PartnerSettingsFragment.this.setProgressVisible(PartnerSettingsFragment.this.myFitnessPalProgressBar, false);
                    // An exception before the request is reported as 500. That is not -500, -7,
                    // 402 or 400, so the server-error text is shown.
                    PartnerSettingsFragment.this.showPartnerError(500, false, true);
                }
            }

            public void onCancel(Bundle values) {
                try {
                    PartnerSettingsFragment.this.setMyFitnessPalDisconnected();
                    PartnerSettingsFragment.this.onDataUpdated();
                } catch (Exception e) {
                    AppLog.errorWithThrowable(PartnerSettingsFragment.this.logTag, null, e);
                } finally {
                    PartnerSettingsFragment.this.setProgressVisible(PartnerSettingsFragment.this.myFitnessPalProgressBar, false);
                    PartnerSettingsFragment.this.showPartnerError(Integer.MIN_VALUE, true, true);
                }
            }
        });
    }

    /**
     * Posts onDataUpdated to the UI thread. It is skipped if the fragment has no activity or the
     * activity is finishing, both when posting and when running.
     */
    private void refreshUiOnMainThread() {
        final Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Activity act = PartnerSettingsFragment.this.getActivity();
                    if (act != null && !act.isFinishing()) {
                        PartnerSettingsFragment.this.onDataUpdated();
                    }
                }
            });
        }
    }

    /**
     * Request code 13548 belongs to the MyFitnessPal SDK and 101 to DocomoAuthActivity. For 101,
     * result code 2 shows the Docomo error dialog and marks Docomo disconnected. RESULT_AUTHORIZED
     * carries the profile and tokens on to loginWithDocomo. Result code 3 only marks Docomo
     * disconnected and hides the progress bar. Any other result code changes nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 13548) {
            this.myFitnessPalClient.authorizeCallback(requestCode, resultCode, data);
        } else if (requestCode == 101) {
            if (resultCode == 2) {
                int errorCode = data.getIntExtra("errorCode", -1);
                showDocomoError(errorCode, data.getStringExtra("errorMessage"));
                setDocomoConnected(false);
                setProgressVisible(this.docomoProgressBar, false);
            } else if (resultCode == DocomoAuthActivity.RESULT_AUTHORIZED) {
                DocomoAuthActivity.DocomoProfile docomoUser = (DocomoAuthActivity.DocomoProfile) data.getSerializableExtra("docomoProfile");
                String accessToken = data.getStringExtra("accessToken");
                String refreshToken = data.getStringExtra("refreshToken");
                setProgressVisible(this.docomoProgressBar, true);
                // Pending is set before the login call, so any redraw during the login keeps the
                // Docomo button disabled.
                this.docomoAuthPending = true;
                loginWithDocomo(docomoUser.getId(), accessToken, refreshToken);
            } else if (resultCode == 3) {
                setDocomoConnected(false);
                setProgressVisible(this.docomoProgressBar, false);
            }
        }
    }

    /**
     * On success MyFitnessPal is marked disconnected and the screen redrawn. On error only the
     * progress bar is hidden and a dialog shown; connectError is false there, so a 400 status
     * shows the cannot-disconnect text.
     */
    private void disconnectMyFitnessPal() {
        Webservice.disconnectMfp(new WebServiceCallback() {
            public void onSuccess(int statusCode, Object caller) {
                PartnerSettingsFragment.this.setMyFitnessPalDisconnected();
                PartnerSettingsFragment.this.refreshUiOnMainThread();
                PartnerSettingsFragment.this.setProgressVisible(PartnerSettingsFragment.this.myFitnessPalProgressBar, false);
            }

            public void onError(int statusCode, Exception exception, String content) {
                AppLog.errorWithThrowable(PartnerSettingsFragment.this.logTag, null, exception);
                PartnerSettingsFragment.this.setProgressVisible(PartnerSettingsFragment.this.myFitnessPalProgressBar, false);
                PartnerSettingsFragment.this.showPartnerError(statusCode, false, false);
            }
        });
    }

    /**
     * With localError, connectError picks "cannot connect", otherwise "cannot disconnect". Without
     * it, -500 gives the network error and -7 or 402 the relogin message. 400 keeps the "cannot
     * connect" or "cannot disconnect" text chosen by connectError, and any other code, such as
     * 503, gives the server error. The dialog is
     * posted through getActivity, so the fragment must still be attached.
     */
    private void showPartnerError(int errorCode, boolean localError, boolean connectError) {
        int errorMessage = connectError ? R.string.settings_partner_accounts_mfp_error_cannot_connect : R.string.settings_partner_accounts_mfp_error_cannot_disconnect;
        if (localError) {
            if (connectError) {
                errorMessage = R.string.settings_partner_accounts_mfp_error_cannot_connect;
            }
        } else if (errorCode == -500) {
            errorMessage = R.string.network_error;
        } else if (errorCode == -7 || errorCode == 402) {
            errorMessage = R.string.error_invalid_user_or_password_relogin;
        } else if (errorCode != 400) {
            errorMessage = R.string.network_error_server;
        }
        if (errorMessage != Integer.MIN_VALUE) {
            final int messageResId = errorMessage;
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    DialogUtils.showDialog(PartnerSettingsFragment.this.getActivity(), DialogUtils.createDialog(PartnerSettingsFragment.this.getActivity(), R.string.settings_partner_accounts_title, messageResId, R.string.ok));
                }
            });
        }
    }

    /**
     * The connection flags are stored in the user settings of the ViewModel singleton, and
     * onDataUpdated reads them back from there.
     */
    private void setMyFitnessPalConnected() {
        ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMyFitnessPalConnected.set(Boolean.valueOf(true));
    }

    private void setMyFitnessPalDisconnected() {
        ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMyFitnessPalConnected.set(Boolean.valueOf(false));
    }

    private boolean isMyFitnessPalConnected() {
        return ViewModel.getInstance().getSettingsViewModel().getUserSettings().isMyFitnessPalConnected.get().booleanValue();
    }

    private boolean isDocomoConnected() {
        return ViewModel.getInstance().getSettingsViewModel().getUserSettings().isDocomoConnected.get().booleanValue();
    }

    private void setDocomoConnected(boolean connected) {
        ViewModel.getInstance().getSettingsViewModel().getUserSettings().isDocomoConnected.set(Boolean.valueOf(connected));
    }

    /**
     * Deletes the Docomo login on the server, marks Docomo disconnected, then syncs with account
     * type 2. On failure only the progress bar is hidden and the unreachable dialog shown.
     */
    private void requestDocomoLogin() {
        Webservice.deleteLoginV2(Webservice.LoginV2Provider.Docomo, WebserviceRequests.fetchLoginV2(), new WebServiceCallback() {
            public void onSuccess(int statusCode, Object caller) {
                PartnerSettingsFragment.this.setDocomoConnected(false);
                // Account type 2 makes the sync callbacks hide the Docomo progress bar and clear
                // docomoAuthPending.
                PartnerSettingsFragment.this.syncDocomoAccount(2);
            }

            public void onError(int statusCode, Exception exception, String content) {
                PartnerSettingsFragment.this.setProgressVisible(PartnerSettingsFragment.this.docomoProgressBar, false);
                PartnerSettingsFragment.this.showErrorDialog(PartnerSettingsFragment.this.getString(R.string.docomo_connect_error_dradatro_unreachable_title), PartnerSettingsFragment.this.getString(R.string.docomo_connect_error_dradatro_unreachable_message));
            }
        });
    }

    private void startDocomoAuthActivity() {
        // Request code 101 matches the Docomo branch in onActivityResult.
        startActivityForResult(new Intent(getActivity(), DocomoAuthActivity.class), 101);
    }

    /**
     * Shows a fixed Docomo-unreachable dialog on the UI thread, skipped if the activity is
     * finishing.
     */
    private void showDocomoError(int errorCode, String errorMessage) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (!PartnerSettingsFragment.this.getActivity().isFinishing()) {
                    new AlertDialog.Builder(PartnerSettingsFragment.this.getActivity()).setTitle(R.string.docomo_connect_error_docomo_unreachable_title).setMessage(R.string.docomo_connect_error_docomo_unreachable_message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {
                        }
                    }).show();
                }
            }
        });
    }

    /**
     * If any of the three values is empty, the error dialog is shown, the pending state and
     * progress bar are cleared, and no request is sent.
     */
    private void loginWithDocomo(String userId, String accessToken, String refreshToken) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(refreshToken)) {
            showDocomoError(-1, null);
            this.docomoAuthPending = false;
            setProgressVisible(this.docomoProgressBar, false);
            refreshUiOnMainThread();
            return;
        }
        com.dradatro.android.common.viewmodel.User user = ViewModel.getInstance().getSettingsViewModel().getUserSettings();
        // The request links the Docomo user id and refresh token to the current user's id and the
        // stored webservice access token.
        Converter<LoginV2Request, LoginV2Response> request = WebserviceRequests.loginV2WithConnectUser(getActivity(), userId, refreshToken, Integer.valueOf(user.id.get().intValue()), ViewModel.getInstance().getSettingsViewModel().getGeneralSettings().webserviceAccessToken.get(), Boolean.valueOf(true));
        Webservice.loginV2(Webservice.LoginV2Provider.Docomo, request, new LoginCallback(user.getLoginProvider()) {
            public void onSuccess(LoginV2Response loginV2Response, boolean fromCache) {
                PartnerSettingsFragment.this.setDocomoConnected(true);
                PartnerSettingsFragment.this.syncDocomoAccount(2);
                // uidt from the response is stored after the sync has been started.
                ViewModel.getInstance().getSettingsViewModel().getUserSettings().uidt.set(loginV2Response.getUidt());
            }

            public void onError(int errorTitleId, int errorMessageId, int statusCode, LoginV2Response response) {
                // A 401 runs the whole connect flow again through connectDocomo on the UI thread.
                // A 403 shows the already-connected dialog, and any other status shows the title
                // and message chosen by LoginCallback.
                if (statusCode == 401) {
                    PartnerSettingsFragment.this.getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            PartnerSettingsFragment.this.connectDocomo();
                        }
                    });
                } else if (statusCode == 403) {
                    PartnerSettingsFragment.this.setProgressVisible(PartnerSettingsFragment.this.docomoProgressBar, false);
                    PartnerSettingsFragment.this.showErrorDialog(PartnerSettingsFragment.this.getString(R.string.docomo_connect_error_dococmo_id_already_connected_title), PartnerSettingsFragment.this.getString(R.string.docomo_connect_error_dococmo_id_already_connected_message));
                } else {
                    PartnerSettingsFragment.this.setProgressVisible(PartnerSettingsFragment.this.docomoProgressBar, false);
                    PartnerSettingsFragment.this.showErrorDialog(PartnerSettingsFragment.this.getString(errorTitleId), PartnerSettingsFragment.this.getString(errorMessageId));
                }
                // Every error branch ends here: pending is cleared and Docomo marked disconnected
                // before redrawing, so the button is enabled again.
                PartnerSettingsFragment.this.docomoAuthPending = false;
                PartnerSettingsFragment.this.setDocomoConnected(false);
                PartnerSettingsFragment.this.refreshUiOnMainThread();
            }
        });
    }

    /**
     * Shows a dialog with the given title and message on the UI thread, unless the activity is
     * finishing.
     */
    private void showErrorDialog(final String title, final String message) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (!PartnerSettingsFragment.this.getActivity().isFinishing()) {
                    new AlertDialog.Builder(PartnerSettingsFragment.this.getActivity()).setTitle(title).setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    }).show();
                }
            }
        });
    }

    /**
     * Both callers pass account type 2. With that type, success and failure alike hide the Docomo
     * progress bar and clear docomoAuthPending. Every outcome then redraws the screen.
     */
    private void syncDocomoAccount(final int accountType) {
        new AccountSyncTask().sync(getActivity(), new WebServiceCallback() {
            public void onSuccess(int statusCode, Object caller) {
                if (accountType == 2) {
                    PartnerSettingsFragment.this.setProgressVisible(PartnerSettingsFragment.this.docomoProgressBar, false);
                    PartnerSettingsFragment.this.docomoAuthPending = false;
                }
                PartnerSettingsFragment.this.refreshUiOnMainThread();
            }

            public void onError(int statusCode, Exception exception, String content) {
                if (accountType == 2) {
                    PartnerSettingsFragment.this.setProgressVisible(PartnerSettingsFragment.this.docomoProgressBar, false);
                    PartnerSettingsFragment.this.docomoAuthPending = false;
                }
                PartnerSettingsFragment.this.refreshUiOnMainThread();
            }
        });
    }
}
