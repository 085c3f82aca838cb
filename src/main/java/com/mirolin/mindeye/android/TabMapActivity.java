/*
 * Centres the map tab on the location of the node being viewed, taking the node list and selected
 * position from TempValue.
 */
package com.mirolin.mindeye.android;

import android.os.Bundle;

import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.android.maps.MapActivity;
import com.fenvalio.android.maps.MapView;
import com.mirolin.mindeye.android.huiyan.R;
import com.mirolin.mindeye.android.store.TempValue;
import com.mirolin.mindeye.android.view.TreeElement;

import java.util.List;

/**
 * 地图标签页：以正在看的摄像机所在设备的位置为中心
 */
public class TabMapActivity extends MapActivity {

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_map);
		MapView mapView = (MapView) findViewById(R.id.tabMapsView);
		List<TreeElement> nodeList = (List<TreeElement>) TempValue.getTempMap().get("nodeList");
		// Both keys must hold values: a missing list, or a missing position on unboxing, throws
		// here.
		TreeElement camera = nodeList.get((Integer) TempValue.getTempMap().get("position"));
		// 通道节点没有坐标，用它所属设备的坐标
		String[] gpsInfo = camera.getParent() != null ? camera.getParent().getNodeInfo().getGpsInfo()
				: camera.getNodeInfo().getGpsInfo();
		if (gpsInfo != null) {
			// Coordinates become whole millionths of a degree, e.g. 31.234567 becomes 31234567;
			// digits past the sixth decimal are cut off by the cast.
			GeoPoint point = new GeoPoint((int) (Double.parseDouble(gpsInfo[0]) * 1E6),
					(int) (Double.parseDouble(gpsInfo[1]) * 1E6));
			mapView.getController().setCenter(point);
			// Without GPS info the map keeps its default centre and zoom.
			mapView.getController().setZoom(15);
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
