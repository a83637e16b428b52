package com.dradatro.android.webservice;

/**
 * Generic converter interface for parsing responses and encoding data for requests.
 *
 * @param <Request>  the result type of encoding
 * @param <Response> the result object type after parsing
 */
public interface Converter<Request, Response> {

    /**
     * @param request the objects to encode
     * @return the encoded request
     */
    Request toRequest(Object... request);

    /**
     * @param response the response body
     * @return an object representing the server response
     */
    Response toResponse(String response);

    default Request encode(Object... request) {
        return toRequest(request);
    }

    default Response parse(String response) {
        return toResponse(response);
    }
}
