package com.amap.api.services.a;

/**
 * Right top part (badge) of a tab style model.
 */
public class RightTopModel {
}
