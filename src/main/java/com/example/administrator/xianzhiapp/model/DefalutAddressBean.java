package com.example.administrator.xianzhiapp.model;

public class DefalutAddressBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String name;
        private String phone;
        private String full_location;
        private String street;
        private String extra_address;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getFull_location() {
            return full_location;
        }

        public String getStreet() {
            return street;
        }

        public String getExtra_address() {
            return extra_address;
        }
    }
}
