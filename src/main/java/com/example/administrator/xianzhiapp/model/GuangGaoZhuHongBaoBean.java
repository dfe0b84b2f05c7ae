/*
 * Holds a data list of records, each with created_at, a user nickname and a double
 * red_packets_count.
 */
package com.example.administrator.xianzhiapp.model;

import java.util.List;

public class GuangGaoZhuHongBaoBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String created_at;
        /**
         * Can be null, so reading the nickname needs a check first.
         */
        private UserBean user;
        /**
         * A double, so an amount such as 0.5 keeps its decimals; it reads 0.0 when never assigned.
         */
        private double red_packets_count;

        public String getCreated_at() {
            return created_at;
        }

        public UserBean getUser() {
            return user;
        }

        public double getRed_packets_count() {
            return red_packets_count;
        }

        public static class UserBean {
            private String nickname;

            public String getNickname() {
                return nickname;
            }
        }
    }
}
