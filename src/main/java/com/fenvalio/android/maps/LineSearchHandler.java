/*
 * The message carries nothing: lineResults and errorCode are read from the search itself when the
 * message is handled, and other what values are ignored.
 */
package com.fenvalio.android.maps;

import android.os.Handler;
import android.os.Message;

/** Hands a finished line search (what 1) to the TBusLineSearch's listener. */
final class LineSearchHandler extends Handler {
	private final TBusLineSearch search;

	LineSearchHandler(TBusLineSearch search) {
		this.search = search;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			search.listener.onBusLineResult(search.lineResults, search.errorCode);
		}
	}
}
