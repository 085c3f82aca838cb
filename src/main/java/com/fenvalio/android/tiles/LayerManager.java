/*
 * Builds an in-memory catalogue of map types from a layers.xml document, where each map type has a
 * table of tile layers for each level. The constructor first dispatches a message with no path. A
 * background thread then downloads the remote copy into the app's files directory and dispatches a
 * second message naming the saved file. loadLayers walks every MapType element through
 * parseMapType, which fills level rows through setLayer and records distinct layers in a list
 * shared by all map types. The lookup methods find a map type by id or name and index its layers
 * by level minus minLevel.
 */
package com.fenvalio.android.tiles;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URI;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.xmlpull.v1.XmlPullParser;

import com.fenvalio.android.maps.LayerItem;

public final class LayerManager {
	/**
	 * Its contents are replaced only when a load finds at least one MapType.
	 */
	ArrayList<MapTypeInfo> mapTypes = null;

	/**
	 * Holds distinct layers from every map type, compared with equals; getLayerId searches this
	 * list.
	 */
	private ArrayList<LayerItem> layers = null;

	private String dataDir = null;

	private final String layersUrl = LayerConfig.getUrl();

	/**
	 * Set after any load that finishes, even one that found no map types; getMapTypeNames returns
	 * null until then.
	 */
	boolean loaded = false;

	Context context = null;

	private String[] names = null;

	/**
	 * Holds layers as [level - minLevel][slot]. A row stays null until a Level element allocates
	 * it.
	 */
	public static final class MapTypeInfo {
		public String name = null;

		public ArrayList<String> subNames = new ArrayList<String>();

		public int id = 0;

		public int minLevel = 0;

		public int maxLevel = 0;

		public LayerItem[][] layers = null;

	}

	public LayerManager(Context c) {
		this.context = c;
		// Environment.getDataDirectory()=/data
		dataDir = Environment.getDataDirectory().toString();
		// The result is "/data/data/<package>/files/tianditu/". The trailing slash matters because
		// "layers.xml" is appended to it directly.
		dataDir += ("/data/");
		dataDir += context.getPackageName();
		dataDir += ("/files/tianditu/");
		mapTypes = new ArrayList<MapTypeInfo>();
		layers = new ArrayList<LayerItem>();

		loaded = false;
		// dispatchMessage handles the message synchronously on the calling thread. With obj left
		// null, the bundled layers load before the constructor returns.
		Message msg = handler.obtainMessage();
		msg.what = 1;
		handler.dispatchMessage(msg);
		new Thread(new Runnable() {
			@Override
			public final void run() {
				BasicHttpParams params = new BasicHttpParams();// 设置请求参数
				// Connect and read timeouts are both 20 seconds.
				HttpConnectionParams.setConnectionTimeout(params, 20000);// 连接时间
				HttpConnectionParams.setSoTimeout(params, 20000);// 读取超时时间
				HttpGet request = new HttpGet();// 创建request对象
				File dir = new File(dataDir);
				// The directory must exist before the RandomAccessFile below can create layers.xml
				// in it.
				if (!dir.exists())
					dir.mkdirs();
				HttpClient httpclient = new DefaultHttpClient(params);// 创建HttpClient对象
				request.setURI(URI.create(layersUrl));
				try {
					HttpResponse response = httpclient.execute(request);
					// 得到返回内容
					if (response.getStatusLine().getStatusCode() == 200
							|| response.getStatusLine().getStatusCode() == 206) {
						// 取出回应字节输入流
						InputStream inputstream = response.getEntity()
								.getContent();
						// A response without a Content-Type header is not saved and triggers no
						// reload.
						if (response.getEntity().getContentType() != null) {
							// 创建随机访问对象
							RandomAccessFile file = new RandomAccessFile(
									dataDir + "layers.xml", "rw");
							// Truncating first keeps a shorter download from leaving the old
							// file's tail behind.
							file.setLength(0);// 清空旧文件
							byte[] buffer = new byte[1024];// 开辟缓冲区域
							int count = 0;// 开始读取内容
							while ((count = inputstream.read(buffer)) != -1) {
								file.write(buffer, 0, count);// 写入文件
							}
							inputstream.close();// 关闭输入流
							file.close();// 关闭写入流
							// This dispatch runs on the download thread, so the reload happens
							// there rather than on the thread that built the manager.
							Message msg = handler.obtainMessage();
							msg.what = 1;
							msg.obj = dataDir + "layers.xml";
							handler.dispatchMessage(msg);
						}
					}
				} catch (IOException e) {
				}
				// Runs after a success or a swallowed IOException. A failed download leaves the
				// earlier load in place.
				httpclient.getConnectionManager().shutdown();
			}
		}).start();
	}

