/*
 * Delivers on the handler's looper thread; messages with any other what are ignored, and obj must
 * hold a TTransitResult for the cast to succeed.
 */
package com.fenvalio.android.maps;

import android.os.Handler;
import android.os.Message;

/** Hands a finished route search (what 1, result in obj, code in arg2) to the TBusRoute's listener. */
final class RouteHandler extends Handler {
	private final TBusRoute route;

	RouteHandler(TBusRoute route) {
		this.route = route;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			route.listener.onTransitResult((TTransitResult) msg.obj, msg.arg2);
		}
	}
}
