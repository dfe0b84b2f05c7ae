/*
 * Holds one user data object with id, nickname, phone, avatar, an int status, email, counts and
 * four timestamp strings, all read-only through getters.
 */
package com.example.administrator.xianzhiapp.model;

public class UserBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String nickname;
        private String phone;
        private String avatar;
        /**
         * A bare int whose values are not named in this class; an unset status reads 0.
         */
        private int status;
        private String email;
        /**
         * score_count and red_packets_count are ints while balance_count is a double, so only the
         * balance holds fractions.
         */
        private int score_count;
        private double balance_count;
        private int red_packets_count;
        /**
         * All four timestamps stay strings that nothing here parses, and deleted_at can be null.
         */
        private String created_at;
        private String updated_at;
        private String last_login_at;
        private String deleted_at;

        public int getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getPhone() {
            return phone;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getStatus() {
            return status;
        }

        public String getEmail() {
            return email;
        }

        public int getScore_count() {
            return score_count;
        }

        public double getBalance_count() {
            return balance_count;
        }

        public int getRed_packets_count() {
            return red_packets_count;
        }

        public String getCreated_at() {
            return created_at;
        }

        public String getUpdated_at() {
            return updated_at;
        }

        public String getLast_login_at() {
            return last_login_at;
        }

        public String getDeleted_at() {
            return deleted_at;
        }
    }
}
