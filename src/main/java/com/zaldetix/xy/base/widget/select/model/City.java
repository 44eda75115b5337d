/*
 * Builds the middle level of a province, city and district tree from a JSON object with name, lat,
 * lng and a "sub" array of district objects. It keeps a back-reference to its Province and
 * parallel lists of District objects and their names. When no districts were parsed, each getter
 * falls back to a single entry built from the city itself.
 */
package com.zaldetix.xy.base.widget.select.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class City {
	public Province province;
	public String name;
	public double lat;
	public double lng;
	private ArrayList<District> districtList = new ArrayList<>();
	private ArrayList<String> districtNameList = new ArrayList<>();

	/**
	 * Every Throwable is swallowed, so a malformed entry keeps the fields set so far and a partly
	 * filled list. optDouble yields NaN for a missing or non-numeric lat or lng.
	 */
	public City(JSONObject cityInfo, Province province) {
		try {
			this.province = province;
			name = cityInfo.optString("name");
			lat = cityInfo.optDouble("lat");
			lng = cityInfo.optDouble("lng");
			JSONArray districts = cityInfo.optJSONArray("sub");
			if (districts != null) {
				int districtCount = districts.length();
				for (int j = 0; j < districtCount; j++) {
					District districtModel = new District(this, districts.optJSONObject(j));
					// Both lists grow in the same step, so index i of the name list names district
					// i.
					districtList.add(districtModel);
					districtNameList.add(districtModel.name);
				}
			}
		} catch (Throwable e) {
		}
	}

	public ArrayList<District> getDistrictList() {
		if (districtList.size() > 0) {
			return districtList;
		}
		// A city with no districts gets one District with the city's own name and coordinates, so
		// the list is never empty once this has run. The entry is added once and returned on later
		// calls.
		districtList.add(new District(this, name, lat, lng));
		return districtList;
	}

	public ArrayList<String> getDistrictNameList() {
		if (districtNameList.size() > 0) {
			return districtNameList;
		}
		// This fallback is separate from the one in getDistrictList. Each list gets its single
		// entry only when its own getter runs.
		districtNameList.add(name);
		return districtNameList;
	}

	@Override
	public String toString() {
		return "CityModel [name=" + name + ", districtList=" + districtList + "]";
	}
}
