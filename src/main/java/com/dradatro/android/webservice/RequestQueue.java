/*
 * Static, process-wide queue that runs PendingRequests one at a time on a single background
 * thread. enqueue checks connectivity, appends the request and wakes the worker, which takes
 * requests from the front and passes them to dispatch. dispatch wraps the caller's listener, and
 * send picks the HttpHelper call; that call blocks, so listeners run on the worker thread. A 401
 * on a url that isn't a known endpoint queues a login at the front and re-sends the original
 * request once the login succeeds. initialize should run first: without it, multipart uploads get
 * a null context and connectivity is not checked.
 */
package com.dradatro.android.webservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dradatro.android.webservice.callbacks.ResponseCallback;

import java.util.Hashtable;
import java.util.Vector;

public class RequestQueue {

    public interface QueueCallback {
        void onWorkerStopped();
    }

    private static QueueCallback idleCallback;

    /**
     * Each Vector method is synchronized on its own, so callers can add while the worker removes
     * without holding lock.
     */
    private static Vector<PendingRequest> queue = new Vector<PendingRequest>();
    private static Thread worker;
    /**
     * Guarded by lock in wakeWorker. It becomes true before the thread starts, so a second enqueue
     * in the meantime notifies instead of starting another worker.
     */
    private static boolean running = false;
    private static Object lock = new Object();
    private static Context context;
    private static ConnectivityManager connectivityManager;

    private static boolean stopped = false;

