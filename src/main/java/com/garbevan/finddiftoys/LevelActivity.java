package com.garbevan.finddiftoys;

import android.app.Activity;

/** The game's level list, which the shop returns to: its content lies outside this code. */
public class LevelActivity extends Activity {
}
