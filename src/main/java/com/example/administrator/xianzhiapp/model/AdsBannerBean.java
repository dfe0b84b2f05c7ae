/*
 * Holds a data list of entries, each an int id and a cover string; getData returns null if the
 * list was never set.
 */
package com.example.administrator.xianzhiapp.model;

import java.util.List;

public class AdsBannerBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String cover;

        public int getId() {
            return id;
        }

        public String getCover() {
            return cover;
        }
    }
}
