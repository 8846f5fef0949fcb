package com.appnext.appnextsdk;

import android.content.Context;

/**
 * Stand-in for the Appnext ad service, which is not here: it keeps the calls the app makes and
 * shows nothing.
 */
public class Appnext {

	public Appnext(Context context) {
	}

	public void setAppID(String appID) {
	}

	public void showBubble() {
	}
}
