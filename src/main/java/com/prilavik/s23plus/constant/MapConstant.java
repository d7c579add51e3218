package com.prilavik.s23plus.constant;

import com.baidu.mapapi.model.LatLng;
import com.prilavik.s23plus.utils.MapUtils;

/**
 * DEFAULT_END_LATLNG is converted once, at class load. The arguments are latitude, then longitude.
 */
public class MapConstant {
    /**
     * Where the map page looks when there is no track to show: the same point in Shenzhen that the
     * weather sync falls back to, in the Baidu map's coordinates.
     */
    public static final LatLng DEFAULT_END_LATLNG = MapUtils.gps2baidu(22.560966f, 113.957375f);
}
