/*
 * Holds a data list of entries with a title, content, created_at and a jump object made of type,
 * model, id and url.
 */
package com.example.administrator.xianzhiapp.model;

import java.util.List;

public class MessageBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String title;
        private String content;
        private String created_at;
        /**
         * Can be null, and every jump field is read through it, so check it first.
         */
        private JumpBean jump;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getCreated_at() {
            return created_at;
        }

        public JumpBean getJump() {
            return jump;
        }

        public static class JumpBean {
            /**
             * The four jump fields are independent; nothing here enforces which ones are filled
             * for a given type, and an unset id reads 0.
             */
            private String type;
            private String model;
            private int id;
            private String url;

            public String getType() {
                return type;
            }

            public String getModel() {
                return model;
            }

            public int getId() {
                return id;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
