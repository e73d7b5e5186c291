/*
 * Binds WelcomeActivity's pager, dot container and first dot by id, and wires the login and
 * register buttons to its click handlers. Each button's view is cast to TextView before its
 * handler is called, so both buttons must be TextView instances or subclasses. reset clears only
 * the three fields and leaves the click listeners on the views.
 */
package com.norlavex.client.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norlavex.client.R;

public class WelcomeActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final WelcomeActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vPager, "field 'myPager'");
    target.myPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.rl_scroll_dot, "field 'rlScrollDot'");
    target.rlScrollDot = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.iv_first_dot, "field 'ivFirstDot'");
    target.ivFirstDot = (ImageView) view;
    // The button views are not kept in fields; the listener captures target, which is why target
    // is declared final.
    view = finder.findRequiredView(source, R.id.btn_login, "method 'onLoginClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onLoginClick(
            (TextView) p0
          );
        }
      });
    view = finder.findRequiredView(source, R.id.btn_Registered, "method 'onRegisteredClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onRegisteredClick(
            (TextView) p0
          );
        }
      });
  }

  public static void reset(WelcomeActivity target) {
    target.myPager = null;
    target.rlScrollDot = null;
    target.ivFirstDot = null;
  }
}
