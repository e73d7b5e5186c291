/*
 * Two-tab search screen: a ViewPager holds a user-search fragment at index 0 and a status-search
 * fragment at index 1, linked to an IndicatorTopView tab strip. Switching tabs changes the input
 * hint. The keyboard's search action sends non-empty text to the fragment of the current page.
 * ButterKnife.inject must run before init, since init uses the injected views. The delete icon
 * shows only while the input has text, and clearing the text hides it again through the same
 * watcher.
 */
package com.norlavex.client.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.norlavex.client.R;
import com.norlavex.client.ui.KDIndicatorFragmentActivity;
import com.norlavex.client.ui.baseadapter.FragmentArrayPagerAdapter;
import com.norlavex.client.ui.fragment.SearchStatusFragment;
import com.norlavex.client.ui.fragment.SearchUserFragment;
import com.norlavex.client.ui.view.IndicatorTopView;
import com.norlavex.client.util.DeviceTool;
import com.norlavex.client.util.StringUtils;
import com.norlavex.client.util.TrackUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class SearchActivity extends KDIndicatorFragmentActivity {

    /**
     * Kept as fields so the editor-action listener can call getQueryFromServer on whichever page
     * is current.
     */
    SearchUserFragment userFragment;
    SearchStatusFragment statusFragment;

    @InjectView(R.id.rl_top_tab)
    protected IndicatorTopView indicatorTopView;

    @InjectView(R.id.vp_search)
    ViewPager vpSearch;

    @InjectView(R.id.et_circle_search_header_input)
    EditText etSearchKey;

    @InjectView(R.id.tv_circle_search_header_cancel)
    TextView tvCancel;

    @InjectView(R.id.iv_circle_search_header_delete)
    ImageView ivTextDelete;

    private FragmentArrayPagerAdapter adapter;
    /**
     * Order matches the order the fragments are added to the adapter: index 0 is the user page,
     * and index 1 is the status page.
     */
    private final int[] PAGE_TITLE = {
            R.string.search_user_title,
            R.string.search_weibo_title,
    };

    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.inject(this);
        init();
    }

    @Override
    protected int getTabViewCount() {
        // Must agree with the two fragments added in init and the two entries in PAGE_TITLE.
        return 2;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setVisibility(View.GONE);
    }

    private void init() {

        // Starts with the user hint because the pager opens on page 0.
        etSearchKey.setHint(R.string.search_type_user_search);
        userFragment = SearchUserFragment.newInstance();
        statusFragment = SearchStatusFragment.newInstance();
        adapter = new FragmentArrayPagerAdapter(getSupportFragmentManager());
        adapter.add(userFragment);
        adapter.add(statusFragment);
        adapter.setPageTitle(PAGE_TITLE);
        vpSearch.setAdapter(adapter);
        // The limit is 2 - 1 = 1, so the other page is always kept alive and switching tabs does
        // not rebuild a fragment or lose its results.
        vpSearch.setOffscreenPageLimit(PAGE_TITLE.length - 1);
        indicatorTopView.setViewPager(vpSearch);

        indicatorTopView.addOnPageChangeListener(new IndicatorPageChangedListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // Page 0 is the user search; any other position uses the status hint.
                if (position == 0) {
                    etSearchKey.setHint(R.string.search_type_user_search);
                } else {
                    etSearchKey.setHint(R.string.search_type_status_search);
                }

            }
        });

        etSearchKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The text is read for every editor action, but a query is sent only for the
                // search action.
                content = etSearchKey.getText().toString();
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:

                        // Empty text does nothing and keeps the keyboard up. With text, the
                        // keyboard is hidden and the query goes to the current page: 0 goes to
                        // userFragment and 1 goes to statusFragment.
                        if (StringUtils.hasText(content)) {
                            DeviceTool.hideInputManager(SearchActivity.this);
                            switch (vpSearch.getCurrentItem()) {
                                case 0:
                                    userFragment.getQueryFromServer(content,
                                            true);
                                    break;
                                case 1:
                                    statusFragment.getQueryFromServer(content,
                                            true);
                                    break;
                            }

                        }

                        break;
                    default:
                        break;
                }
                // Returns true for every action, so the default editor handling never runs for
                // this field.
                return true;
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // The cancel event is logged before finish, so it is recorded whenever the screen
                // is closed this way.
                TrackUtil
                        .traceEvent(
                                SearchActivity.this,
                                TrackUtil.NETWORKMODULE_SEARCH_SEARCH_CANCEL);
                finish();
            }
        });
    }

    @OnTextChanged(value = R.id.et_circle_search_header_input, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void onAfterSearchKeyTextChanged(Editable editable)
    {
        // Empty text hides the delete icon and any text shows it. For example, typing "a" shows
        // the icon, and deleting it hides the icon again.
        if (TextUtils.isEmpty(editable.toString())) {
            ivTextDelete.setVisibility(View.GONE);
        } else {
            ivTextDelete.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.iv_circle_search_header_delete)
    void onIvDeleteClick() {
        // Setting empty text triggers onAfterSearchKeyTextChanged, which hides this icon.
        etSearchKey.setText("");
    }
}