	/**
	 * Returns a copy of the sub names from the first map type with this id whose list is
	 * non-empty, or null if there is none.
	 */
	public final String[] getSubNames(int id) {
		if (this.mapTypes != null)
			for (int i = 0; i < this.mapTypes.size(); i++) {
				MapTypeInfo info = this.mapTypes.get(i);
				if (info.id == id && info.subNames != null
						&& info.subNames.size() != 0) {
					String[] subnames = new String[info.subNames.size()];
					for (int k = 0; k < subnames.length; k++) {
						subnames[k] = info.subNames.get(k).substring(0);
					}
					return subnames;
				}
			}
		return null;
	}

	/**
	 * The returned row is the stored array itself and may hold null slots. For example, minLevel 3
	 * and level 5 give index 2.
	 */
	public final LayerItem[] getLayers(int type, int level) {
		if (mapTypes != null)
			for (int i = 0; i < mapTypes.size(); i++) {
				if (mapTypes.get(i).id == type) {
					LayerItem[][] levels = mapTypes.get(i).layers;
					int index = level - mapTypes.get(i).minLevel;
					if (levels == null || index < 0 || index >= levels.length)
						return null;
					return levels[index];
				}
			}
		return null;
	}

	/**
	 * Returns -1 when no recorded layer has this name.
	 */
	public final int getLayerId(String name) {
		for (int i = 0; i < layers.size(); i++) {
			LayerItem item = layers.get(i);
			if (item.getName().equals(name)) {
				return item.getId();
			}
		}
		return -1;
	}

	public final String[] getMapTypeNames() {
		if (loaded) {
			String[] typeNames = new String[this.mapTypes.size()];
			for (int i = 0; i < this.mapTypes.size(); i++) {
				typeNames[i] = this.mapTypes.get(i).name.substring(0);
			}
			return typeNames;
		} else
			return null;
	}

	/**
	 * Returns 0 when no map types are loaded and -1 when none has this name.
	 */
	public final int getMapTypeId(String name) {
		if (mapTypes == null || mapTypes.size() == 0)
			return 0;
		for (int i = 0; i < mapTypes.size(); i++) {
			MapTypeInfo info = mapTypes.get(i);
			if (info.name.equals(name))
				return info.id;
		}
		return -1;
	}

	/**
	 * Returns 0 both when the list is empty and when no type has this id. The same holds for
	 * getMaxLevel.
	 */
	public final int getMinLevel(int mapTypeId) {
		if (mapTypes == null || mapTypes.size() == 0)
			return 0;
		for (int i = 0; i < mapTypes.size(); i++) {
			MapTypeInfo info = mapTypes.get(i);
			if (info.id == mapTypeId)
				return info.minLevel;
		}
		return 0;
	}

	public final int getMaxLevel(int mapTypeId) {
		if (mapTypes == null || mapTypes.size() == 0)
			return 0;
		for (int i = 0; i < mapTypes.size(); i++) {
			MapTypeInfo info = mapTypes.get(i);
			if (info.id == mapTypeId)
				return info.maxLevel;
		}
		return 0;
	}

