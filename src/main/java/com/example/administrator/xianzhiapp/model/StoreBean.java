/*
 * A plain mutable holder of id, name, an int price and url, with a getter and setter for each; a
 * new instance holds 0 and null until set.
 */
package com.example.administrator.xianzhiapp.model;

public class StoreBean {
    private int id;
    private String name;
    /**
     * An int, so only whole prices fit.
     */
    private int price;
    private String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
