// Part of the stand-in for the AMap search and location SDKs (their searches and positions come from
// AMap's remote service and the device, which cannot be reached here): the small place list they
// answer from. Not an AMap type. The cities are the stand-in server's service cities.
package com.amap.api.services.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds an unmodifiable list of places from two fixed tables once, when the class loads, and
 * finds the nearest one by haversine distance.
 */
public final class StandInPlaces {
    /** District adcode, district, citycode, city. */
    private static final String[][] DISTRICTS = {
        {"330102", "上城区", "0571", "杭州市"},
        {"330105", "拱墅区", "0571", "杭州市"},
        {"330106", "西湖区", "0571", "杭州市"},
        {"330108", "滨江区", "0571", "杭州市"},
        {"330203", "海曙区", "0574", "宁波市"},
        {"330212", "鄞州区", "0574", "宁波市"}};

    /** Name, address, type, latitude, longitude, district adcode. */
    private static final String[][] PLACES = {
        {"环城西路商务楼", "环城西路28号", "商务住宅;楼宇;商务写字楼", "30.274500", "120.155300", "330106"},
        {"宝石花园", "环城西路35号", "商务住宅;住宅区;住宅小区", "30.273300", "120.154700", "330106"},
        {"湖畔便利店", "环城西路40号", "购物服务;便民商店/便利店;便利店", "30.274900", "120.156000", "330106"},
        {"环西面馆", "环城西路22号", "餐饮服务;中餐厅;中餐厅", "30.273700", "120.156300", "330106"},
        {"花语鲜花店", "环城西路45号", "购物服务;花鸟鱼虫市场;花卉市场", "30.275200", "120.154500", "330106"},
        {"黄龙花园", "黄龙路8号", "商务住宅;住宅区;住宅小区", "30.270500", "120.147500", "330106"},
        {"示例便利店(文三路店)", "文三路100号", "购物服务;便民商店/便利店;便利店", "30.277450", "120.131060", "330106"},
        {"文三路数码大厦", "文三路120号", "商务住宅;楼宇;商务写字楼", "30.277900", "120.128900", "330106"},
        {"玉泉路菜场", "玉泉路15号", "购物服务;综合市场;农贸市场", "30.268000", "120.127000", "330106"},
        {"西溪湿地东门", "天目山路518号", "风景名胜;公园广场;公园", "30.272500", "120.085000", "330106"},
        {"莫干山路小区", "莫干山路50号", "商务住宅;住宅区;住宅小区", "30.290530", "120.153110", "330105"},
        {"拱宸花苑", "湖州街28号", "商务住宅;住宅区;住宅小区", "30.316000", "120.140000", "330105"},
        {"大关路超市", "大关路66号", "购物服务;超级市场;超市", "30.303000", "120.152000", "330105"},
        {"湖滨步行街", "平海路10号", "购物服务;特色商业街;步行街", "30.258700", "120.163600", "330102"},
        {"钱江新城写字楼", "富春路188号", "商务住宅;楼宇;商务写字楼", "30.246000", "120.211000", "330102"},
        {"东站商务中心", "天城路68号", "商务住宅;楼宇;商务写字楼", "30.290600", "120.212700", "330102"},
        {"滨江科技园", "江南大道588号", "商务住宅;产业园区;产业园区", "30.208500", "120.212000", "330108"},
        {"滨江蛋糕坊", "江汉路100号", "餐饮服务;糕饼店;糕饼店", "30.210000", "120.220000", "330108"},
        {"天一商务楼", "中山西路88号", "商务住宅;楼宇;商务写字楼", "29.875000", "121.551000", "330203"},
        {"鼓楼便利店", "公园路12号", "购物服务;便民商店/便利店;便利店", "29.876200", "121.549800", "330203"},
        {"鄞州公园小区", "天童南路600号", "商务住宅;住宅区;住宅小区", "29.818000", "121.558000", "330212"},
        {"东部新城写字楼", "宁东路200号", "商务住宅;楼宇;商务写字楼", "29.865000", "121.602000", "330212"}};

    private static final List<PoiItem> ALL = load();

    private StandInPlaces() {
    }

    public static List<PoiItem> all() {
        return ALL;
    }

    /** The place nearest to the point within maxMeters, or null. */
    public static PoiItem nearest(double latitude, double longitude, double maxMeters) {
        PoiItem best = null;
        // Starting at maxMeters makes the limit inclusive; with <=, a later place at an equal
        // distance replaces an earlier one.
        double bestDistance = maxMeters;
        for (PoiItem place : ALL) {
            double d = distance(latitude, longitude, place.getLatLonPoint().getLatitude(), place.getLatLonPoint().getLongitude());
            if (d <= bestDistance) {
                best = place;
                bestDistance = d;
            }
        }
        return best;
    }

    /** Great-circle (haversine) distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static List<PoiItem> load() {
        List<PoiItem> places = new ArrayList<>();
        for (String[] p : PLACES) {
            for (String[] d : DISTRICTS) {
                // A place is added once per district row with its adcode, so a place whose adcode
                // is absent from DISTRICTS is dropped.
                if (!d[0].equals(p[5])) continue;
                LatLonPoint point = new LatLonPoint(Double.parseDouble(p[3]), Double.parseDouble(p[4]));
                places.add(new PoiItem(p[0], p[1], p[2], point, d[0], d[1], d[2], d[3]));
            }
        }
        return Collections.unmodifiableList(places);
    }
}
