/*
 * Holds a data list of entries, each an id, a name, an int exchange_value and a cover uri, along
 * with a meta object that nests pagination and links down to a next string.
 */
package com.example.administrator.xianzhiapp.model;

import java.util.List;

public class StoreFenLeiDataBean {
    private List<DataBean> data;
    /**
     * Reading next takes getMeta().getPagination().getLinks().getNext(), and each step can return
     * null, so guard every level.
     */
    private MetaBean meta;

    public List<DataBean> getData() {
        return data;
    }

    public MetaBean getMeta() {
        return meta;
    }

    public static class DataBean {
        private int id;
        private String name;
        /**
         * An int, so only whole values fit, and it reads 0 when never assigned.
         */
        private int exchange_value;
        private CoverBean cover;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getExchange_value() {
            return exchange_value;
        }

        public CoverBean getCover() {
            return cover;
        }

        public static class CoverBean {
            private String uri;

            public String getUri() {
                return uri;
            }
        }
    }

    public static class MetaBean {
        private PaginationBean pagination;

        public PaginationBean getPagination() {
            return pagination;
        }

        public static class PaginationBean {
            private LinksBean links;

            public LinksBean getLinks() {
                return links;
            }

            public static class LinksBean {
                /**
                 * A plain string whose form the bean does not check.
                 */
                private String next;

                public String getNext() {
                    return next;
                }
            }
        }
    }
}
