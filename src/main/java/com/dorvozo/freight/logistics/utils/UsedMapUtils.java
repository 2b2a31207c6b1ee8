/*
 * Helpers for an AMap: adding titled markers at coordinates or at a search result, drawing search
 * results as an overlay, and moving the camera. Each call that adds markers or an overlay returns
 * it. None of them removes earlier ones, so callers keep the returned objects to clear them later.
 */
package com.dorvozo.freight.logistics.utils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.overlay.PoiOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.List;

/**
 * 地图工具类
 */
public class UsedMapUtils {

    /**
     * 根据经纬度显示那个位置的一个小点
     *
     * @param lont
     * @param lat
     */
    public static Marker setLocation(AMap aMap, double lat, double lont, String strSnippet) {
        // The marker is added with only a title, taken from strSnippet, and is then moved to the
        // coordinates.
        Marker marker = aMap.addMarker(new MarkerOptions().title(strSnippet));
        LatLng latlng = new LatLng(lat, lont);
        marker.setPosition(latlng);
        // The CameraPosition arguments are target, zoom 18, tilt 30 degrees and bearing 0.
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latlng, 18f, 30f, 0)));
        return marker;
    }

    /**
     * 根据经纬度显示那个位置的一个小点
     *
     * @param lont
     * @param lat
     */
    public static Marker getMaker(AMap aMap, double lat, double lont, String strSnippet) {
        // Same marker as setLocation, but the camera is left where it is.
        Marker marker = aMap.addMarker(new MarkerOptions().title(strSnippet));
        LatLng latlng = new LatLng(lat, lont);
        marker.setPosition(latlng);
        return marker;
    }

    /**
     * 显示Poi搜索结果的一个或多个点
     *
     * @param aMap
     * @param poiItems
     */
    public static PoiOverlay setPoints(AMap aMap, List<PoiItem> poiItems) {
        PoiOverlay poiOverlay = new PoiOverlay(aMap, poiItems);
        // removeFromMap on a new overlay clears only its own markers, of which there are none yet;
        // zoomToSpan then fits the camera to all items.
        poiOverlay.removeFromMap();
        poiOverlay.addToMap();
        poiOverlay.zoomToSpan();
        return poiOverlay;
    }

    /**
     * 将com.amap.api.services.core.LatLonPoint 转SDK定义的地址 ，开发者在实际开发中 ，
     * 可直接将PoiItem类中的latlngpoint 直接转出成AMap。LatLng使用
     */
    public static LatLng convertToLatLng(LatLonPoint latLonPoint) {
        // Only latitude and longitude are copied.
        return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
    }

    /**
     * 根据PoiItem来定位
     */
    public static Marker setLocation(AMap aMap, PoiItem poiItem) {
        LatLonPoint latLonPoint = poiItem.getLatLonPoint();
        // The marker title comes from getAdName.
        Marker marker = aMap.addMarker(new MarkerOptions().title(poiItem.getAdName()));
        LatLng latLng = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
        marker.setPosition(latLng);
        setCenterOfMap(aMap, latLng);
        return marker;
    }

    /**
     * 根据PoiItem来定位,不标记
     */
    public static void setLocationNoMaker(AMap aMap, PoiItem poiItem) {
        LatLonPoint latLonPoint = poiItem.getLatLonPoint();
        LatLng latLng = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
        setCenterOfMap(aMap, latLng);
    }

    /**
     * 设置地图中心点
     */
    public static void setCenterOfMap(AMap aMap, LatLng latLng) {
        // Centres on latLng at zoom 15, wider than the zoom 18 used by the coordinate version of
        // setLocation.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f));
    }

}
