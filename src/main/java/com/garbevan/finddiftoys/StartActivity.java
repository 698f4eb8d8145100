package com.garbevan.finddiftoys;

import android.app.Activity;

/** The game's start screen, which the shop returns to: its content lies outside this code. */
public class StartActivity extends Activity {
}