	public final String getTileUrl(int mapType, int layerId, int level) {
		if (this.mapTypes != null) {
			MapTypeInfo info = null;
			for (int m = 0; m < this.mapTypes.size(); m++) {
				if (this.mapTypes.get(m).id == mapType) {
					info = this.mapTypes.get(m);
					break;
				}
			}
			if (info == null)
				return null;
			// The range check must come first, because the index level - minLevel is only valid
			// inside it.
			if (level > info.maxLevel || level < info.minLevel
					|| info.layers[level - info.minLevel] == null)
				return null;
			// A level whose row no Level element filled has no layers. Only type 0 layers match;
			// slots a Level declared but no Layer filled stay null and are skipped.
			for (int k = 0; k < info.layers[level - info.minLevel].length; k++) {
				LayerItem layer = info.layers[level - info.minLevel][k];
				if (layer == null)
					continue;
				if (layer.getId() == layerId && layer.getType() == 0) {
					return info.layers[level - info.minLevel][k].getValue();
				}
			}
		}
		return null;
	}

	/**
	 * The parser must be on a MapType start tag. Attributes are read by position: name, id,
	 * minLevel, maxLevel, then a comma-separated list of sub names.
	 */
	private MapTypeInfo parseMapType(XmlPullParser parser)
			throws Exception {
		MapTypeInfo mapType = null;
		String name = null;
		LayerItem layer = null;
		int layersPos = 0, layerPos = 0;
		mapType = new MapTypeInfo();
		mapType.name = String.copyValueOf(parser.getAttributeValue(0)
				.toCharArray());
		mapType.id = Integer.parseInt(parser.getAttributeValue(1));
		mapType.minLevel = Integer.parseInt(parser.getAttributeValue(2));
		mapType.maxLevel = Integer.parseInt(parser.getAttributeValue(3));
		// The long arithmetic catches a row count that overflows int. For example, minLevel
		// Integer.MIN_VALUE with maxLevel 0 gives 2^31 rows.
		if (mapType.maxLevel < mapType.minLevel
				|| (long) mapType.maxLevel - mapType.minLevel + 1 > Integer.MAX_VALUE)
			throw new Exception("invalid level range");
		String subNames = parser.getAttributeValue(4);
		if (subNames != null) {
			// "A,地名,B" yields A and B. "A,,B" keeps an empty name in the middle, while a trailing
			// empty piece is dropped.
			while (subNames.contains(",")) {
				String subName = subNames.substring(0, subNames.indexOf(","));
				if (!subName.equals("地名"))
					mapType.subNames.add(subName);
				subNames = subNames.substring(subNames.indexOf(",") + 1);
			}
			if (subNames.length() != 0 && !subNames.equals("地名")) {
				mapType.subNames.add(subNames);
			}
		}
		mapType.layers = new LayerItem[mapType.maxLevel - mapType.minLevel + 1][];

		// The first event is the MapType start tag itself, which matches neither Level nor Layer.
		int type = parser.getEventType();

		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_TAG:
				name = parser.getName();
				// Rows are filled in the order Level elements appear, not by any level number.
				// Attribute 1 gives the row's slot count.
				if (name.equals("Level")) {
					String level = parser.getAttributeValue(1);
					int len = Integer.parseInt(level);
					layerPos = 0;
					if (len < 0 || layersPos < 0
							|| layersPos >= mapType.layers.length)
						throw new Exception("invalid level entry");
					mapType.layers[layersPos] = new LayerItem[len];
					if (parser.getEventType() == XmlPullParser.END_TAG) {
						layersPos++;
						layerPos = 0;
					}
					break;
				} else if (name.equals("Layer")) {
					layer = new LayerItem();
					int id = Integer.parseInt(parser.getAttributeValue(0));
					int layerType = Integer.parseInt(parser.getAttributeValue(1));
					String layerName = parser.getAttributeValue(2);
					layer.setId(id);
					layer.setType(layerType);
					layer.setName(layerName);
					// nextText leaves the parser on the Layer end tag. That makes the END_TAG
					// checks below true, so the slot is filled here.
					String value = parser.nextText().trim();
					String val1;
					if (value.contains(",")) {
						val1 = value.substring(0, value.indexOf(","));
						layer.setValue(val1);
					} else {
						val1 = value;
					}
					layer.setValue(val1);
					int i = 0;
					// Only the first equal layer is kept in the shared list, yet the new object
					// still fills this slot.
					for (i = 0; i < layers.size(); i++) {
						if (layers.get(i).equals(layer))
							break;
					}
					if (i >= layers.size()) {
						layers.add(layer);
					} else {
						if (parser.getEventType() == XmlPullParser.END_TAG) {
							setLayer(mapType, layersPos, layerPos, layer);
							layerPos++;
						}
						break;
					}
					if (parser.getEventType() == XmlPullParser.END_TAG) {
						setLayer(mapType, layersPos, layerPos, layer);
						layerPos++;
					}
					break;
				}
				break;
			case XmlPullParser.END_TAG:
				name = parser.getName();
				if (name.equals("Level")) {
					// The next Level element then fills the following row.
					layersPos++;
					break;
				} else if (name.equals("Layer")) {
					setLayer(mapType, layersPos, layerPos, layer);
					layerPos++;
					break;
				} else if (name.equals("MapType")) {
					// 结束遍历
					return mapType;
				}
			}
			type = parser.next();
		}
		return mapType;
	}

	/**
	 * Throws instead of overrunning an array. A Level that declares 2 slots but holds 3 Layers
	 * fails on the third.
	 */
	private static void setLayer(MapTypeInfo mapType, int levelPos, int pos,
			LayerItem layer) throws Exception {
		if (levelPos < 0 || levelPos >= mapType.layers.length
				|| mapType.layers[levelPos] == null || pos < 0
				|| pos >= mapType.layers[levelPos].length)
			throw new Exception("layer index out of range");
		mapType.layers[levelPos][pos] = layer;
	}

	// Reads layers.xml from the given path, or from the assets when the path is null
	static void loadLayers(LayerManager manager, String path) throws Exception {
		// Results go into a local list first, so a parse exception leaves mapTypes untouched.
		// Entries already added to the shared layers list stay.
		ArrayList<MapTypeInfo> list = new ArrayList<MapTypeInfo>();
		AssetManager assets = manager.context.getAssets();
		InputStream stream;
		if (path == null) {
			stream = assets.open("layers.xml");
		} else {
			stream = new FileInputStream(path);
		}
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(stream, "UTF-8");
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG
						&& parser.getName().equals("MapType")) {
					MapTypeInfo info = manager.parseMapType(parser);
					if (info != null)
						list.add(info);
				}
			}
		} finally {
			// The stream is closed even when parsing throws.
			stream.close();
		}
		// An empty result keeps the previous map types.
		if (list.size() > 0) {
			manager.mapTypes.clear();
			manager.mapTypes.addAll(list);
		}
		manager.loaded = true;
	}

	/**
	 * Field initializers run before the constructor body, so the handler exists when the
	 * constructor dispatches to it.
	 */
	Handler handler = new TileMessageHandler(this);

	// Message what 1: path is the downloaded layers.xml, or null for the one in the assets.
	final void processMessage(String path) throws Exception {
		loadLayers(this, path);
	}

	/**
	 * Arrays of 20 or more entries are ignored, keeping the old names, while null or empty clears
	 * them. Copying stops at the first null or empty entry, so ["a","","b"] becomes
	 * ["a",null,null].
	 */
	public final void setNames(String[] names) {
		if (names == null || names.length < 20) {
			if (names == null || names.length == 0) {
				this.names = null;
				return;
			}
			this.names = new String[names.length];
			for (int i = 0, k = 0; i < this.names.length && names[i] != null
					&& names[i].length() != 0; i++) {
				this.names[k++] = new String(names[i]);
			}
		}
	}

	public final String[] getNames() {
		// Returns the stored array itself, not a copy.
		return names;
	}

	public final boolean containsName(String name) {
		if (name == null || name.length() == 0)
			return false;
		// "背景" matches even when no names are set.
		if (name.equals("背景"))
			return true;
		if (names == null || names.length == 0)
			return false;
		for (int i = 0; i < names.length; i++) {
			if (name.equals(names[i]))
				return true;
		}

		return false;
	}

}
