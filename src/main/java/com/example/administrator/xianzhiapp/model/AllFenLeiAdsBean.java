/*
 * Two-level list: each data entry has an id and its own ads list, and each ad carries a title,
 * counters, begin_at, a creator nickname and a cover uri.
 */
package com.example.administrator.xianzhiapp.model;

import java.util.List;

public class AllFenLeiAdsBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        /**
         * Can be null or empty for each entry, independently of the outer data list.
         */
        private List<AdsBean> ads;

        public int getId() {
            return id;
        }

        public List<AdsBean> getAds() {
            return ads;
        }

        public static class AdsBean {
            private int id;
            private String title;
            /**
             * These nested CreatorBean and CoverBean classes are separate from the like-named
             * classes in other beans, so objects cannot be swapped between them.
             */
            private CreatorBean creator;
            /**
             * Primitive ints default to 0 when never assigned, so a zero count cannot be told
             * apart from an unset one.
             */
            private int view_count;
            private int share_count;
            private String begin_at;
            private CoverBean cover;

            public int getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public CreatorBean getCreator() {
                return creator;
            }

            public int getView_count() {
                return view_count;
            }

            public int getShare_count() {
                return share_count;
            }

            public String getBegin_at() {
                return begin_at;
            }

            public CoverBean getCover() {
                return cover;
            }

            public static class CreatorBean {
                private String nickname;

                public String getNickname() {
                    return nickname;
                }
            }

            public static class CoverBean {
                private String uri;

                public String getUri() {
                    return uri;
                }
            }
        }
    }
}
