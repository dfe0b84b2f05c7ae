/*
 * Holds one data object of totals: a double balance_count, int viewed and shared counts, a day,
 * week and month breakdown for each of those counts, and one time slot record.
 */
package com.example.administrator.xianzhiapp.model;

public class GuangGaoZhuBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private double balance_count;
        private int viewed_count;
        private int shared_count;
        /**
         * The same ReportsBean class serves both breakdowns, so day, week and month hold viewed
         * counts here and shared counts in the next field.
         */
        private ReportsBean viewed_count_reports;
        private ReportsBean shared_count_reports;
        /**
         * A single object, not a list, so only one time_begin to time_end span is held.
         */
        private ReportsTimeSlotsBean reports_time_slots;

        public double getBalance_count() {
            return balance_count;
        }

        public int getViewed_count() {
            return viewed_count;
        }

        public int getShared_count() {
            return shared_count;
        }

        public ReportsBean getViewed_count_reports() {
            return viewed_count_reports;
        }

        public ReportsBean getShared_count_reports() {
            return shared_count_reports;
        }

        public ReportsTimeSlotsBean getReports_time_slots() {
            return reports_time_slots;
        }

        public static class ReportsBean {
            private int day;
            private int week;
            private int month;

            public int getDay() {
                return day;
            }

            public int getWeek() {
                return week;
            }

            public int getMonth() {
                return month;
            }
        }

        public static class ReportsTimeSlotsBean {
            /**
             * Plain strings that the bean does not parse or compare, so nothing here ensures
             * time_begin comes before time_end.
             */
            private String time_begin;
            private String time_end;
            /**
             * Separate from the top-level viewed_count; nothing here ties the two together.
             */
            private int viewed_count;
            private int shared_count;

            public String getTime_begin() {
                return time_begin;
            }

            public String getTime_end() {
                return time_end;
            }

            public int getViewed_count() {
                return viewed_count;
            }

            public int getShared_count() {
                return shared_count;
            }
        }
    }
}
