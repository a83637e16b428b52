package com.dradatro.android.common.ui.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.widget.ArrayAdapter;

import com.dradatro.android.common.util.DeviceMappings;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestions for an e-mail field: the e-mail addresses of the accounts on the device.
 */
public class EmailAdapterFactory
{
    public static ArrayAdapter<String> createAdapter(Activity activity)
    {
        List<String> emails = new ArrayList<>();
        try
        {
            for (Account account : AccountManager.get(activity).getAccounts())
            {
                if (DeviceMappings.EmailPatterns.pattern.matcher(account.name).matches() && !emails.contains(account.name))
                {
                    emails.add(account.name);
                }
            }
        }
        catch (SecurityException e)
        {
            // no permission to read the accounts: no suggestions
        }
        return new ArrayAdapter<>(activity, android.R.layout.simple_dropdown_item_1line, emails);
    }
}
