package com.example.administrator.xianzhiapp.model;

/** Goods comments: the same shape as the ad comments. */
public class StoreCommentsBean extends AdsCommentsBean {
}
