/*
 * Hosts three download tabs in a ViewPager and keeps a row of three toolbar image buttons in step
 * with them. A tap on a button moves the pager to the matching page, and each page selection
 * retints the buttons so that only the current page's button uses the selected color. The tab
 * order in the adapter array, the indexes in onToolbarClick and the cases in updateToolbarColors
 * must stay aligned at 0, 1 and 2. On every resume, a missing current user sends the app to
 * LoginActivity and finishes the host activity.
 */
package org.telsafen.telsafen.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.telsafen.telsafen.Telsafen;
import org.telsafen.telsafen.R;
import org.telsafen.telsafen.adapter.FragmentsPagerAdapter;
import org.telsafen.telsafen.download.tab.AutoDownloadFragment;
import org.telsafen.telsafen.download.tab.DownloadHistoryFragment;
import org.telsafen.telsafen.download.tab.DownloadManualFragment;
import org.telsafen.telsafen.gui.activity.LoginActivity;
import org.telsafen.telsafen.gui.activity.MainActivity;

public class DownloadFragment extends BaseFragment {

  /**
   * The buttons and pager stay null until initViews finds them in the inflated layout.
   */
  private ImageButton manualDownloadButton;
  private ImageButton autoDownloadButton;
  private ImageButton downloadHistoryButton;
  private ViewPager downloadViewPager;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
      savedInstanceState) {
    // Passing false leaves attaching to the fragment framework, which adds the returned view to
    // the container itself.
    return inflater.inflate(R.layout.fragment_download, container, false);
  }

  @Override
  protected void initViews() {
    View root = getView();
    // With no view yet, nothing is looked up and no listeners are set, so the fields keep their
    // previous values.
    if (root == null) return;

    manualDownloadButton = root.findViewById(R.id.toolbarManualDownload);
    autoDownloadButton = root.findViewById(R.id.toolbarAutoDownload);
    downloadHistoryButton = root.findViewById(R.id.toolbarDownloadHistory);
    downloadViewPager = root.findViewById(R.id.downloadViewpager);

    // One listener serves all three buttons and tells them apart by view id in onToolbarClick.
    View.OnClickListener handler = DownloadFragment.this::onToolbarClick;
    manualDownloadButton.setOnClickListener(handler);
    autoDownloadButton.setOnClickListener(handler);
    downloadHistoryButton.setOnClickListener(handler);
    // Removing old listeners first stops repeated initViews calls on the same pager from stacking
    // duplicate page listeners.
    downloadViewPager.clearOnPageChangeListeners();
    downloadViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int i, float v, int i1) {

      }

      @Override
      public void onPageScrollStateChanged(int i) {

      }

      @Override
      public void onPageSelected(int i) {
        // Only selection matters here; the position is the adapter index, so it maps straight onto
        // updateToolbarColors' cases.
        updateToolbarColors(i);
      }
    });

    // The array order fixes the page indexes: 0 manual, 1 auto, 2 history.
    FragmentsPagerAdapter downloadPageAdapter =
        new FragmentsPagerAdapter(
            getChildFragmentManager(),
            new Fragment[]{
                new DownloadManualFragment(),
                new AutoDownloadFragment(),
                new DownloadHistoryFragment()
            }
        );

    downloadViewPager.setAdapter(downloadPageAdapter);
  }

  private void onToolbarClick(View v) {
    // Zero is the default, so the manual button and any unmatched id both lead to the first page.
    int index = 0;

    int id = v.getId();
    // For example, tapping the history button gives index 2, setCurrentItem(2, true) scrolls
    // smoothly, and the pager's onPageSelected(2) then retints the buttons.
    if (id == R.id.toolbarAutoDownload) index = 1;
    else if (id == R.id.toolbarDownloadHistory) index = 2;

    downloadViewPager.setCurrentItem(index, true);
  }

  private void updateToolbarColors(int i) {
    // Exactly one button gets sel_toolbar_item_color and the other two get colorAccent; any
    // position outside 0 to 2 leaves the tints unchanged.
    switch (i) {
      case 0:
        manualDownloadButton.setColorFilter(ContextCompat.getColor(Telsafen.getInstance()
            .getApplicationContext(), R.color.sel_toolbar_item_color));
        autoDownloadButton.setColorFilter(ContextCompat.getColor(Telsafen.getInstance()
            .getApplicationContext(), R.color.colorAccent));
        downloadHistoryButton.setColorFilter(ContextCompat.getColor(Telsafen.getInstance()
            .getApplicationContext(), R.color.colorAccent));
        break;
      case 1:
        manualDownloadButton.setColorFilter(ContextCompat.getColor(Telsafen.getInstance()
            .getApplicationContext(), R.color.colorAccent));
        autoDownloadButton.setColorFilter(ContextCompat.getColor(Telsafen.getInstance()
            .getApplicationContext(), R.color.sel_toolbar_item_color));
        downloadHistoryButton.setColorFilter(ContextCompat.getColor(Telsafen.getInstance()
            .getApplicationContext(), R.color.colorAccent));
        break;
      case 2:
        manualDownloadButton.setColorFilter(ContextCompat.getColor(Telsafen.getInstance()
            .getApplicationContext(), R.color.colorAccent));
        autoDownloadButton.setColorFilter(ContextCompat.getColor(Telsafen.getInstance()
            .getApplicationContext(), R.color.colorAccent));
        downloadHistoryButton.setColorFilter(ContextCompat.getColor(Telsafen.getInstance()
            .getApplicationContext(), R.color.sel_toolbar_item_color));
        break;
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // A null current user is treated as signed out; the check runs on every resume, not just the
    // first.
    if (MainActivity.getCurrentUser() == null) {
      Activity currentActivity = getActivity();
      if (currentActivity != null) {
        Intent intent = new Intent(currentActivity, LoginActivity.class);
        // CLEAR_TOP removes any activities above an existing LoginActivity, and finishing the
        // current activity keeps Back from returning to this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        currentActivity.startActivity(intent);
        currentActivity.finish();
      }
    }
  }
}
