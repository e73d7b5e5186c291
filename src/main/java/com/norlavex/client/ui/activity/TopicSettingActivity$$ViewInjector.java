/*
 * Binds the topic settings screen's description field and hide switch from a view source into the
 * activity's fields, and reset clears both fields again.
 */
package com.norlavex.client.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.norlavex.client.R;

public class TopicSettingActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.norlavex.client.ui.activity.TopicSettingActivity target, Object source) {
    View view;
    // findRequiredView throws if the id is absent, and the quoted field text names what failed to
    // bind.
    view = finder.findRequiredView(source, R.id.et_topic_description, "field 'etTopicDescription'");
    target.etTopicDescription = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.sc_topic_hide_switch, "field 'scTopicHideSwitch'");
    target.scTopicHideSwitch = (android.support.v7.widget.SwitchCompat) view;
  }

  public static void reset(com.norlavex.client.ui.activity.TopicSettingActivity target) {
    target.etTopicDescription = null;
    target.scTopicHideSwitch = null;
  }
}
