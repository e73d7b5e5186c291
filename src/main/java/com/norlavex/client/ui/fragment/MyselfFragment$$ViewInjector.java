/*
 * Binds the profile fragment's view fields to the views of an inflated layout, and later clears
 * them. inject looks up each id through the ButterKnife finder, casts the view to the field's
 * declared type and stores it on the fragment. reset sets the same fields back to null. inject
 * must run once the layout exists and before any field is read, and reset releases the fragment's
 * references when its views go away.
 */
package com.norlavex.client.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norlavex.client.R;

public class MyselfFragment$$ViewInjector {
  /**
   * source is the root passed to ButterKnife.inject. Each lookup uses findRequiredView, so an id
   * missing from the layout stops injection with an error rather than leaving a null field. Fields
   * later in the sequence then stay unset. The quoted text names the field in that error. A view
   * whose class does not fit the cast throws ClassCastException at the assignment.
   */
  public static void inject(ButterKnife.Finder finder, final com.norlavex.client.ui.fragment.MyselfFragment target, Object source) {
    // A single local holds each found view just long enough to cast it into the next field.
    View view;
    view = finder.findRequiredView(source, R.id.iv_myself_portrait, "field 'ivPortrait'");
    target.ivPortrait = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_myself_name, "field 'tvName'");
    target.tvName = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_myself_jobTitle, "field 'tvJobTitle'");
    target.tvJobTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_myself_company, "field 'tvCompany'");
    target.tvCompany = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_myself_department, "field 'tvDepartment'");
    target.tvDepartment = (TextView) view;
    // Although these ids carry an ll prefix, the five rows are cast to RelativeLayout, so the
    // layout must declare them as RelativeLayout or a subclass.
    view = finder.findRequiredView(source, R.id.ll_myself_weibo, "field 'llWeibo'");
    target.llWeibo = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.ll_myself_fans, "field 'llFans'");
    target.llFans = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.ll_myself_focus, "field 'llFocus'");
    target.llFocus = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.ll_myself_favorite, "field 'llFavorite'");
    target.llFavorite = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.ll_myself_draft, "field 'llDraft'");
    target.llDraft = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.tv_myself_weibo_number, "field 'tvWeiboNumber'");
    target.tvWeiboNumber = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_myself_fans_number, "field 'tvFansNumber'");
    target.tvFansNumber = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_myself_focus_number, "field 'tvFocusNumber'");
    target.tvFocusNumber = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_myself_favorite_number, "field 'tvFavoriteNumber'");
    target.tvFavoriteNumber = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_myself_draft_number, "field 'tvDraftNumber'");
    target.tvDraftNumber = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_myself_draft_desc, "field 'tvDraftDesc'");
    target.tvDraftDesc = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_myself_my_colleagues, "field 'tvMyColleagues'");
    target.tvMyColleagues = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_myself_cloudhub, "field 'tvCloudHub'");
    target.tvCloudHub = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_myself_accout_and_safe, "field 'tvAccountSafe'");
    target.tvAccountSafe = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_myself_community, "field 'tvCommunity'");
    target.tvCommunity = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_myself_setting, "field 'tvSetting'");
    target.tvSetting = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_myself_networks, "field 'ivNetworks'");
    target.ivNetworks = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_myself_cloudhub, "field 'ivCloudhub'");
    target.ivCloudhub = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_cloudhub_download, "field 'ivCloudhubDownload'");
    target.ivCloudhubDownload = (ImageView) view;
    // These two ll ids are cast to LinearLayout, unlike the row ids above, so each cast must match
    // the element type used in the layout.
    view = finder.findRequiredView(source, R.id.ll_myself_networks, "field 'llMyNetworks'");
    target.llMyNetworks = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.ll_myself_cloudhub, "field 'llCloudHub'");
    target.llCloudHub = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tv_myself_teamwork, "field 'tvTeamWork'");
    target.tvTeamWork = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_myself_download, "field 'tvDownload'");
    target.tvDownload = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_myself_network_tips, "field 'tvNetworkTips'");
    target.tvNetworkTips = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_myself_cloudhub_tips, "field 'tvCloudHubTips'");
    target.tvCloudHubTips = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_myself_my_networks, "field 'tvNetworkName'");
    target.tvNetworkName = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_myself_top_bg, "field 'ivTopBg'");
    target.ivTopBg = (ImageView) view;
    // The v_ id is cast to ImageView, so the layout element behind it must be an ImageView or a
    // subclass.
    view = finder.findRequiredView(source, R.id.v_myself_line_three, "field 'ivLineThree'");
    target.ivLineThree = (ImageView) view;
  }

  /**
   * Nulls all 33 fields that inject assigns, one for one. Only the fragment's references are
   * cleared, and the views themselves are untouched. Any field read after this call is null until
   * inject runs again.
   */
  public static void reset(com.norlavex.client.ui.fragment.MyselfFragment target) {
    target.ivPortrait = null;
    target.tvName = null;
    target.tvJobTitle = null;
    target.tvCompany = null;
    target.tvDepartment = null;
    target.llWeibo = null;
    target.llFans = null;
    target.llFocus = null;
    target.llFavorite = null;
    target.llDraft = null;
    target.tvWeiboNumber = null;
    target.tvFansNumber = null;
    target.tvFocusNumber = null;
    target.tvFavoriteNumber = null;
    target.tvDraftNumber = null;
    target.tvDraftDesc = null;
    target.tvMyColleagues = null;
    target.tvCloudHub = null;
    target.tvAccountSafe = null;
    target.tvCommunity = null;
    target.tvSetting = null;
    target.ivNetworks = null;
    target.ivCloudhub = null;
    target.ivCloudhubDownload = null;
    target.llMyNetworks = null;
    target.llCloudHub = null;
    target.tvTeamWork = null;
    target.tvDownload = null;
    target.tvNetworkTips = null;
    target.tvCloudHubTips = null;
    target.tvNetworkName = null;
    target.ivTopBg = null;
    target.ivLineThree = null;
  }
}
