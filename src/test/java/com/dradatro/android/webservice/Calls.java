package com.dradatro.android.webservice;

import static org.junit.Assert.assertNotNull;

import com.dradatro.android.webservice.callbacks.WebServiceCallback;
import com.google.gson.Gson;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test calls through Webservice: send, wait for the answer.
 */
public final class Calls {
    private Calls() {
    }

    public interface Request {
        void send(WebServiceCallback callback) throws Exception;
    }

    /** An answer: on success the response, on an error the server's message. */
    public static final class Outcome {
        public boolean success;
        public int status;
        public Object result;
        public LinkedBlockingQueue<Outcome> queue;
    }

    /** Sends and waits for the first outcome; later ones stay in the outcome's queue. */
    public static Outcome call(Request request) throws Exception {
        final LinkedBlockingQueue<Outcome> queue = new LinkedBlockingQueue<>();
        request.send(new WebServiceCallback() {
            @Override
            public void onSuccess(int statusCode, Object response) {
                Outcome outcome = new Outcome();
                outcome.success = true;
                outcome.status = statusCode;
                outcome.result = response;
                queue.add(outcome);
            }

            @Override
            public void onError(int statusCode, Exception exception, String response) {
                Outcome outcome = new Outcome();
                outcome.status = statusCode;
                outcome.result = response;
                queue.add(outcome);
            }
        });
        Outcome outcome = queue.poll(20, TimeUnit.SECONDS);
        assertNotNull("no answer", outcome);
        outcome.queue = queue;
        return outcome;
    }

    /** The request object as it is, the answer by Gson: what the app's converters do. */
    public static <Q, R> Converter<Q, R> convert(final Q request, final Class<R> responseType) {
        return new Converter<Q, R>() {
            @Override
            public Q toRequest(Object... objects) {
                return request;
            }

            @Override
            public R toResponse(String response) {
                return response == null || response.isEmpty() ? null : new Gson().fromJson(response, responseType);
            }
        };
    }
}
