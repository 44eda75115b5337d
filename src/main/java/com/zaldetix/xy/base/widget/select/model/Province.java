/*
 * The root of the address tree, parsed from a JSON object whose "sub" array holds city objects.
 * Each City is built with this province as its parent and parses its own districts in turn.
 * cityList and cityNameList are filled in the same loop, so index i matches in both.
 */
package com.zaldetix.xy.base.widget.select.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Province {
	public String name;
	public double lat;
	public double lng;
	public ArrayList<City> cityList = new ArrayList<>();
	public ArrayList<String> cityNameList = new ArrayList<>();

	/**
	 * Every Throwable is swallowed, so bad input gives a partial province rather than an
	 * exception. lat and lng become NaN when missing.
	 */
	public Province(JSONObject privinceInfo) {
		try {
			name = privinceInfo.optString("name");
			lat = privinceInfo.optDouble("lat");
			lng = privinceInfo.optDouble("lng");
			JSONArray jsonCs = privinceInfo.optJSONArray("sub");
			if (jsonCs != null) {
				int cityCount = jsonCs.length();
				for (int j = 0; j < cityCount; j++) {
					City cityModel = new City(jsonCs.optJSONObject(j), this);
					cityList.add(cityModel);
					cityNameList.add(cityModel.name);
				}
			}
		} catch (Throwable e) {
		}
	}

	@Override
	public String toString() {
		return "ProvinceModel [name=" + name + ", cityList=" + cityList + "]";
	}
}
