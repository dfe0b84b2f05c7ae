/*
 * Same layout as PaiHangBean, a me entry plus week_rankings and total_rankings lists of users with
 * red_packets_count, but every count is an int.
 */
package com.example.administrator.xianzhiapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * The outer class and all nested classes are Serializable, so a filled instance can travel as one
 * Java-serialized object.
 */
public class PaiHangJiFenBean implements Serializable {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private MeBean me;
        private List<RankingsBean> week_rankings;
        private List<RankingsBean> total_rankings;

        public MeBean getMe() {
            return me;
        }

        public List<RankingsBean> getWeek_rankings() {
            return week_rankings;
        }

        public List<RankingsBean> getTotal_rankings() {
            return total_rankings;
        }

        public static class MeBean implements Serializable {
            /**
             * An int, so a value such as 12.5 cannot be held; only whole numbers fit.
             */
            private int count;
            private int rank;

            public int getCount() {
                return count;
            }

            public int getRank() {
                return rank;
            }
        }

        public static class RankingsBean implements Serializable {
            private UserBean user;
            /**
             * An int here even though the name matches the double field in PaiHangBean, so code
             * that copies between the two must convert.
             */
            private int red_packets_count;

            public UserBean getUser() {
                return user;
            }

            public int getRed_packets_count() {
                return red_packets_count;
            }

            public static class UserBean implements Serializable {
                private String nickname;

                public String getNickname() {
                    return nickname;
                }
            }
        }
    }
}
