/*
 * Shows a title-less dialog holding a list of menu strings, and reports its dismissal to a
 * registered callback along with the view it was shown for. The dialog and list adapter are built
 * once in the constructor around mMenuList. Each showPopupAsDropDown call refills that list
 * through preparePopUpMenu and shows the dialog only if entries remain. Tapping any entry just
 * dismisses the dialog.
 */
package com.ixdario.philipstvapp2.nextgen.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.nextgen.HomeFragment;

import java.util.ArrayList;

public class HomePopupWindowHelper {

    /**
     * Backing list of the adapter set in setUpPopUpView, so the same list object is reused across
     * shows rather than replaced.
     */
    private final ArrayList<String> mMenuList = new ArrayList<>();

    private HomeFragment.HOME_ITEMS mMenuType;

    private IHomePopupCallback mCallback = null;

    private Dialog mHomeOptionDialog = null;
    private final Context mContext;

    public HomePopupWindowHelper(Context context) {
        mContext = context;
        setUpPopUpView();
    }

    public interface IHomePopupCallback {
        void onChannelsClick();

        void onDismiss(View anchor);
    }

    private void setUpPopUpView() {

        mHomeOptionDialog = new Dialog(mContext);
        mHomeOptionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mHomeOptionDialog.setContentView(R.layout.home_dialog_layout);
        ListView buttons = (ListView) mHomeOptionDialog.findViewById(R.id.popup_list);
        buttons.setAdapter(new ArrayAdapter<>(mContext, R.layout.popup_list_item, mMenuList));

        buttons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mHomeOptionDialog.dismiss();
            }
        });

    }

    /**
     * Returns true only when the dialog was shown. The dismiss listener is reset on every call, so
     * onDismiss reports the anchor passed to the most recent show.
     */
    public boolean showPopupAsDropDown(final View anchor, HomeFragment.HOME_ITEMS menuType) {

        mMenuType = menuType;
        preparePopUpMenu();

        if (mMenuList.size() > 0) {

            mHomeOptionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (null != mCallback) {
                        mCallback.onDismiss(anchor);
                    }
                }
            });

            mHomeOptionDialog.show();

            return true;
        }

        return false;
    }

    private void preparePopUpMenu() {
        // Clearing drops entries left over from the previous menu type.
        mMenuList.clear();
    }

    public void setHomePopupListener(IHomePopupCallback callback) {
        mCallback = callback;
    }
}
