/*
 * Describes one data object: title and content text, a begin_at string, counters, website and
 * phone strings, and three small nested objects for cover, address and permissions. None of these
 * classes implements Serializable, unlike AdsCommentsBean, so an instance cannot be passed as a
 * Serializable extra.
 */
package com.example.administrator.xianzhiapp.model;

public class AdsDetailBean {
    /**
     * Null until something sets it; every getter chain starts here.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String title;
        private String content;
        private String begin_at;
        /**
         * A double, unlike the int view and share counters, so a value such as 12.5 keeps its
         * decimals.
         */
        private double balance_count;
        private int view_count;
        private int share_count;
        private String website;
        private String phone;
        /**
         * Each nested object can be null on its own, so reading cover.uri or address.full_address
         * needs a check at each level.
         */
        private CoverBean cover;
        private AddressBean address;
        private PermissionsBean permissions;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getBegin_at() {
            return begin_at;
        }

        public double getBalance_count() {
            return balance_count;
        }

        public int getView_count() {
            return view_count;
        }

        public int getShare_count() {
            return share_count;
        }

        public String getWebsite() {
            return website;
        }

        public String getPhone() {
            return phone;
        }

        public CoverBean getCover() {
            return cover;
        }

        public AddressBean getAddress() {
            return address;
        }

        public PermissionsBean getPermissions() {
            return permissions;
        }

        public static class CoverBean {
            private String uri;

            public String getUri() {
                return uri;
            }
        }

        public static class AddressBean {
            private String full_location;
            private String full_address;

            public String getFull_location() {
                return full_location;
            }

            public String getFull_address() {
                return full_address;
            }
        }

        public static class PermissionsBean {
            private boolean is_favorite;

            /**
             * A primitive boolean, so it reads as false when never assigned.
             */
            public boolean isIs_favorite() {
                return is_favorite;
            }
        }
    }
}
