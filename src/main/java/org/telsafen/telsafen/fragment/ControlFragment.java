/*
 * Runs a control screen made of a four-page pager and four toolbar buttons that mirror each other.
 * BaseFragment.onViewCreated calls initViews, which binds the buttons and pager to fields, wires
 * them together and sets the page adapter. A button click moves the pager to a page. Each page
 * change, whether from a swipe or a click, calls updateToolbarColors, which highlights the
 * matching button. The pager and button fields must be bound before either callback can fire.
 */
package org.telsafen.telsafen.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.telsafen.telsafen.Telsafen;
import org.telsafen.telsafen.R;
import org.telsafen.telsafen.adapter.FragmentsPagerAdapter;
import org.telsafen.telsafen.control.tab.AccountTabFragment;
import org.telsafen.telsafen.control.tab.GuideTabFragment;
import org.telsafen.telsafen.control.tab.InfoTabFragment;
import org.telsafen.telsafen.control.tab.SettingTabFragment;

public class ControlFragment extends BaseFragment {

    /**
     * Assigned in initViews and rebound each time a new view is created; null before the first
     * onViewCreated.
     */
    private ViewPager pager;
    private ImageButton settingButton, infoButton, guideButton, accountButton;

    /**
     * We want to change the color of the selected toolbar item immediately
     * to provide a better user experience
     * @param position The current position of the pager
     */
    private void updateToolbarColors(int position) {
        // Exactly one button gets sel_toolbar_item_color and the other three get colorAccent, so a
        // position of 2 highlights guideButton only. Any position outside 0 to 3 leaves all colors
        // unchanged. Nothing calls this during setup, so the first colors come from the layout
        // until a page change happens.
        switch (position) {
            case 0: // First view, or the setting view
                settingButton.setColorFilter(ContextCompat.getColor(Telsafen.getInstance().getApplicationContext(),
                        R.color.sel_toolbar_item_color));
                infoButton.setColorFilter(ContextCompat.getColor(Telsafen.getInstance().getApplicationContext(),
                        R.color.colorAccent));
                guideButton.setColorFilter(ContextCompat.getColor(Telsafen.getInstance().getApplicationContext(),
                        R.color.colorAccent));
                accountButton.setColorFilter(ContextCompat.getColor(Telsafen.getInstance().getApplicationContext(),
                        R.color.colorAccent));
                break;

            case 1: // Second view, or the information view
                settingButton.setColorFilter(ContextCompat.getColor(Telsafen.getInstance().getApplicationContext(),
                        R.color.colorAccent));
                infoButton.setColorFilter(ContextCompat.getColor(Telsafen.getInstance().getApplicationContext(),
                        R.color.sel_toolbar_item_color));
                guideButton.setColorFilter(ContextCompat.getColor(Telsafen.getInstance().getApplicationContext(),
                        R.color.colorAccent));
                accountButton.setColorFilter(ContextCompat.getColor(Telsafen.getInstance().getApplicationContext(),
                        R.color.colorAccent));
                break;

            case 2: // Third view, or the guide view
                settingButton.setColorFilter(ContextCompat.getColor(Telsafen.getInstance().getApplicationContext(),
                        R.color.colorAccent));
                infoButton.setColorFilter(ContextCompat.getColor(Telsafen.getInstance().getApplicationContext(),
                        R.color.colorAccent));
                guideButton.setColorFilter(ContextCompat.getColor(Telsafen.getInstance().getApplicationContext(),
                        R.color.sel_toolbar_item_color));
                accountButton.setColorFilter(ContextCompat.getColor(Telsafen.getInstance().getApplicationContext(),
                        R.color.colorAccent));
                break;

            case 3: // Fourth view, or the account view
                settingButton.setColorFilter(ContextCompat.getColor(Telsafen.getInstance().getApplicationContext(),
                        R.color.colorAccent));
                infoButton.setColorFilter(ContextCompat.getColor(Telsafen.getInstance().getApplicationContext(),
                        R.color.colorAccent));
                guideButton.setColorFilter(ContextCompat.getColor(Telsafen.getInstance().getApplicationContext(),
                        R.color.colorAccent));
                accountButton.setColorFilter(ContextCompat.getColor(Telsafen.getInstance().getApplicationContext(),
                        R.color.sel_toolbar_item_color));
                break;
        }
    }

    /**
     * Moves the pager to the page of the clicked toolbar item
     * @param view The clicked toolbar item
     */
    private void onToolbarItemClick(View view) {
        // We must find the appropriate fragment position
        // There are 4 items for now
        int position;

        // Example: a click on toolbarGuide gives position 2, and the pager's onPageSelected then
        // calls updateToolbarColors(2).
        switch (view.getId()) {
            case R.id.toolbarInfo:
                // Info
                position = 1;
                break;

            case R.id.toolbarGuide:
                // Guide
                position = 2;
                break;

            case R.id.toolbarAccount:
                // Account
                position = 3;
                break;

            // Covers toolbarSetting and any other id, sending them to the first page.
            default:
                position = 0;
                break;
        }

        // True param to ensure the animation is played
        pager.setCurrentItem(position, true);
    }

    @Override
    protected void initViews() {
        // A null view means there is nothing to bind, so every field keeps its previous value.
        View view = getView();

        if(view == null)
            return;

        settingButton = view.findViewById(R.id.toolbarSetting);
        infoButton = view.findViewById(R.id.toolbarInfo);
        guideButton = view.findViewById(R.id.toolbarGuide);
        accountButton = view.findViewById(R.id.toolbarAccount);
        pager = view.findViewById(R.id.supportViewPager);
        // One listener serves all four buttons; onToolbarItemClick tells them apart by view id.
        View.OnClickListener listener = this::onToolbarItemClick;
        settingButton.setOnClickListener(listener);
        infoButton.setOnClickListener(listener);
        guideButton.setOnClickListener(listener);
        accountButton.setOnClickListener(listener);

        // Removes any listener already on this pager, so one page change recolors the buttons
        // once.
        pager.clearOnPageChangeListeners();

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Nothing to do here ;)
            }

            @Override
            public void onPageSelected(int position) {
                // Button colors change only through this callback, so clicks and swipes share one
                // path for highlighting.
                updateToolbarColors(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Nothing to do either
            }
        });

        // getChildFragmentManager() supplies the fragment manager for the pages; the array order sets
        // the positions used by both switch statements.
        pager.setAdapter(new FragmentsPagerAdapter(getChildFragmentManager(), new Fragment[] {
                new SettingTabFragment(),
                new InfoTabFragment(),
                new GuideTabFragment(),
                new AccountTabFragment()
        }));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A new view is inflated on every call, so initViews binds fresh fields and attaches a new
        // adapter and set of tab fragments each time.
        return inflater.inflate(R.layout.fragment_control, container, false);
    }
}
