/*
 * Constants for the splash delay and the page address each main-screen tab loads; every tab
 * address except the author page is built on BASE_URL.
 */
package com.lanvaro.tolimolishop;

public class Config {
    public static final String BASE_URL = "https://www.shop.example/";
    /**
     * Milliseconds the splash screen waits before starting the main screen.
     */
    public static final long SPLASH_TIME_MILLIS = 2500;
    public static final String TAB_URL_TOP = BASE_URL;
    public static final String TAB_URL_MYPAGE = "https://blog.example/author/";
    public static final String TAB_BLOG = BASE_URL + "blog/";
    public static final String TAB_CART = BASE_URL + "wishlist/";
    public static final String TAB_URL_FAV =BASE_URL + "cart/";
    public static final String TAB_PORTFOLIO = BASE_URL + "portfolio/";
}
