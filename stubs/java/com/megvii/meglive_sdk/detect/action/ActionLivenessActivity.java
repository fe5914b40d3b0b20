package com.megvii.meglive_sdk.detect.action;

import android.app.Activity;

/**
 * Stand-in for a detection screen, which drives the camera and the native face engine; neither is
 * part of this project, so this screen only opens.
 */
public class ActionLivenessActivity extends Activity {
}
