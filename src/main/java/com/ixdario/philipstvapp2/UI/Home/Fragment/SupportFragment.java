/*
 * Builds the support page and wires its entries to a TV support web page, two FAQ screens and the
 * feedback dialog; each tap except feedback is also logged for analytics. Views are set up in
 * onViewCreated, once the layout from onCreateView exists.
 */
package com.ixdario.philipstvapp2.UI.Home.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.UI.Home.faq.FAQ01Activity;
import com.ixdario.philipstvapp2.UI.Home.faq.FAQDescActivity;
import com.ixdario.philipstvapp2.UI.Home.faq.FAQInfoActivity;
import com.ixdario.philipstvapp2.UI.Home.feedback.FeedbackHelper;
import com.ixdario.philipstvapp2.UI.Widget.TopBar;
import com.ixdario.philipstvapp2.UIUtils.AnalyticsUtils;

/**
 * Fragment used to show support items.
 */
public class SupportFragment extends Fragment {
    private static final String TAG = SupportFragment.class.getName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_support, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTopbar(view);
        initView(view);
    }

    private void initView(View view) {
        view.findViewById(R.id.tv_support).setOnClickListener((v) -> handleOpenTVSupport());
        // The first FAQ opens the shared info screen with the connection guide layout, while the
        // second has a screen of its own.
        view.findViewById(R.id.faq01).setOnClickListener((v) -> {
            AnalyticsUtils.traceToGA("support_page", "faq_how to_connect", null, null);
            FAQInfoActivity.launch(getContext(), R.layout.activity_faq_connect);
        });
        view.findViewById(R.id.faq02).setOnClickListener((v) -> {
            AnalyticsUtils.traceToGA("support_page", "faq_cannot_find_TV", null, null);
            FAQ01Activity.launch(getContext());
        });

        //this area will open feedback dialog
        view.findViewById(R.id.tv_feedBack).setOnClickListener((v) -> {
            // The feedback dialog comes from the shared FeedbackHelper instance and is shown for
            // this fragment's context.
            FeedbackHelper feedbackHelper = FeedbackHelper.getInstance();
            feedbackHelper.showEnjoyAppDialog(getContext(), null, false);
        });
    }

    private void initTopbar(View view) {
        // The top bar reuses the settings_topbar id and shows the support title.
        TopBar topBar = view.findViewById(R.id.settings_topbar);
        topBar.setTitleText(getString(R.string.pta_support_title));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void handleOpenTVSupport() {
        // The support URL comes from a string resource and opens in the description screen. The
        // analytics event is sent after the launch.
        FAQDescActivity.launch(getContext(), getString(R.string.tv_support_url), true);
        AnalyticsUtils.traceToGA("support_page", "tv_support", null, null);
    }

}
