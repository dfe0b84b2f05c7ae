/*
 * Holds a data list of records, each with an int id, order_id, status strings, an int
 * amount_count, express_company and tracking_number strings, and a list of items. Each item
 * carries its goods id, name, price and count, and reaches through goods into a cover and SKU
 * lists nested several levels deep. No class here is Serializable, and none has setters.
 */
package com.example.administrator.xianzhiapp.model;

import java.util.List;

public class DingDanBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * An int id, kept apart from the order_id string beside it.
         */
        private int id;
        private String order_id;
        /**
         * status and status_trans are two separate strings; nothing here links one to the other.
         */
        private String status;
        private String status_trans;
        /**
         * An int, as are unit_price and goods_count, so no fractional amounts fit here, unlike the
         * double balance fields in other beans.
         */
        private int amount_count;
        private String express_company;
        private String tracking_number;
        private List<ItemsBean> items;

        public int getId() {
            return id;
        }

        public String getOrder_id() {
            return order_id;
        }

        public String getStatus() {
            return status;
        }

        public String getStatus_trans() {
            return status_trans;
        }

        public int getAmount_count() {
            return amount_count;
        }

        public String getExpress_company() {
            return express_company;
        }

        public String getTracking_number() {
            return tracking_number;
        }

        public List<ItemsBean> getItems() {
            return items;
        }

        public static class ItemsBean {
            /**
             * goods_id and goods_name sit on the item itself, while goods holds only the cover and
             * the SKU lists.
             */
            private int goods_id;
            private String goods_name;
            private int unit_price;
            private int goods_count;
            private GoodsBean goods;

            public int getGoods_id() {
                return goods_id;
            }

            public String getGoods_name() {
                return goods_name;
            }

            public int getUnit_price() {
                return unit_price;
            }

            public int getGoods_count() {
                return goods_count;
            }

            public GoodsBean getGoods() {
                return goods;
            }

            public static class GoodsBean {
                private CoverBean cover;
                /**
                 * Reaching a SKU name takes
                 * getGoods().getGoodSkus().get(i).getGoodSkuValues().get(j).getSkuValue().getName(),
                 * and any step can be null or empty.
                 */
                private List<GoodSkusBean> goodSkus;

                public CoverBean getCover() {
                    return cover;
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

                public static class GoodSkusBean {
                    private List<GoodSkuValuesBean> goodSkuValues;

                    public List<GoodSkuValuesBean> getGoodSkuValues() {
                        return goodSkuValues;
                    }

                    public static class GoodSkuValuesBean {
                        private SkuValueBean skuValue;

                        public SkuValueBean getSkuValue() {
                            return skuValue;
                        }

                        /**
                         * name and description are both plain strings; this value keeps no price
                         * or stock, unlike the SKU values in StoreDetailBean.
                         */
                        public static class SkuValueBean {
                            private String name;
                            private String description;

                            public String getName() {
                                return name;
                            }

                            public String getDescription() {
                                return description;
                            }
                        }
                    }
                }
            }
        }
    }
}
