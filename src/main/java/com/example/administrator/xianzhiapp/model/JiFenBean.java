/*
 * Holds one data object: an int point_count, today_obtain_point_count and a records list, where
 * each record is an int amount with a description and created_at.
 */
package com.example.administrator.xianzhiapp.model;

import java.util.List;

public class JiFenBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Kept apart from the records list; nothing here sums the records into this total.
         */
        private int point_count;
        private int today_obtain_point_count;
        private List<RecordsBean> records;

        public int getPoint_count() {
            return point_count;
        }

        public int getToday_obtain_point_count() {
            return today_obtain_point_count;
        }

        public List<RecordsBean> getRecords() {
            return records;
        }

        public static class RecordsBean {
            /**
             * An int, so only whole amounts fit, and it reads 0 when never assigned.
             */
            private int amount;
            private String description;
            private String created_at;

            public int getAmount() {
                return amount;
            }

            public String getDescription() {
                return description;
            }

            public String getCreated_at() {
                return created_at;
            }
        }
    }
}
