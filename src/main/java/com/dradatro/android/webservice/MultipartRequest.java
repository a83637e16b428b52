/*
 * Queued upload request carrying the file uri, form field name, content type and extra form fields
 * that RequestQueue passes to HttpHelper.postAsyncMultipart when it sees this type.
 */
package com.dradatro.android.webservice;

import android.net.Uri;

import com.dradatro.android.webservice.callbacks.ResponseCallback;

import java.util.Hashtable;

public class MultipartRequest extends PendingRequest {

    public String contentType;
    public Uri uri;
    public Hashtable<String, String> formParams;
    public String fieldName;

    public MultipartRequest(String url,
                            String fieldName,
                            String contentType,
                            Hashtable<String, String> headers,
                            Hashtable<String, String> formParams,
                            ResponseCallback listener, Uri uri) {
        // Always POST with no string body; the file content comes from uri.
        super(url, "POST", headers, null, listener);
        this.uri = uri;
        this.formParams = formParams;
        this.fieldName = fieldName;
        this.contentType = contentType;
    }
}
