/*
 * Implements each RequestListener callback as a no-op, so an anonymous subclass overrides only the
 * callbacks it needs.
 */
package com.alrofen.playtrip2.network;

public abstract class RequestListenerAdapter implements RequestListener {

	@Override
	public void onSuccess(RequestTask requestTask, String result) {
	}

	@Override
	public void onFailure(RequestTask requestTask, String result) {
	}

	@Override
	public void onCancel(RequestTask requestTask) {
	}

	@Override
	public void onStart(RequestTask requestTask) {
	}

	@Override
	public void onFinish(RequestTask requestTask) {
	}


}
