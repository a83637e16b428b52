package com.dradatro.android.common.compuware;

import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.webservice.WebserviceHooks;

/**
 * Static entry points that forward to the configured interceptor. Each one does nothing while
 * tracking is disabled.
 */
public abstract class CompuwareReporter {
	/**
	 * Reports calling a specific method call. This call should be coupled with a leaveAction.
	 */
	public static void enterAction(String method) {
		// The flag is read on every call, so a change in the configuration takes effect at once.
		if (isTrackingEnabled()) {
			ApplicationStatus.getInstance().getProjectConfiguration().getInterceptor().enterAction(method);
		}
	}

	/**
	 * Reports finishing a specific method call. This call should be coupled with a enterAction.
	 */
	public static void leaveAction(String method) {
		if (isTrackingEnabled()) {
			// Forwards to leaveAction, which calls afterInvocation and so closes the action opened
			// by enterAction.
			ApplicationStatus.getInstance().getProjectConfiguration().getInterceptor().leaveAction(method);
		}
	}

	/**
	 * Reports the end of an event. This should NOT be coupled with an enter/leaveAction-call.
	 * 
	 * @param event
	 *            the event name
	 * @param values
	 *            values reported with the event
	 */
	public static void reportEvents(String event, WebserviceHooks.KeyValue... values) {
		if (isTrackingEnabled()) {
			ApplicationStatus.getInstance().getProjectConfiguration().getInterceptor().logEvent(event, values);
		}
	}
	
	/**
	 * Reports any error. This should NOT be coupled with an enter/leaveAction-call.
	 * 
	 * @param message
	 *            the error message
	 * @param e
	 *            the error
	 */
	public static void reportError(String message, Throwable e) {
		if (isTrackingEnabled()) {
			ApplicationStatus.getInstance().getProjectConfiguration().getInterceptor().logError(message, e);
		}
	}

	private static synchronized boolean isTrackingEnabled() {
		return ApplicationStatus.getInstance().getProjectConfiguration().isCompuwareTrackingEnabled();
	}
}
