/*
 * Stand-in for the sharing service (com.facebook), which is not rebuilt: the outcome of a share.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
