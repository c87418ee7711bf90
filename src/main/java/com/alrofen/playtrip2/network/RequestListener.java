/*
 * Callbacks RequestTask raises from its AsyncTask UI-thread hooks: onStart, then success, failure
 * or cancel, then onFinish.
 */
package com.alrofen.playtrip2.network;

public interface RequestListener {

	public void onSuccess(RequestTask requestTask, String result);

	public void onFailure(RequestTask requestTask, String result);

	public void onCancel(RequestTask requestTask);

	public void onStart(RequestTask requestTask);
	public void onFinish(RequestTask requestTask);
}
