/*
 * Holds a data list of records: a double money, an int type, and account, status_trans and
 * created_at strings.
 */
package com.example.administrator.xianzhiapp.model;

import java.util.List;

public class TiXianMingXiBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * A double, so a fraction such as 10.5 is kept.
         */
        private double money;
        /**
         * A bare int; this class does not define what each value means.
         */
        private int type;
        private String account;
        private String status_trans;
        private String created_at;

        public double getMoney() {
            return money;
        }

        public int getType() {
            return type;
        }

        public String getAccount() {
            return account;
        }

        public String getStatus_trans() {
            return status_trans;
        }

        public String getCreated_at() {
            return created_at;
        }
    }
}
