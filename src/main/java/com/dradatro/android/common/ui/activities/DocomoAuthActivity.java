package com.dradatro.android.common.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;

import docomo.DocomoIdService;

/**
 * Signs the user in at Docomo ID and hands the result back to the caller: result 1 with extras
 * "docomoProfile", "accessToken" and "refreshToken" (callers also know 2, an error with
 * "errorCode" and "errorMessage", and 3, cancelled).
 */
public class DocomoAuthActivity extends Activity {

    public static final int RESULT_AUTHORIZED = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        String[] account = DocomoIdService.signIn();
        result.putExtra("docomoProfile", new DocomoProfile(account[0], account[1]));
        result.putExtra("accessToken", account[2]);
        result.putExtra("refreshToken", account[3]);
        setResult(RESULT_AUTHORIZED, result);
        finish();
    }

    /**
     * The signed-in Docomo account.
     */
    public static class DocomoProfile implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String id;
        private final String email;

        public DocomoProfile(String id, String email) {
            this.id = id;
            this.email = email;
        }

        public String getId() {
            return id;
        }

        public String getEmail() {
            return email;
        }
    }
}
