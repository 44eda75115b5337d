// Not part of the Baidu map SDK: the small table of places on which the stand-in geocoder
// (search.geocode) and place search (search.poi) work, in place of Baidu's map service.
// Coordinates are approximate; some shop names are stand-in data.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class PlaceTable {

    /** name, province, city, district, street and number, latitude, longitude */
    private static final Object[][] PLACES = {
            {"中关村", "北京市", "北京市", "海淀区", "中关村大街27号", 39.9834, 116.3162},
            {"中国农业大学", "北京市", "北京市", "海淀区", "圆明园西路2号", 40.0230, 116.2850},
            {"中国农业科学院", "北京市", "北京市", "海淀区", "中关村南大街12号", 39.9630, 116.3270},
            {"海淀农资服务站", "北京市", "北京市", "海淀区", "中关村南大街5号", 39.9580, 116.3250},
            {"新发地农产品批发市场", "北京市", "北京市", "丰台区", "京开高速新发地桥西", 39.8240, 116.3860},
            {"天安门", "北京市", "北京市", "东城区", "东长安街", 39.9087, 116.3975},
            {"顺义农资市场", "北京市", "北京市", "顺义区", "府前中街8号", 40.1300, 116.6540},
            {"人民广场", "上海市", "上海市", "黄浦区", "人民大道200号", 31.2304, 121.4737},
            {"寿光蔬菜批发市场", "山东省", "潍坊市", "寿光市", "农圣东街", 36.8850, 118.7440},
            {"寿光农资城", "山东省", "潍坊市", "寿光市", "圣城街1号", 36.8700, 118.7300},
            {"郑州农资大市场", "河南省", "郑州市", "金水区", "农业路东段", 34.7880, 113.6850},
            {"天府广场", "四川省", "成都市", "青羊区", "人民南路一段", 30.6570, 104.0660},
            {"汉口站", "湖北省", "武汉市", "江汉区", "发展大道", 30.6180, 114.2560},
            {"中央大街", "黑龙江省", "哈尔滨市", "道里区", "中央大街", 45.7730, 126.6170},
            {"天河体育中心", "广东省", "广州市", "天河区", "天河路299号", 23.1380, 113.3240},
            {"石家庄农资市场", "河北省", "石家庄市", "长安区", "中山东路100号", 38.0450, 114.5220},
    };

    private PlaceTable() {
    }

    private static PoiInfo toPoi(Object[] row) {
        PoiInfo poi = new PoiInfo();
        poi.name = (String) row[0];
        poi.city = (String) row[2];
        poi.address = (String) row[3] + row[4];
        poi.location = new LatLng((Double) row[5], (Double) row[6]);
        return poi;
    }

    /** Full address of a row: province (when it is not the city itself), city, district, street. */
    private static String fullAddress(Object[] row) {
        String province = (String) row[1];
        String city = (String) row[2];
        return (province.equals(city) ? "" : province) + city + row[3] + row[4];
    }

    private static String withoutSuffix(String city) {
        String c = city.trim();
        return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
    }

    /** Places of the city (named with or without its "市") whose name or address holds the keyword. */
    public static List<PoiInfo> search(String city, String keyword) {
        List<PoiInfo> found = new ArrayList<PoiInfo>();
        if (city == null || keyword == null || keyword.trim().isEmpty()) {
            return found;
        }
        String k = keyword.trim();
        for (Object[] row : PLACES) {
            boolean cityMatches = withoutSuffix((String) row[2]).equals(withoutSuffix(city));
            if (cityMatches && (((String) row[0]).contains(k) || fullAddress(row).contains(k))) {
                found.add(toPoi(row));
            }
        }
        return found;
    }

    /** Places by distance from the point, nearest first. */
    public static List<PoiInfo> nearest(final LatLng point, int count) {
        List<Object[]> rows = new ArrayList<Object[]>();
        Collections.addAll(rows, PLACES);
        Collections.sort(rows, new Comparator<Object[]>() {
            @Override
            public int compare(Object[] a, Object[] b) {
                return Double.compare(distance(point, a), distance(point, b));
            }
        });
        List<PoiInfo> result = new ArrayList<PoiInfo>();
        for (int i = 0; i < count && i < rows.size(); i++) {
            result.add(toPoi(rows.get(i)));
        }
        return result;
    }

    /** Full address of the place nearest to the point. */
    public static String addressNear(LatLng point) {
        Object[] best = null;
        for (Object[] row : PLACES) {
            if (best == null || distance(point, row) < distance(point, best)) {
                best = row;
            }
        }
        return fullAddress(best);
    }

    private static double distance(LatLng point, Object[] row) {
        return DistanceUtil.getDistance(point, new LatLng((Double) row[5], (Double) row[6]));
    }
}