    public static void initialize(Context context) {
        if (context != null) {
            // Keeps the application context so that a short-lived context such as an activity is
            // not held by this static field.
            RequestQueue.context = context.getApplicationContext();
            RequestQueue.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
    }

    private static void enqueueFirst(PendingRequest pendingRequest) {
        // Index 0 makes this the next request the worker takes, ahead of everything already
        // waiting; no connectivity check is done here.
        queue.insertElementAt(pendingRequest, 0);

        wakeWorker();
    }

    /**
     * Put the pendingRequest on the queue for execution
     *
     * @param pendingRequest the pendingRequest to execute
     */
    public static void enqueue(PendingRequest pendingRequest) {
        if (pendingRequest != null) {
            // Without a connection the request is not queued, and the listener gets -500 at once
            // on the calling thread, the same code HttpHelper uses for transport failures.
            if (!isNetworkAvailable()) {
                if (pendingRequest.listener != null) {
                    pendingRequest.listener.onError(-500, new Exception("no connection"), "", new Hashtable<String, String>());
                }
                return;
            }

            queue.add(pendingRequest);

            wakeWorker();
        }
    }

    private static void wakeWorker() {
        synchronized (lock) {
            if (!running) {
                // lazily instantiate the worker if it isn't active
                running = true;
                startWorker();
            } else {
                // the worker is already active, so wake it up to handle the new pendingRequest
                lock.notify();
            }
        }
    }

    private static void startWorker() {
        worker = new Thread() {
            @Override
            public void run() {
                running = true;
                stopped = false;

                while (!stopped) {
                    synchronized (lock) {
                        // The worker sleeps only while the queue is empty; wait releases lock so
                        // wakeWorker can enter and notify.
                        if (queue.isEmpty()) {
                            try {
                                lock.wait();
                            } catch (InterruptedException e) {
                            }
                        }
                    }

                    // The queue is checked again because the wait can also end by interruption or
                    // a spurious wakeup with nothing queued.
                    if (!stopped && !queue.isEmpty()) {
                        PendingRequest pendingRequest = queue.firstElement();
                        queue.remove(pendingRequest);
                        // The whole HTTP call runs on this thread, so the next request starts only
                        // after this one's callback has returned.
                        dispatch(pendingRequest);
                    }
                }

                running = false;

                if (idleCallback != null) {
                    idleCallback.onWorkerStopped();
                }
            }
        };

        worker.start();
    }

    private static void dispatch(final PendingRequest request) {
        request.callback = new ResponseCallback() {
            @Override
            public void onError(int responseCode, Exception e, String response, Hashtable<String, String> responseHeaders) {
                // keep the session token out of the log
                String sessionToken = Webservice.getSessionToken();
                String loggedUrl = request.url;
                if (loggedUrl != null && sessionToken != null && !sessionToken.isEmpty()) {
                    loggedUrl = loggedUrl.replace(sessionToken, "***");
                }
                Webservice.Logger.error("WebService_lib", loggedUrl + " failed with status " + responseCode + " response " + response, e);

                // on an unauthorized response, log in once and retry the request afterwards
                if (responseCode == 401 && !Webservice.isKnownEndpointUrl(request.url) && request.retryCount == 0) {
                    // retryCount becomes 1 before the login, so if the re-sent request gets 401
                    // again the condition fails and the listener receives that error.
                    request.retryCount++;
                    // The login's token is kept for the retry; the listener hears of the login
                    // only if it fails, and otherwise gets the retried request's outcome.
                    PendingRequest loginRequest = Webservice.createLoginRequest(new ResponseCallback() {
                        @Override
                        public void onSuccess(int loginCode, String loginResponse, Hashtable<String, String> loginHeaders) {
                            Webservice.storeLoginToken(loginResponse);
                        }

                        @Override
                        public void onError(int loginCode, Exception loginError, String loginResponse, Hashtable<String, String> loginHeaders) {
                            if (request.listener != null) {
                                request.listener.onError(loginCode, loginError, loginResponse, loginHeaders);
                            }
                        }
                    });
                    if (loginRequest != null) {
                        // parent links the login to the request it unlocks; the login's wrapped
                        // onSuccess stores the token and then dispatches this request again.
                        loginRequest.parent = request;
                        RequestQueue.enqueueFirst(loginRequest);
                    } else if (request.listener != null) {
                        request.listener.onError(responseCode, e, response, responseHeaders);
                    }
                } else if (request.listener != null) {
                    request.listener.onError(responseCode, e, response, responseHeaders);
                }
            }

            @Override
            public void onSuccess(int responseCode, String response, Hashtable<String, String> responseHeaders) {
                if (request.listener != null) {
                    request.listener.onSuccess(responseCode, response, responseHeaders);
                }

                // the response from the login call succeeded => continue with the request
                if (request.parent != null) {
                    // The parent is dispatched directly on the worker thread instead of being
                    // queued, so it runs before anything else waiting, with a fresh callback
                    // wrapper.
                    RequestQueue.dispatch(request.parent);
                }
            }
        };

        send(request);
    }

    private static void send(PendingRequest request) {

        // attach the current session token unless the url already carries one; request.url
        // stays as it is, so a retry after a new login sends the new token
        String url = request.url;
        if (Webservice.getSessionToken() != null && !url.contains("access_token")) {
            url = withAccessToken(url);
        }

        // MultipartRequest is tested first because its method is also POST, and it would otherwise
        // be sent as a plain post without its file.
        if (request instanceof MultipartRequest) {
            MultipartRequest multipartRequest = (MultipartRequest) request;
            HttpHelper.postAsyncMultipart(context,
                    url,
                    multipartRequest.uri,
                    multipartRequest.fieldName,
                    multipartRequest.contentType,
                    multipartRequest.headers,
                    multipartRequest.formParams,
                    multipartRequest.callback);
        } else if (request.method.equals("POST")) {
            HttpHelper.post(url, request.headers, request.body, request.callback);
        } else if (request.method.equals("GET")) {
            HttpHelper.get(url, request.headers, request.callback);
        } else if (request.method.equals("DELETE")) {
            HttpHelper.delete(url, request.headers, request.callback);
        } else if (request.method.equals("PUT")) {
            HttpHelper.put(url, request.headers, request.body, request.callback);
        }
    }

    private static String withAccessToken(String url) {
        // Only urls that Webservice.containsBaseUrl accepts get the token; e.g. with token abc,
        // /items becomes /items?access_token=abc and /items?page=2 becomes
        // /items?page=2&access_token=abc.
        if (Webservice.containsBaseUrl(url)) {
            String suffix;
            if (url.contains("?")) {
                suffix = "&";
            } else {
                suffix = "?";
            }
            url += suffix + "access_token" + "=" + Webservice.getSessionToken();
        }
        return url;
    }

    private static boolean isNetworkAvailable() {
        // Defaults to true, so every request is queued until initialize has supplied a
        // ConnectivityManager.
        boolean result = true;

        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            result = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        }
        return result;
    }
}
