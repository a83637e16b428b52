/*
 * Binder that holds the service instance it was constructed with.
 */
package com.dradatro.android.pushup.service;

import android.app.Service;
import android.os.Binder;

public class ServiceBinder<T extends Service> extends Binder {
	private T service;

	public ServiceBinder(T service) {
		this.service = service;
	}
}
