/*
 * Holds two private methods with empty bodies, so it does nothing.
 */
package com.melsavel.hypnotizer.facebook;

public class FacebookShareHelper {

    private void init(){
    }

    private void share(){
    }
}
