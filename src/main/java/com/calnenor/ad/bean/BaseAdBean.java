package com.calnenor.ad.bean;

/**
 * A loaded ad handed to a page to display.
 */
public class BaseAdBean {
}
