/*
 * Holds a data list of entries with a title, counters, a cover uri and a pivot object carrying its
 * own id and updated_at, plus a check flag.
 */
package com.example.administrator.xianzhiapp.model;

import java.util.List;

public class CollectionAdsBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * The entry's own id; pivot carries a separate id, and nothing here requires the two to
         * match.
         */
        private int id;
        private String title;
        private int view_count;
        private int share_count;
        private CoverBean cover;
        private PivotBean pivot;
        /**
         * The only field with a setter, so it is the one value code can change after the object
         * exists; it reads false until set.
         */
        private boolean check;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public int getView_count() {
            return view_count;
        }

        public int getShare_count() {
            return share_count;
        }

        public CoverBean getCover() {
            return cover;
        }

        public PivotBean getPivot() {
            return pivot;
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }

        public static class CoverBean {
            private String uri;

            public String getUri() {
                return uri;
            }
        }

        public static class PivotBean {
            private int id;
            private String updated_at;

            public int getId() {
                return id;
            }

            public String getUpdated_at() {
                return updated_at;
            }
        }
    }
}
