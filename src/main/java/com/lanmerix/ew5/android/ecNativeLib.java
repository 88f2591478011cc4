/*
 * Static JNI entry points implemented in native code, covering rewarded-video events such as load,
 * open, start, complete, reward or no reward, close and show failure. nativeGetDeviceID returns a
 * string from native code, and the nativeSet* methods pass a price with a product id, a flag and
 * counts into it. Calling any of them before the library that defines them is loaded throws
 * UnsatisfiedLinkError.
 */
package com.lanmerix.ew5.android;

public class ecNativeLib
{
    public static native void nativeRewardedVideoLoaded();

    public static native void nativeRewardedVideoRewarded();

    public static native void naticeRewardedVedeoDontRewarded();

    public static native void nativeRewardedVideoStarted();

    public static native void nativeRewardedVideoCompleted();

    public static native void nativeRewardedVideoClosed();

    public static native String nativeGetDeviceID();

    public static native void nativeSetProductPrice(int cnt,String prdid);

    public static native void nativeSetRewardedVideoSupport(boolean cnt);

    public static native void nativeRewardedVideoOpened();

    public static native void nativeRewardedVideoFailedToLoad();

    public static native void nativeSetRewardedCD(int cnt);

    public static native void nativeSetRewardedTimes(int cnt);

    public static native void nativeRewardedVedeoDontRewarded();

    public static native void nativeRewardedVideoLoaded2();

    public static native void nativeRewardedVideoRewarded2();

    public static native void nativeRewardedVideoAdShowFailed();

    public static native void nativeRewardedVideoAdShowFailed2();
}
