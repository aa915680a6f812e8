package org.cocos2dx.lua;

import android.app.Activity;

/**
 * Stand-in for the cocos2d-x game's activity that GaussRecorderActivity extends. It loads the
 * game's native library (here stubs/jni/cocos2dlua.c), as the game's activity does.
 */
public class Carema extends Activity {

	static {
		System.loadLibrary("cocos2dlua");
	}

	/**
	 * The recording the game's side would pick up: the folder and file name it was given.
	 */
	public static native String audioFile();
}
