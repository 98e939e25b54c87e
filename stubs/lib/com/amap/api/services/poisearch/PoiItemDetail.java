/*
 * Stand-in for AMap's search SDK (see PoiSearch): a place's details, which this search never looks up.
 */
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
