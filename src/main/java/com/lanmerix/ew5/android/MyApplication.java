/*
 * Application class whose only behaviour is inherited from MultiDexApplication, which enables
 * multidex class loading.
 */
package com.lanmerix.ew5.android;

import androidx.multidex.MultiDexApplication;

public class MyApplication extends MultiDexApplication {
}
