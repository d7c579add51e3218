/*
 * Gson fills these private fields by matching JSON keys to field names, so there are no setters
 * and the names must stay as they are. The top object holds a list of days, and each day has a dt,
 * a temperature pair and a list of weather entries.
 */
package com.prilavik.s23plus.entity;

import java.util.List;

/**
 * The answer of the daily forecast (http/WeatherService), read by Gson: one entry per day.
 */
public class WeatherRespond {
    /**
     * If the reply has no list key, Gson leaves this field null, so getList() can return null as
     * well as an empty list.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    @Override
    public String toString() {
        return "WeatherRespond{list=" + list + "}";
    }

    public static class ListBean {
        /** The day, as Unix seconds. */
        private long dt;
        private TempBean temp;
        /**
         * One day can carry several weather entries, each a main and description pair.
         */
        private List<WeatherBean> weather;

        public long getDt() {
            return dt;
        }

        public TempBean getTemp() {
            return temp;
        }

        public List<WeatherBean> getWeather() {
            return weather;
        }

        @Override
        public String toString() {
            return "{dt=" + dt + ", temp=" + temp + ", weather=" + weather + "}";
        }
    }

    public static class TempBean {
        private double min;
        private double max;

        public double getMin() {
            return min;
        }

        public double getMax() {
            return max;
        }

        @Override
        public String toString() {
            // For a min of 12.5 and a max of 20.0 this prints 12.5/20.0.
            return min + "/" + max;
        }
    }

    public static class WeatherBean {
        private String main;
        private String description;

        public String getMain() {
            return main;
        }

        public String getDescription() {
            return description;
        }

        @Override
        public String toString() {
            return main + " " + description;
        }
    }
}
