// Stand-in for the cocos2d-x engine's Cocos2dxActivity: a plain Activity, with no GL view and no native game.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
