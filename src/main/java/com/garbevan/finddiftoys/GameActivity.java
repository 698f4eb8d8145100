package com.garbevan.finddiftoys;

import android.app.Activity;

/** The game's game screen, which the shop returns to: its content lies outside this code. */
public class GameActivity extends Activity {
}
