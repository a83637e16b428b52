/*
 * Dialog that lists the currently active promo features and redeems a code entered by the user. A
 * submit first checks the network and the project configuration's special-code handler. Any other
 * code goes to the webservice while a non-cancelable progress dialog is shown. The webservice
 * callbacks switch to the UI thread to clear the saved code and the input, then show either an
 * error dialog or the list of unlocked features. A code saved in the app settings is prefilled on
 * show. showIfPromoCodeSaved submits that code directly, while promptLoginForPromoCode asks the
 * user to log in first when such a code exists.
 */
package com.dradatro.android.common.ui.layout;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import at.dradatro.server.comm.resources.data.promotion.RedeemPromoCodeResponse;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.AppResources;
import com.dradatro.android.common.data.PromoFeature;
import com.dradatro.android.common.util.DateUtils2;
import com.dradatro.android.common.util.CommonUtils;
import com.dradatro.android.common.util.promocode.PromoCodeChecker;
import com.dradatro.android.common.util.net.WebserviceRequests;
import com.dradatro.android.common.util.logging.AppLog;
import com.dradatro.android.common.viewmodel.ViewModel;
import com.dradatro.android.webservice.Webservice;
import com.dradatro.android.webservice.callbacks.WebServiceCallback;

import java.util.Map;
import java.util.Set;

public class PromoCodeDialog extends BaseDialog implements View.OnClickListener
{
    /**
     * A new progress dialog is created for each webservice submit and is dismissed by the error
     * path or by showValidationResult; it stays null when a special code is handled locally.
     */
    private ProgressDialog progressDialog;
    
