package com.ixdario.philipstvapp2.framework;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdario.philipstvapp2.JeevesLauncherActivity;
import com.ixdario.philipstvapp2.R;

/**
 * The launcher's title bar (R.id.topbarlayout): a left button, the screen title, a select-all label
 * and the right-hand icons (right arrow, remote control, more menu). Clicks go to the hosting
 * activity as an AppHomeFragmentEventListener. Screens set it up in handleTopBar/handleTopBarChanges.
 */
public class TopBar extends LinearLayout {

    /**
     * The hosting activity's side of the bar's buttons.
     */
    public interface AppHomeFragmentEventListener {
        void onRightButtonClicked();

        void onLeftButtonClicked();

        void onRemoteControlClick();

        void onMoreControlClick(View view);

        void onRightArrowClick();
    }

    /**
     * A tap on the select label: selectedIndex 0 when it offered "select all", 1 for "deselect all".
     */
    public interface ItopBarSelectionListener {
        void onItemSelectionChanged(int selectedIndex);
    }

    private final Button mLeftButton;
    private final TextView mTitle;
    private final TextView mSelectText;
    private final Button mRightArrow;
    public Button mRemoteControlButton;
    private final Button mMoreMenuButton;

    private ItopBarSelectionListener mItemChangedListener;
    // true: the left button is the menu button (tablet), false: it goes back
    private boolean mLeftIsMenu = false;
    // the last title given as a string resource, so resetTitle can load it again
    private int mTitleRes = -1;
    private boolean mSelectAll = true;

    public TopBar(Context context) {
        this(context, null);
    }

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.color.colorPrimary1);

        mLeftButton = addButton(R.string.pta_back);
        mTitle = new TextView(context);
        mTitle.setTextColor(getResources().getColor(R.color.white, null));
        mTitle.setSingleLine(true);
        mTitle.setPadding(16, 0, 16, 0);
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mSelectText = new TextView(context);
        mSelectText.setTextColor(getResources().getColor(R.color.white, null));
        mSelectText.setVisibility(GONE);
        addView(mSelectText);
        mRightArrow = addButton(R.string.pta_next);
        mRemoteControlButton = addButton(R.string.pta_home_remote);
        mMoreMenuButton = addButton(R.string.topbar_more);
        mRightArrow.setVisibility(GONE);

        mLeftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLeftIsMenu) {
                    AppHomeFragmentEventListener host = getHost();
                    if (host != null) {
                        host.onLeftButtonClicked();
                    }
                } else if (getContext() instanceof android.app.Activity) {
                    ((android.app.Activity) getContext()).onBackPressed();
                }
            }
        });
        mRightArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHomeFragmentEventListener host = getHost();
                if (host != null) {
                    host.onRightArrowClick();
                }
            }
        });
        mRemoteControlButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHomeFragmentEventListener host = getHost();
                if (host != null) {
                    host.onRemoteControlClick();
                }
            }
        });
        mSelectText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemChangedListener != null) {
                    mItemChangedListener.onItemSelectionChanged(mSelectAll ? 0 : 1);
                }
            }
        });
        mMoreMenuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHomeFragmentEventListener host = getHost();
                if (host != null) {
                    host.onMoreControlClick(v);
                }
            }
        });
    }

    private Button addButton(int textRes) {
        Button button = new Button(getContext());
        button.setText(textRes);
        button.setAllCaps(false);
        addView(button);
        return button;
    }

    private AppHomeFragmentEventListener getHost() {
        return getContext() instanceof AppHomeFragmentEventListener
                ? (AppHomeFragmentEventListener) getContext() : null;
    }

    public void setItemChangedListener(ItopBarSelectionListener listener) {
        mItemChangedListener = listener;
    }

    public void setTitle(String title) {
        mTitleRes = -1;
        mTitle.setText(title);
    }

    public void setTitle(int resId) {
        mTitleRes = resId;
        mTitle.setText(resId);
    }

    public void setTitle(JeevesLauncherActivity.SCREEN screen) {
        if (screen.getTitle() == -1) {
            setTitle("");
        } else {
            setTitle(screen.getTitle());
        }
    }

    /**
     * Loads the last title given as a resource again (for a language change while away).
     */
    public void resetTitle() {
        if (mTitleRes != -1) {
            mTitle.setText(mTitleRes);
        }
    }

    /**
     * Back to the plain bar: normal background, no select label, no right arrow.
     */
    public void resetParameters() {
        updateTopBarBackground(false);
        mSelectText.setVisibility(GONE);
        mRightArrow.setVisibility(GONE);
    }

    /**
     * Drops the bar's background drawable when the activity goes away.
     */
    public void recycleBGBitmaps() {
        setBackground(null);
    }

    /**
     * The bar opens no popup of its own; the more menu's popup is the activity's.
     */
    public void dismissPopUp() {
    }

    public void hideAllIcon() {
        mLeftButton.setVisibility(GONE);
        mSelectText.setVisibility(GONE);
        mRightArrow.setVisibility(GONE);
        mRemoteControlButton.setVisibility(GONE);
        mMoreMenuButton.setVisibility(GONE);
    }

    /**
     * Shows the left button, as the menu button (isMenu) or as a back button.
     */
    public void setupLeftButton(boolean isMenu) {
        mLeftIsMenu = isMenu;
        mLeftButton.setText(isMenu ? R.string.topbar_menu : R.string.pta_back);
        mLeftButton.setVisibility(VISIBLE);
    }

    public void showLeftButton() {
        mLeftButton.setVisibility(VISIBLE);
    }

    public void hideLeftButton() {
        mLeftButton.setVisibility(GONE);
    }

    public void showMoreMenuIcon() {
        mMoreMenuButton.setVisibility(VISIBLE);
    }

    public void hideMoreMenuIcon() {
        mMoreMenuButton.setVisibility(GONE);
    }

    public void showRemoteIcon() {
        mRemoteControlButton.setVisibility(VISIBLE);
    }

    public void hideRemoteIcon() {
        mRemoteControlButton.setVisibility(GONE);
    }

    public void showRightArrow() {
        mRightArrow.setVisibility(VISIBLE);
    }

    public void hideRightArrow() {
        mRightArrow.setVisibility(GONE);
    }

    /**
     * This bar has no search, close or down icon, so there is none to hide.
     */
    public void hideSearchIcon() {
    }

    public void hideCloseButton() {
    }

    public void hideDownButton() {
    }

    /**
     * Shows the select label of a selection screen (channels, lamps).
     */
    public void showChannelSelect() {
        updateSelectText(true);
        mSelectText.setVisibility(VISIBLE);
    }

    /**
     * @param isSelectAll true: the screen offers "select all", false: "deselect all"
     */
    public void updateSelectText(boolean isSelectAll) {
        mSelectAll = isSelectAll;
        mSelectText.setText(isSelectAll ? R.string.topbar_select_all
                : R.string.topbar_deselect_all);
    }

    /**
     * @param isRemoteControl true on the remote control screen (dark bar), false for the normal bar
     */
    public void updateTopBarBackground(boolean isRemoteControl) {
        setBackgroundResource(isRemoteControl ? R.color.black : R.color.colorPrimary1);
    }
}
