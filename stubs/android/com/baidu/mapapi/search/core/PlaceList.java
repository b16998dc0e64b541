// Not part of the Baidu SDK: the small list of named places that the stand-ins for PoiSearch, GeoCoder
// and LocationClient answer from (a few places in Chengdu and Hangzhou, BD-09 style coordinates).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The places the search stand-ins know: name, city, address and position.
 */
public final class PlaceList {

    /** One known place. */
    public static final class Place {
        public final String name;
        public final String city;
        public final String address;
        public final LatLng location;

        Place(String name, String city, String address, double lat, double lng) {
            this.name = name;
            this.city = city;
            this.address = address;
            this.location = new LatLng(lat, lng);
        }

        /** The place as a search answers it. */
        public PoiInfo toPoiInfo() {
            PoiInfo info = new PoiInfo();
            info.name = name;
            info.address = address;
            info.location = location;
            return info;
        }
    }

    private static final List<Place> PLACES = Collections.unmodifiableList(Arrays.asList(
            new Place("天府广场", "成都市", "成都市青羊区人民南路一段", 30.6574, 104.0659),
            new Place("春熙路", "成都市", "成都市锦江区春熙路", 30.6559, 104.0812),
            new Place("宽窄巷子", "成都市", "成都市青羊区长顺上街", 30.6700, 104.0557),
            new Place("武侯祠", "成都市", "成都市武侯区武侯祠大街", 30.6468, 104.0479),
            new Place("成都东站", "成都市", "成都市成华区邛崃山路", 30.6290, 104.1427),
            new Place("天府软件园", "成都市", "成都市高新区天府大道中段", 30.5480, 104.0657),
            new Place("成都双流国际机场", "成都市", "成都市双流区机场路", 30.5785, 103.9471),
            new Place("武林广场", "杭州市", "杭州市拱墅区武林广场", 30.2741, 120.1635),
            new Place("西湖断桥", "杭州市", "杭州市西湖区北山街", 30.2590, 120.1500),
            new Place("杭州东站", "杭州市", "杭州市上城区天城路", 30.2907, 120.2130)));

    private PlaceList() {
    }

    /** Every known place. */
    public static List<Place> all() {
        return PLACES;
    }

    /** A point counts as in a known place's city within this many metres of that place. */
    private static final double CITY_RANGE = 50000;

    /** The city of the nearest known place, or null when no known place is within 50 km. */
    public static String cityOf(LatLng point) {
        List<Place> near = near(point, CITY_RANGE);
        return near.isEmpty() ? null : near.get(0).city;
    }

    /** The known places within the given distance in metres of a point, nearest first. */
    public static List<Place> near(final LatLng point, double metres) {
        List<Place> found = new ArrayList<>();
        for (Place place : PLACES) {
            if (DistanceUtil.getDistance(point, place.location) <= metres) {
                found.add(place);
            }
        }
        Collections.sort(found, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(DistanceUtil.getDistance(point, a.location),
                        DistanceUtil.getDistance(point, b.location));
            }
        });
        return found;
    }
}
