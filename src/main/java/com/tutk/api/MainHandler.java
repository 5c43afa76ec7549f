package com.tutk.api;

import android.os.Handler;

/**
 * The handler that ListSPM keeps for the main screen, bound to the thread that loads ListSPM.
 */
public class MainHandler extends Handler {
}
