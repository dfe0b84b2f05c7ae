/*
 * Holds two city lists: a flat hot list and a list of CharCityBean groups, each pairing a chr
 * string with its own CityBean list. Unlike most beans here, the outer lists and the groups have
 * setters, so code can build these objects itself.
 */
package com.example.administrator.xianzhiapp.model;

import java.util.List;

public class CityBean2 {
    private List<CityBean> hotCityBeanList;
    private List<CharCityBean> charCityBeanList;

    public List<CityBean> getHotCityBeanList() {
        return hotCityBeanList;
    }

    public void setHotCityBeanList(List<CityBean> hotCityBeanList) {
        this.hotCityBeanList = hotCityBeanList;
    }

    public List<CharCityBean> getCharCityBeanList() {
        return charCityBeanList;
    }

    public void setCharCityBeanList(List<CharCityBean> charCityBeanList) {
        this.charCityBeanList = charCityBeanList;
    }

    /**
     * Has no setters, so its id and name cannot be set through this class; the same instance can
     * sit in both the hot list and a group.
     */
    public static class CityBean {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    public static class CharCityBean {
        private String chr;
        private List<CityBean> cityBeanList;

        public String getChr() {
            return chr;
        }

        public void setChr(String chr) {
            this.chr = chr;
        }

        public List<CityBean> getCityBeanList() {
            return cityBeanList;
        }

        public void setCityBeanList(List<CityBean> cityBeanList) {
            this.cityBeanList = cityBeanList;
        }
    }
}
