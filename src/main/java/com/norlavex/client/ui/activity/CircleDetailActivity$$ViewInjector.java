/*
 * Binds the views of CircleDetailActivity's layout to its fields, wires four click handlers, and
 * can later clear those fields. inject looks up each view by id through the ButterKnife Finder,
 * casts it to the field's type and stores it on the target. For clickable views it installs a
 * listener that first reports the click to NBSEventTrace and then calls the matching handler on
 * the target. reset nulls the same fifteen fields that inject fills.
 */
package com.norlavex.client.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norlavex.client.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class CircleDetailActivity$$ViewInjector {
  /**
   * Every lookup goes through findRequiredView, so a layout lacking one of these ids fails during
   * injection instead of leaving a null field. The quoted description names the field or method
   * for that error message.
   */
  public static void inject(ButterKnife.Finder finder, final com.norlavex.client.ui.activity.CircleDetailActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sv_parent_layout, "field 'svParentLayout'");
    target.svParentLayout = (ScrollView) view;
    view = finder.findRequiredView(source, R.id.iv_circle_logo_icon, "field 'ivCircleLogoIcon'");
    target.ivCircleLogoIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_circle_name, "field 'tvCircleName'");
    target.tvCircleName = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_admin_user_name, "field 'tvAdminUserName'");
    target.tvAdminUserName = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_admin_icon, "field 'tvAdminIcon'");
    target.tvAdminIcon = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_register_number, "field 'tvRegisterNumber'");
    target.tvRegisterNumber = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_register_time, "field 'tvRegisterTime'");
    target.tvRegisterTime = (TextView) view;
    // The view with id tv_enter_circle is stored in tvRemindCircle, so the field name does not
    // match the id. It serves as both the apply button and the remind button.
    view = finder.findRequiredView(source, R.id.tv_enter_circle, "field 'tvRemindCircle' and method 'onEnterCircleClick'");
    target.tvRemindCircle = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
                  View view
        ) {
          // The trace call comes before the handler, so the click is recorded even if the handler
          // throws.
          NBSEventTrace.onClickEvent(view);
          target.onEnterCircleClick(view);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_cancel_apply, "field 'tvCancelApply' and method 'onCancelApplyClick'");
    target.tvCancelApply = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
                  View view
        ) {
          NBSEventTrace.onClickEvent(view);
          target.onCancelApplyClick(view);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_my_friends_tip, "field 'tvMyFriendsTip'");
    target.tvMyFriendsTip = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_apply_already_tip, "field 'tvApplyAlreadyTip'");
    target.tvApplyAlreadyTip = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_write_description_tip, "field 'tvWriteDescriptionTip'");
    target.tvWriteDescriptionTip = (TextView) view;
    view = finder.findRequiredView(source, R.id.edt_enter_description, "field 'edtEnterDescription' and method 'onEditDescriptionClick'");
    target.edtEnterDescription = (EditText) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
                  View view
        ) {
          NBSEventTrace.onClickEvent(view);
          // The cast back to EditText matches onEditDescriptionClick's parameter. It holds because
          // this same view was stored as an EditText just above.
          target.onEditDescriptionClick((EditText) view);
        }
      });
    view = finder.findRequiredView(source, R.id.ll_my_friends_in_circle, "field 'llCircleFriends'");
    target.llCircleFriends = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.ll_friends_area, "field 'llFriendsArea'");
    target.llFriendsArea = (LinearLayout) view;
    // ll_detail_main_layout gets only a click listener and no field, which is why reset has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.ll_detail_main_layout, "method 'onEmptyLayoutClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
                  View view
        ) {
          NBSEventTrace.onClickEvent(view);
          target.onEmptyLayoutClick(view);
        }
      });
  }

  /**
   * Drops only the activity's references. The listeners set in inject stay attached to the views.
   */
  public static void reset(com.norlavex.client.ui.activity.CircleDetailActivity target) {
    target.svParentLayout = null;
    target.ivCircleLogoIcon = null;
    target.tvCircleName = null;
    target.tvAdminUserName = null;
    target.tvAdminIcon = null;
    target.tvRegisterNumber = null;
    target.tvRegisterTime = null;
    target.tvRemindCircle = null;
    target.tvCancelApply = null;
    target.tvMyFriendsTip = null;
    target.tvApplyAlreadyTip = null;
    target.tvWriteDescriptionTip = null;
    target.edtEnterDescription = null;
    target.llCircleFriends = null;
    target.llFriendsArea = null;
  }
}