    @Override
    public void show()
    {
        super.show();
        // An empty saved code leaves the input untouched; otherwise the saved code replaces
        // whatever the field holds.
        if (!ViewModel.getInstance().getSettingsViewModel().getAppSettings().promoCode.get().isEmpty())
            setPromoCodeText(ViewModel.getInstance().getSettingsViewModel().getAppSettings().promoCode.get());
        
        // Asks for the soft keyboard to be shown together with the dialog.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
    
    public PromoCodeDialog(Activity activity)
    {
        super(activity, true);
        
    }
    
    @Override
    protected View createView()
    {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // Inflated without a parent, and the submit button routes its clicks to this dialog's
        // onClick.
        View view = inflater.inflate(AppResources.LayoutIds.popup_redeem_promo, null);
        
        view.findViewById(AppResources.IdIds.popup_redeem_promo_submit).setOnClickListener(this);
        
        TextView textView = (TextView) view.findViewById(AppResources.IdIds.popup_redeem_promo_active_features_txt);
        // The feature list is built once, when the view is created, and is not rebuilt after a
        // successful redeem.
        textView.setText(buildActiveFeaturesText());
        
        return view;
    }
    
    /**
     * Builds one line per active feature, "* name", and appends " (valid until date)" unless the
     * feature is lifetime; inactive entries are skipped. For example, a single active feature with
     * an expiry gives "* name (<valid_until> <date>)\n". The "-" line appears only for an empty
     * map, so a map that holds only inactive features yields an empty string.
     */
    private String buildActiveFeaturesText()
    {
        StringBuilder activeFeatures = new StringBuilder();
        Map<String, PromoFeature> activePromoFeatures = PromoCodeChecker.getInstance(activity).getActiveFeatures();
        for (String key : activePromoFeatures.keySet())
        {
            PromoFeature promoFeature = activePromoFeatures.get(key);
            
            if (promoFeature.isActive())
            {
                activeFeatures.append("* " + PromoCodeChecker.getFeatureName(activity, key));
                
                if (!promoFeature.isLifetime())
                {
                    activeFeatures.append(" (" + activity.getString(AppResources.StringIds.valid_until) + " "
                            + DateUtils2.formatDate(promoFeature.getValidUntil().longValue()) + ")");
                }
                
                activeFeatures.append("\n");
            }
        }
        if(activePromoFeatures.isEmpty() == true)
            activeFeatures.append("-\n");
        
        return activeFeatures.toString();
    }
    
    @Override
    public void onClick(View view)
    {
        AppLog.error("dradatro", "promo::onclick");
        int id = view.getId();
        // Only the submit button is handled; clicks from any other id are ignored.
        if (id == AppResources.IdIds.popup_redeem_promo_submit)
        {
            submitPromoCode();
        }
    }
    
    /**
     * checks if the promocode is a special one handled by the project configuration, otherwise redeems it at the webservice
     */
    public void submitPromoCode()
    {
        // With no network, only a toast appears: nothing is sent and the saved code is kept.
        if (!CommonUtils.isNetworkAvailable(getContext()))
        {
            Toast.makeText(getContext(), AppResources.StringIds.no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        
        final EditText edtCode = (EditText) contentView.findViewById(AppResources.IdIds.popup_redeem_promo_edt_code);
        String promoCode = edtCode.getText().toString();
        
        // check code
        if (promoCode != null && !promoCode.equals(""))
        {
            // If checkAndValidateSpecialPromo returns true, the project configuration has handled
            // the code and this dialog simply closes. If it returns false, the code is redeemed at
            // the webservice.
            if (!ApplicationStatus.getInstance().getProjectConfiguration().checkAndValidateSpecialPromo(promoCode))
            {
                progressDialog = new ProgressDialog(activity);
                final String msg = activity.getString(AppResources.StringIds.promocode_validating);
                progressDialog.setMessage(msg);
                // Not cancelable, so the progress dialog stays until one of the callbacks
                // dismisses it.
                progressDialog.setCancelable(false);
                progressDialog.show();
                
                // The callbacks do their view and dialog work inside runOnUiThread, so they are
                // not assumed to arrive on the UI thread.
                Webservice.redeemPromoCode(WebserviceRequests.redeemPromoCode(promoCode, activity), true, new WebServiceCallback()
                {
                    @Override
                    public void onError(final int errorCode, Exception ex, String errorMsg)
                    {
                        AppLog.error("PromoCodeDialog", "promoCodeDialog::onError!");
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Any error clears the saved code, so showIfPromoCodeSaved will
                                // not resubmit it. The hint string is then written into the field
                                // as actual text, not as a hint.
                                ViewModel.getInstance().getSettingsViewModel().getAppSettings().promoCode.set("");
                                setPromoCodeText(activity.getString(AppResources.StringIds.promocode_input_hint));
                                DialogUtils.dismissDialog(activity, progressDialog);
                                
                                final Dialog errorDialog;
                                // Each listed code picks its own message. Every other code,
                                // whether positive or negative, falls to the default server-error
                                // message.
                                switch (errorCode)
                                {
                                    // promocode invalid
                                    case 3:
                                        errorDialog = DialogUtils.createDialog(activity, AppResources.StringIds.error_redeem_promocode_title,
                                                AppResources.StringIds.promocode_invalid, AppResources.StringIds.ok);
                                    break;
                                    
                                    // promocode already used
                                    case 2:
                                        errorDialog = DialogUtils.createDialog(activity, AppResources.StringIds.error_redeem_promocode_title,
                                                AppResources.StringIds.promocode_used, AppResources.StringIds.ok);
                                    break;
                                    
                                    // promocode unknown
                                    case 1:
                                        errorDialog = DialogUtils.createDialog(activity, AppResources.StringIds.error_redeem_promocode_title,
                                                AppResources.StringIds.promocode_unknown, AppResources.StringIds.ok);
                                    break;
                                    
                                    // network error / no network or timeout
                                    case -500:
                                        errorDialog = DialogUtils.createDialog(activity, AppResources.StringIds.error_redeem_promocode_title,
                                                AppResources.StringIds.network_error, AppResources.StringIds.ok);
                                    break;
                                    
                                    // network error / server fail
                                    default:
                                        errorDialog = DialogUtils.createDialog(activity, AppResources.StringIds.error_redeem_promocode_title,
                                                AppResources.StringIds.network_error_server, AppResources.StringIds.ok);
                                    break;
                                }
                                
                                errorDialog.show();
                            }
                        });
                        
                    }
                    
                    @Override
                    public void onSuccess(int responseCode, Object responseData)
                    {
                        
                        RedeemPromoCodeResponse redeemPromoCodeResponse = null;
                        // Only a RedeemPromoCodeResponse clears the saved code and the input. Null
                        // or other data still reaches showValidationResult, which then receives a
                        // null response.
                        if (responseData != null && responseData instanceof RedeemPromoCodeResponse)
                        {
                            redeemPromoCodeResponse = (RedeemPromoCodeResponse) responseData;
                            ViewModel.getInstance().getSettingsViewModel().getAppSettings().promoCode.set("");
                            
                            activity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    setPromoCodeText(activity.getString(AppResources.StringIds.promocode_input_hint));
                                }
                            });
                            
                        }
                        showValidationResult(redeemPromoCodeResponse, null);
                    }
                });
            } else
            {
                DialogUtils.dismissDialog(activity, this);
            }
        } else
        {
            // ask for a valid code
            Toast.makeText(getContext(), AppResources.StringIds.promocode_invalid, Toast.LENGTH_SHORT).show();
            return;
        }
    }
    
    /**
     * Builds the result message: the top text and a blank line, one "* name" line per key that
     * validatePromoFeatures returns, one line per challenge name, then the bottom text. For
     * example, one feature A and null challenges give "top\n\n* A\n\nbot". The only call in this
     * file passes null challenges.
     */
    public void showValidationResult(RedeemPromoCodeResponse response, Set<String> challenges)
    {
        AppLog.debug("PromoCodeDialog", "PromoCodeDialog::validatePromoFeatures!");
        Map<String, PromoFeature> promoFeatures = PromoCodeChecker.getInstance(activity).validatePromoFeatures(response);
        Set<String> codeKeys = promoFeatures.keySet();
        
        StringBuffer sb = new StringBuffer();
        sb.append(activity.getString(AppResources.StringIds.dialog_promocode_top) + "\n\n");
        for (String codeKey : codeKeys)
        {
            sb.append("* " + PromoCodeChecker.getFeatureName(activity, codeKey) + "\n");
        }
        if (challenges != null)
        {
            for (String name : challenges)
                sb.append("* " + name + "\n");
        }
        sb.append("\n" + activity.getString(AppResources.StringIds.dialog_promocode_bot));
        final String message = sb.toString();
        
        // updateUi runs on the calling thread, before the switch to the UI thread below.
        ApplicationStatus.getInstance().getProjectConfiguration().updateUi(getContext());
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Closes the progress dialog and this dialog before showing the result. All three
                // steps run on the UI thread, and the dismiss helpers skip them if the activity is
                // finishing.
                DialogUtils.dismissDialog(activity, progressDialog);
                DialogUtils.dismissDialog(activity, PromoCodeDialog.this);
                DialogUtils.showDialog(activity, DialogUtils.createDialog(activity, activity.getString(AppResources.StringIds.settings_promocode), message, activity.getString(AppResources.StringIds.ok)));
            }
        });
    }
    
    public void setPromoCodeText(String code)
    {
        // The input is looked up in contentView on every call rather than being kept in a field.
        final EditText edtCode = (EditText) contentView.findViewById(AppResources.IdIds.popup_redeem_promo_edt_code);
        edtCode.setText(code);
    }
    
    // Static stuff
    public static boolean promptLoginForPromoCode(final Activity activity)
    {
        // When a code is saved, this shows a login prompt and returns true; otherwise it shows
        // nothing and returns false.
        if (!ViewModel.getInstance().getSettingsViewModel().getAppSettings().promoCode.get().isEmpty())
        {
            
            CustomDialog dlg = new CustomDialog(activity);
            dlg.configure(activity.getApplicationContext().getString(AppResources.StringIds.login), activity.getApplicationContext().getString(AppResources.StringIds.login_first_promocode_deeplink),
                    activity.getApplicationContext().getString(AppResources.StringIds.login), activity.getApplicationContext().getString(AppResources.StringIds.cancel), 0,
                    new CustomDialog.DialogClickListener()
                    {
                        @Override
                        public void onClick(CustomDialog dialog)
                        {
                            dialog.dismiss();
                            
                            Class<?> loginActivityClass = null;
                            try
                            {
                                // The login activity's class name comes from the start
                                // configuration and is loaded by reflection. A
                                // ClassNotFoundException is only logged.
                                loginActivityClass = Class.forName(ApplicationStatus.getInstance().getProjectConfiguration().getAppStartConfiguration().getLoginActivityClassName());
                            } catch (ClassNotFoundException e)
                            {
                                AppLog.error("PromoCodeDialog", "PromoCodeDialog::StartLogin, cannot find login activity class "
                                        + ApplicationStatus.getInstance().getProjectConfiguration().getAppStartConfiguration().getLoginActivityClassName());
                            }
                            
                            Intent intent = new Intent(activity, loginActivityClass);
                            // CLEAR_TOP makes an existing login activity in the task come to the
                            // front and finishes the activities above it.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(intent);
                            
                        }
                    },
                    new CustomDialog.DialogNegativeCallback()
                    {
                        @Override
                        public void onNegativeClick(CustomDialog dialog)
                        {
                            dialog.dismiss();
                        }
                    });
            dlg.show();
            return true;
        }
        
        return false;
    }
    
    /**
     * Submits the saved code without ever calling show() on this dialog, so only the progress,
     * error or result dialogs become visible.
     */
    public static void showIfPromoCodeSaved(Activity activity)
    {
        if (!ViewModel.getInstance().getSettingsViewModel().getAppSettings().promoCode.get().isEmpty())
        {
            PromoCodeDialog promocodeDialog = new PromoCodeDialog(activity);
            promocodeDialog.setPromoCodeText(ViewModel.getInstance().getSettingsViewModel().getAppSettings().promoCode.get());
            promocodeDialog.submitPromoCode();
        }
    }
}
