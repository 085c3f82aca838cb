/*
 * Keeps one TileEntry per tile file name and starts a background HTTP download for each tile that
 * is neither on disk nor already being fetched. getTile runs on the caller's thread and reads and
 * writes the map and entry state there. fetch starts a new thread per tile, which writes the body
 * to a .part file, renames it into place, and only then sets state 2 and sends a message with arg1
 * 51 to the handler given at construction. A failed or non-200 fetch sets the state back to 0, so
 * the next getTile call for that tile tries again.
 */
package com.fenvalio.android.tiles;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenvalio.android.maps.MapView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Fetches tiles from the URL that LayerManager gives for a layer at a level, adding x, y and l
 * (the level), into a file cache, and posts arg1 = 51 to the map's handler when one arrives.
 */
final class TileLoader {
	/** state 0: not fetched (or the fetch failed), 1: fetching, 2: in the file at path. */
	static final class TileEntry {
		/**
		 * Volatile because the download thread writes it while getTile reads it on the calling
		 * thread.
		 */
		public volatile int state = 0;
		public String path = null;
	}

	private final MapView mapView;
	private final Handler handler;
	private final File cacheDir;
	/**
	 * Keyed by tile file name; entries are never removed, so every tile ever asked for keeps its
	 * entry for the loader's life.
	 */
	private final HashMap<String, TileEntry> entries = new HashMap<String, TileEntry>();

	TileLoader(Context context, MapView mapView, Handler handler) {
		this.mapView = mapView;
		this.handler = handler;
		cacheDir = new File(context.getCacheDir(), "tiles");
		cacheDir.mkdirs();
	}

	/**
	 * The file name holds layer, map type, level, x and y, since the canvas's bitmap cache is keyed
	 * by file name. A tile neither cached nor being fetched is fetched.
	 */
	TileEntry getTile(int layerId, int mapType, int x, int y, int zoom) {
		// For example, layer 3, map type 1, zoom 12, x 5, y 7 gives 3_1_12_5_7.png.
		String name = layerId + "_" + mapType + "_" + zoom + "_" + x + "_" + y + ".png";
		TileEntry entry = entries.get(name);
		if (entry == null) {
			entry = new TileEntry();
			entry.path = new File(cacheDir, name).getPath();
			entries.put(name, entry);
		}
		// Only state 0 leads to a disk check or fetch; entries at 1 or 2 are returned as they are,
		// so a tile in flight is not fetched twice.
		if (entry.state == 0) {
			String url = mapView.getLayerManager().getTileUrl(mapType, layerId, zoom);
			// A file left from an earlier run counts as loaded without any request; with no URL
			// for the layer the entry stays at 0 and is tried again next call.
			if (new File(entry.path).exists()) {
				entry.state = 2;
			} else if (url != null) {
				entry.state = 1;
				fetch(entry, url + "&x=" + x + "&y=" + y + "&l=" + zoom);
			}
		}
		return entry;
	}

	private void fetch(final TileEntry entry, final String url) {
		new Thread(new Runnable() {
			public void run() {
				BasicHttpParams params = new BasicHttpParams();
				// Connect and read timeouts are both 20 seconds; a timeout ends in the catch below
				// and resets the entry.
				HttpConnectionParams.setConnectionTimeout(params, 20000);
				HttpConnectionParams.setSoTimeout(params, 20000);
				// Written aside first, so the canvas never decodes half a tile.
				File part = new File(entry.path + ".part");
				try {
					HttpResponse response = new DefaultHttpClient(params).execute(new HttpGet(url));
					if (response.getStatusLine().getStatusCode() == 200) {
						FileOutputStream out = new FileOutputStream(part);
						response.getEntity().writeTo(out);
						out.close();
						// State 2 and the message come only after the rename succeeds, so the
						// final path never holds a partial body.
						if (part.renameTo(new File(entry.path))) {
							entry.state = 2;
							Message message = handler.obtainMessage();
							message.arg1 = 51;
							handler.sendMessage(message);
							return;
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Reached on a non-200 status, a failed rename or an IOException, so the tile is
				// retried later.
				entry.state = 0;
			}
		}).start();
	}
}
