/*
 * Connects the AboutFragment protocol text view to its onUseProtocolClick handler for
 * ButterKnife.inject. Each click is passed to NBSEventTrace first and then forwarded to the
 * target.
 */
package com.norlavex.client.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.norlavex.client.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class AboutFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final AboutFragment target, Object source) {
        View view;
        // findRequiredView fails if the layout lacks tv_use_protocol, and the string names the
        // bound method in that failure message.
        view = finder.findRequiredView(source, R.id.tv_use_protocol, "method 'onUseProtocolClick'");
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View clicked) {
                        NBSEventTrace.onClickEvent(clicked);
                        target.onUseProtocolClick();
                    }
                });
    }

    public static void reset(AboutFragment target) {
    }
}
