/*
 * Checks how the helper tags an OkHttp request with the actions opened by beforeInvocation and
 * closed by afterInvocation. The X-UEM-Action header lists the open actions from outer to inner
 * after "PA=", joined by slashes. The header is absent when no action is open.
 */
package com.dradatro.android.compuware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompuwareHelperTest {

    /** A request is tagged with the innermost open action and keeps its method, body and headers. */
    @Test
    public void nestedActionsTagRequestWithInnermostAction() {
        CompuwareHelper helper = new CompuwareHelper();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), "{}");
        Request request = new Request.Builder().url("http://127.0.0.1/me").header("X-Token", "t").post(body).build();

        // With no open action, the very same request object comes back.
        assertSame(request, helper.requestInterception(request, request.urlString()));

        helper.beforeInvocation("Upload");
        helper.beforeInvocation("WebRequestUserMe");
        Request inner = helper.requestInterception(request, request.urlString());
        assertTrue(inner.header("X-UEM-Action").startsWith("PA=Upload/WebRequestUserMe;"));
        assertEquals("POST", inner.method());
        // The tagged request is a new one, but it keeps the same body instance.
        assertSame(body, inner.body());
        assertEquals("t", inner.header("X-Token"));
        assertEquals("http://127.0.0.1/me", inner.urlString());

        helper.afterInvocation("WebRequestUserMe");
        assertTrue(helper.requestInterception(request, request.urlString()).header("X-UEM-Action").startsWith("PA=Upload;"));

        helper.afterInvocation("Upload");
        // Closing "Upload" a second time, with nothing open, does not throw and leaves no header.
        helper.afterInvocation("Upload");
        assertNull(helper.requestInterception(request, request.urlString()).header("X-UEM-Action"));
    }
}
