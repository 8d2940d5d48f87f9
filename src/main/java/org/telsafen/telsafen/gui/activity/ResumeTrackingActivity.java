/*
 * Tracks whether the activity is between onResume and onPause, so subclasses can skip
 * foreground-only work while paused.
 */
package org.telsafen.telsafen.gui.activity;

import androidx.appcompat.app.AppCompatActivity;

public abstract class ResumeTrackingActivity extends AppCompatActivity {

  private boolean resumed = false;

  public boolean isActivityResumed() {
    return resumed;
  }

  @Override
  protected void onPause() {
    super.onPause();
    resumed = false;
  }

  @Override
  protected void onResume() {
    super.onResume();
    resumed = true;
  }
}
