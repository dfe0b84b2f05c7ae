/*
 * Holds one data object: id, name, an int exchange_value and stock_count, detail text, a
 * consumer_hotline string, a cover, an image list and SKU groups. Each GoodSkusBean has a
 * frontend_name and a list of SKU values, and each value has its own id, name, int price and stock
 * count.
 */
package com.example.administrator.xianzhiapp.model;

import java.util.List;

public class StoreDetailBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String name;
        private int exchange_value;
        /**
         * Separate from the stock_count of each SKU value; nothing here sums the SKU stock into
         * this total.
         */
        private int stock_count;
        private String detail;
        private String consumer_hotline;
        /**
         * cover holds a single uri while images is a list of uri holders, and either can be null.
         */
        private CoverBean cover;
        private List<ImagesBean> images;
        private List<GoodSkusBean> goodSkus;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getExchange_value() {
            return exchange_value;
        }

        public int getStock_count() {
            return stock_count;
        }

        public String getDetail() {
            return detail;
        }

        public String getConsumer_hotline() {
            return consumer_hotline;
        }

        public CoverBean getCover() {
            return cover;
        }

        public List<ImagesBean> getImages() {
            return images;
        }

        public List<GoodSkusBean> getGoodSkus() {
            return goodSkus;
        }

        public static class CoverBean {
            private String uri;

            public String getUri() {
                return uri;
            }
        }

        public static class ImagesBean {
            private String uri;

            public String getUri() {
                return uri;
            }
        }

        public static class GoodSkusBean {
            private String frontend_name;
            /**
             * Named sku_values here but goodSkuValues in DingDanBean, so the two trees differ in
             * both shape and field names.
             */
            private List<SkuValuesBean> sku_values;

            public String getFrontend_name() {
                return frontend_name;
            }

            public List<SkuValuesBean> getSku_values() {
                return sku_values;
            }

            public static class SkuValuesBean {
                private int id;
                private String name;
                /**
                 * An int for each SKU value, kept apart from exchange_value on the parent; this
                 * class does not decide which one applies.
                 */
                private int price;
                private int stock_count;

                public int getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public int getPrice() {
                    return price;
                }

                public int getStock_count() {
                    return stock_count;
                }
            }
        }
    }
}
