package com.amap.api.services.a;

/**
 * Bottom part (icon and name) of a tab style model.
 */
public class BottomModel {
}
