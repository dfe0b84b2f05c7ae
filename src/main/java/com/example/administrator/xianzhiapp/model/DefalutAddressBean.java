/*
 * Wraps one ShouHuoAddressBean.DataBean, so it shares that type's fields and Serializable support.
 */
package com.example.administrator.xianzhiapp.model;

public class DefalutAddressBean {
    private ShouHuoAddressBean.DataBean data;

    public ShouHuoAddressBean.DataBean getData() {
        return data;
    }
}
