/*
 * Shows a paged list of groups to join plus a search over them, with one adapter and one
 * endless-scrolling list shared by both sources. onViewCreated wires the list and the search
 * header, then pulls the first page of groups; reaching the list end loads the next page of
 * whichever source isSearch selects. A search switches the list to results through
 * toggleRemoteSource, and clearing the query switches back to the groups already loaded. Pages
 * arrive in asynchronous HTTP callbacks that append to toAddGroups or searchGroups before passing
 * the whole list to the adapter.
 */
package com.norlavex.client.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.norlavex.client.R;
import com.norlavex.client.domain.Group;
import com.norlavex.client.domain.Paging;
import com.norlavex.client.event.TribeAddedListEvent;
import com.norlavex.client.eventbus.EventBusHelper;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.status.StatusBusinessPacket;
import com.norlavex.client.ui.KDBaseFragment;
import com.norlavex.client.ui.KDShareFragmentActivity;
import com.norlavex.client.ui.adapter.TribeAddedListAdapter;
import com.norlavex.client.ui.crouton.Configuration;
import com.norlavex.client.ui.crouton.Crouton;
import com.norlavex.client.ui.crouton.Style;
import com.norlavex.client.ui.view.SearchHeader;
import com.norlavex.client.ui.view.recyclerview.LineDividerItemDecoration;
import com.norlavex.client.ui.view.recyclerview.LineRecyclerView;
import com.norlavex.client.util.DeviceTool;
import com.norlavex.client.util.LoadingDialog;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.TrackUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TribeJoinFragment extends KDBaseFragment {

	@InjectView(R.id.lrv_buluo)
	LineRecyclerView lrvBuluo;

	@InjectView(R.id.sh_search)
	SearchHeader shSearch;

	@InjectView(R.id.rl_search_tribe_empty)
	RelativeLayout rlEmpty;

	/**
	 * Shared by both sources; setDataSet decides which accumulated list is shown.
	 */
	private TribeAddedListAdapter adapter;

	/**
	 * 待加入的圈子
	 */
	private List<Group> toAddGroups = new ArrayList<Group>();

	/**
	 * Holds the result pages of the current query; emptied on every source switch.
	 */
	private List<Group> searchGroups = new ArrayList<Group>();

	/**
	 * Page of the group list requested next; kept across searches so returning to the list resumes
	 * there.
	 */
	private int remotePage = 1;

	private int searchPage = 1;

	/**
	 * True while search results are shown; decides what the endless scroll loads and whether a
	 * fetched group page may replace the adapter data.
	 */
	private boolean isSearch = false;

	public static TribeJoinFragment newInstance() {
		return new TribeJoinFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tribe_join, container, false);
		// The injected fields are valid only from here until the reset in onDestroyView.
		ButterKnife.inject(this, view);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.reset(this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Keeps the soft keyboard hidden when the window opens, so it does not cover the list on
		// entry.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		adapter = new TribeAddedListAdapter(mActivity);
		shSearch.setHint("请输入部落名称");
		lrvBuluo.setAdapter(adapter);

		LineDividerItemDecoration lineDecoration = new LineDividerItemDecoration(
				mActivity, getResources().getDimensionPixelOffset(R.dimen.px24), 0);

		lrvBuluo.addItemDecoration(lineDecoration);
		// The page number is stored in the field before the request because both loaders read the
		// field, not a parameter; scrolled search pages pass false so no blocking dialog appears.
		lrvBuluo.setEndlessScrollListener((pageNow) -> {
			if (isSearch) {
				searchPage = pageNow;
				search(shSearch.getText().toString(), false);
			} else {
				remotePage = pageNow;
				pullRemoteTribes();
			}
		});

		shSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Typing alone never searches; only an empty query reacts here, and a search waits
				// for the button or the keyboard search action.
				if (TextUtils.isEmpty(s)) {
					// 搜索框清空后恢复显示待加入的圈子
					rlEmpty.setVisibility(View.GONE);
					toggleRemoteSource(false);
					// Reuses the pages already fetched without a new request.
					adapter.setDataSet(toAddGroups);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Both triggers switch source first, so searchGroups and searchPage are reset before the
		// first result page is requested.
		shSearch.setOnBtnClick((v) -> {
			toggleRemoteSource(true);
			search(shSearch.getText().toString(), true);
		});
		shSearch.setOnEditorActionListener((v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				toggleRemoteSource(true);
				search(shSearch.getText().toString(), true);
				return true;
			}
			return false;
		});
		pullRemoteTribes();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The isRegister checks keep the bus registration tied to resume and pause without
		// registering twice, so events arrive only while in the foreground.
		if(!EventBusHelper.isRegister(this)) {
			EventBusHelper.register(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(EventBusHelper.isRegister(this)) {
			EventBusHelper.unregister(this);
		}
	}

	/**
	 * Only shows a notice and records tracking; the list itself is not changed.
	 */
	public void onEvent(TribeAddedListEvent event) {
		showCrouton(getResources().getString(R.string.wait_checking_tips));
		TrackUtil.traceEvent(mActivity, TrackUtil.TRIBEMODULE_TRIBE_JOIN_SUCCESS);
	}

	/**
	 * 显示提示
	 * 
	 * @param str 提示内容
	 */
	private void showCrouton(String str) {
		int croutonDuration = 700;
		// ARGB colour: black with alpha c0, so the notice is partly translucent.
		int bgColor = 0xc0000000;
		Style croutonStyle = new Style.Builder().setBackgroundColorValue(bgColor).setTextShadowDx(0).setTextShadowDy(0)
				.setTextShadowRadius(0).build();
		Configuration croutonConfiguration = new Configuration.Builder().setDuration(croutonDuration).build();
		Activity act = getActivity();
		// getActivity is null once the fragment is detached; nothing is shown then.
		if(act != null) {
			Crouton crouton = Crouton.makeText(act, str, croutonStyle);
			crouton.setConfiguration(croutonConfiguration).show();
		}
	}

	@Override
	public void onShowInParentActivity(Activity activity) {
		((KDShareFragmentActivity)activity).getTitleBar().setTopTitle(R.string.add_tribe_title);
	}

	/**
	 * Leaving search sets the scroll counter to remotePage, so the next scroll continues after the
	 * last fetched group page; entering search restarts it. Either way searchPage returns to 1 and
	 * searchGroups is emptied.
	 */
	private void toggleRemoteSource(boolean search) {
		isSearch = search;
		searchPage = 1;
		searchGroups.clear();
		if (search) {
			lrvBuluo.resetEndlessScroll();
		} else {
			lrvBuluo.setEndlessScrollPageNow(remotePage);
		}
	}

	/**
	 * 拉取后台圈子
	 */
	private void pullRemoteTribes() {

		// Requests page remotePage with 20 groups per page.
		HttpClientKDJsonGetPacket getPacket = StatusBusinessPacket
				.getGroupListInCompany(new Paging(remotePage, 20));
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(getPacket, mActivity,
				new GJHttpCallBack<HttpClientKDJsonGetPacket>() {

					@Override
					public void onSuccess(int Id, HttpClientKDJsonGetPacket result) {
						try {
							List<Group> groups = Group.constructGroups(result.mJsonArray, result.getResponseCode());
							// Pages are appended; while search results are shown a page is only
							// stored and appears once the query is cleared.
							toAddGroups.addAll(groups);
							if (!isSearch) {
								adapter.setDataSet(toAddGroups);
							}
							lrvBuluo.dismissLoading();
						} catch (WeiboException e) {
							e.printStackTrace();
							lrvBuluo.dismissLoading();
							ToastUtils.showMessage(mActivity, R.string.timeline_body_lv_tips_loaded_failed);
						}

					}

					@Override
					public void onFail(int Id, HttpClientKDJsonGetPacket result, AbsException e) {
						ToastUtils.showMessage(mActivity, R.string.timeline_body_lv_tips_loaded_failed);
					}

				});
	}

	private void search(String q, boolean showLoading) {
		// Stays disabled until hideLoading runs in either callback, which blocks a second search
		// during the request.
		shSearch.setBtnEnable(false);
		if (showLoading) {
			LoadingDialog.getInstance().showLoading(mActivity, R.string.searching);

		}
		HttpClientKDJsonGetPacket getPacket = StatusBusinessPacket.searchGroupInCompany(q, new Paging(searchPage,
				20));
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(getPacket, mActivity,
				new GJHttpCallBack<HttpClientKDJsonGetPacket>() {

					@Override
					public void onSuccess(int Id, HttpClientKDJsonGetPacket result) {
						hideLoading();
						try {
							// Results are read from the result array of the response object,
							// unlike mJsonArray in pullRemoteTribes.
							JSONArray jarr = result.mJsonObject.getJSONArray("result");
							List<Group> groups;
							// An empty page means two things: after earlier pages it is the end of
							// the results and only the loading indicator goes; with nothing found
							// yet the empty layout replaces the list. Example: first page returns
							// 0 items, searchGroups is empty, so rlEmpty becomes visible.
							if (jarr.length() != 0) {
								groups = Group.constructGroups(jarr, result.getResponseCode());
								lrvBuluo.setVisibility(View.VISIBLE);
								rlEmpty.setVisibility(View.GONE);
							} else {
								groups = new ArrayList<Group>();
								if (searchGroups.size() != 0) {
									lrvBuluo.dismissLoading();
								} else {
									lrvBuluo.setVisibility(View.GONE);
									rlEmpty.setVisibility(View.VISIBLE);
								}

							}

							// Appending keeps earlier pages; the adapter always receives the whole
							// list.
							searchGroups.addAll(groups);

							adapter.setDataSet(searchGroups);
						} catch (WeiboException e) {
							// The dialog and button were already restored above, so a parse error
							// leaves the list as it was.
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFail(int Id, HttpClientKDJsonGetPacket result, AbsException e) {
						hideLoading();
						ToastUtils.showMessage(mActivity, R.string.timeline_body_lv_tips_loaded_failed);

					}

					// Shared by both outcomes: re-enables the search button, closes the dialog and
					// hides the keyboard.
					private void hideLoading() {
						shSearch.setBtnEnable(true);
						LoadingDialog.getInstance().dismissLoading();
						DeviceTool.hideInputManager(mActivity);
					}

				});
	}
}
