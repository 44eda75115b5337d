/*
 * The leaf of the address tree: a named point with coordinates and a link back to its City. It is
 * built either from explicit values, as City's fallback does, or from a JSON object.
 */
package com.zaldetix.xy.base.widget.select.model;

import org.json.JSONObject;

public class District {
	public City city;
	public String name;
	public double lat;
	public double lng;

	public District(City city, String name, double lat, double lng) {
		this.city = city;
		this.name = name;
		this.lat = lat;
		this.lng = lng;
	}

	/**
	 * A missing lat or lng becomes NaN through optDouble. Any Throwable is swallowed, leaving
	 * unset fields at null or 0.0.
	 */
	public District(City city, JSONObject distinctInfo) {
		try {
			this.city = city;
			name = distinctInfo.optString("name");
			lat = distinctInfo.optDouble("lat");
			lng = distinctInfo.optDouble("lng");
		} catch (Throwable e) {
		}
	}

	@Override
	public String toString() {
		return "DistrictModel [name=" + name + "]";
	}
}
