package com.obnelor.graffitiview.bean;

/**
 * Pen colours offered by GraffitiInstance.setDrawColor.
 */
public enum ColorType {
    Red, Black, Blue, Orange
}
