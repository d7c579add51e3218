package com.prilavik.s23plus.http;

import com.prilavik.s23plus.entity.WeatherRespond;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * OpenWeatherMap's daily forecast (lat, lon, cnt, units, lang and the key as query parameters).
 */
public interface WeatherService {

    /**
     * No leading slash, so Retrofit resolves the path under the base URL's own path.
     */
    @GET("data/2.5/forecast/daily")
    Call<WeatherRespond> getWeatherInfo(@QueryMap Map<String, String> params);
}
