/*
 * Declares skin hooks: load skin resources, apply a skin, and react to skin changes.
 */
package com.bradano.anycall.interfaces;

public interface SelectSkinInterface {
    void initSkinResource();

    void setSkin();

    void onSkinChangedListener();

}
