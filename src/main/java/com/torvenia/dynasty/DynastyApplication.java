/*
 * Application class that installs MultiDex as soon as the base context is attached, so classes in
 * secondary dex files can load.
 */
package com.torvenia.dynasty;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

public class DynastyApplication extends MultiDexApplication
{
	@Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        MultiDex.install(context);
    }
}
