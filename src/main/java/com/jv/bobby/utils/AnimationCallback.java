/*
 * Callback that ViewFader runs once a hide or show has finished.
 */
package com.jv.bobby.utils;

public interface AnimationCallback {
    public void onComplete();
}
