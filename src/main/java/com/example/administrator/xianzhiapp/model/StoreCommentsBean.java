package com.example.administrator.xianzhiapp.model;

import java.io.Serializable;
import java.util.List;

public class StoreCommentsBean implements Serializable {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private String content;
        private String created_at;
        private CreatorBean creator;

        public String getContent() {
            return content;
        }

        public String getCreated_at() {
            return created_at;
        }

        public CreatorBean getCreator() {
            return creator;
        }

        public static class CreatorBean implements Serializable {
            private String avatar;
            private String nickname;

            public String getAvatar() {
                return avatar;
            }

            public String getNickname() {
                return nickname;
            }
        }
    }
}
