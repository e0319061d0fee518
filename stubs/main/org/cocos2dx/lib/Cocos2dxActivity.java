/*
 * Stand-in for the Cocos2d-x engine's activity, which is not part of this project: a plain
 * Activity that creates the game's GL view and shows it.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads no native library, unlike Cocos2d-x's activity.
        setContentView(new Cocos2dxGLSurfaceView(this));
    }
}
