/*
 * Holds a data list of entries, each an int id, a name and a sub_name; getData is null until set.
 */
package com.example.administrator.xianzhiapp.model;

import java.util.List;

public class StoreFenLeiBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String name;
        /**
         * Can be null independently of name.
         */
        private String sub_name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getSub_name() {
            return sub_name;
        }
    }
}
