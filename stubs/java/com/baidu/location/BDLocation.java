// Stand-in for the Baidu location SDK (com.baidu.location.BDLocation): one fix of the stand-in
// device (see LocationClient). A failed fix has the SDK's "no value" coordinates (4.9E-324); the
// address parts are filled only when the client's option asked for the address.
package com.baidu.location;

public class BDLocation {
    static final double NO_VALUE = Double.MIN_VALUE;

    private final double latitude;
    private final double longitude;
    private final float radius;
    private final String province;
    private final String city;
    private final String district;
    private final String street;

    BDLocation(double latitude, double longitude, float radius, String province, String city,
               String district, String street) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.province = province;
        this.city = city;
        this.district = district;
        this.street = street;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy in metres. */
    public float getRadius() {
        return radius;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    /** The whole address: province (unless it is the city itself), city, district and street. */
    public String getAddrStr() {
        if (city == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        if (province != null && !province.equals(city)) {
            sb.append(province);
        }
        sb.append(city);
        if (district != null) {
            sb.append(district);
        }
        if (street != null) {
            sb.append(street);
        }
        return sb.toString();
    }
}
