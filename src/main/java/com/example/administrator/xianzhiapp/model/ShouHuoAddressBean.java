/*
 * Holds a data list of address records: id, name, phone, full_location, street, extra_address and
 * an is_default flag.
 */
package com.example.administrator.xianzhiapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * The wrapper is not Serializable while DataBean is, so single records can be serialized but this
 * outer object cannot.
 */
public class ShouHuoAddressBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private int id;
        private String name;
        private String phone;
        private String full_location;
        private String street;
        private String extra_address;
        /**
         * The only field with a setter, so code can change which record is flagged; nothing here
         * keeps just one record true.
         */
        private boolean is_default;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getFull_location() {
            return full_location;
        }

        public String getStreet() {
            return street;
        }

        public String getExtra_address() {
            return extra_address;
        }

        public boolean isIs_default() {
            return is_default;
        }

        public void setIs_default(boolean is_default) {
            this.is_default = is_default;
        }
    }
}
