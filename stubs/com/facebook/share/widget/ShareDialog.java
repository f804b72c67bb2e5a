/*
 * Stand-in for the sharing service's share dialog (com.facebook), which is not rebuilt: there
 * is no service to post to, so show() reports a cancel to the registered callback.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

	private FacebookCallback<Sharer.Result> callback;

	public ShareDialog(Activity activity) {
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback,
			int requestCode) {
		this.callback = callback;
	}

	public void show(ShareLinkContent content) {
		if (callback != null)
			callback.onCancel();
	}
}
