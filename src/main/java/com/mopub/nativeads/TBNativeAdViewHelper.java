/*
 * Returns the NativeAdViewHelper class object through a public static method, creating no
 * instance.
 */
package com.mopub.nativeads;

public class TBNativeAdViewHelper {

    public static Class getHelperClass() {
        return NativeAdViewHelper.class;
    }
}
