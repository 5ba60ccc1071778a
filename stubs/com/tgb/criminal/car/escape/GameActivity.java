// Stands in for the game's launch activity, which the notifications open; the game is not rebuilt here.
package com.tgb.criminal.car.escape;

import android.app.Activity;

public class GameActivity extends Activity {
}
