/*
 * Stand-in for SwipeBackActivity of the SwipeBackLayout library (me.imid.swipebacklayout), which no
 * package registry serves. A plain stand-in, not the real library: the screens only extend it, so it
 * is an AppCompatActivity without the edge-swipe that closes the screen.
 */
package me.imid.swipebacklayout.lib.app;

import android.support.v7.app.AppCompatActivity;

public class SwipeBackActivity extends AppCompatActivity {
}
