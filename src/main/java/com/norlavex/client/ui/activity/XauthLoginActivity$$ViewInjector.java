/*
 * Binds the login screen's views to fields of XauthLoginActivity and sends their click, focus and
 * text events to the activity's handler methods. inject looks up each view by resource id through
 * the finder, casts it to the field's type, stores it, and then attaches anonymous listeners that
 * call into the activity. reset sets the same fields back to null. inject needs the layout to be
 * in place first, because every lookup is required and fails if the id is missing.
 */
package com.norlavex.client.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norlavex.client.R;
import com.norlavex.client.ui.view.textview.StateEditText;

public class XauthLoginActivity$$ViewInjector {
    /**
     * source is the object the finder searches. The quoted text in each lookup names the members
     * that depend on that view, and findRequiredView reports it when the id cannot be found.
     */
    public static void inject(ButterKnife.Finder finder, final XauthLoginActivity target, Object source) {
        // One local variable is reused for every lookup, so each listener block has to follow its
        // own lookup directly.
        View view;
        view = finder.findRequiredView(source, R.id.set_name, "field 'setUser', method 'onUsernameClick', method 'onUserFocusChange', and method 'onAfterUserTextChanged'");
        // The cast has to match the field's declared type. A layout element of another class fails
        // here with a ClassCastException.
        target.setUser = (StateEditText) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            android.view.View p0
                    ) {
                        // Each click is first handed to a tracing hook and only then to the
                        // activity's handler.
                        com.networkbench.agent.impl.instrumentation.NBSEventTrace.onClickEvent(p0);
                        // The clicked view is cast to EditText to fit the handler's parameter
                        // type.
                        target.onUsernameClick((android.widget.EditText) p0);
                    }
                });
        view.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override public void onFocusChange(
                            android.view.View p0,
                            boolean p1
                    ) {
                        // Only the focus flag is forwarded; the view argument is dropped.
                        target.onUserFocusChange((boolean) p1);
                    }
                });
        ((TextView) view).addTextChangedListener(new TextWatcher() {
            @Override public void onTextChanged(
                    CharSequence p0,
                    int p1,
                    int p2,
                    int p3
            ) {
            }

            @Override public void beforeTextChanged(
                    CharSequence p0,
                    int p1,
                    int p2,
                    int p3
            ) {
            }

            @Override public void afterTextChanged(
                    Editable p0
            ) {
                // This runs after every edit, including setText calls made by the activity itself,
                // so the handler also sees text that code fills in or clears.
                target.onAfterUserTextChanged((android.text.Editable) p0);
            }
        });
        // The password field gets focus and text hooks but no click listener.
        view = finder.findRequiredView(source, R.id.set_passwd, "field 'setPasswd', method 'onPasswdFocusChange', and method 'onAfterPasswdTextChanged'");
        target.setPasswd = (StateEditText) view;
        view.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override public void onFocusChange(
                            android.view.View p0,
                            boolean p1
                    ) {
                        target.onPasswdFocusChange((boolean) p1);
                    }
                });
        ((TextView) view).addTextChangedListener(new TextWatcher() {
            @Override public void onTextChanged(
                    CharSequence p0,
                    int p1,
                    int p2,
                    int p3
            ) {
            }

            @Override public void beforeTextChanged(
                    CharSequence p0,
                    int p1,
                    int p2,
                    int p3
            ) {
            }

            @Override public void afterTextChanged(
                    Editable p0
            ) {
                target.onAfterPasswdTextChanged((android.text.Editable) p0);
            }
        });
        // A click on the portrait goes to onPortraitClick, which counts rapid taps.
        view = finder.findRequiredView(source, R.id.wg_portrait, "field 'wg_portrait' and method 'onPortraitClick'");
        target.wg_portrait = (ImageView) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            android.view.View p0
                    ) {
                        com.networkbench.agent.impl.instrumentation.NBSEventTrace.onClickEvent(p0);
                        target.onPortraitClick((android.widget.ImageView) p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.imgUserFooter, "field 'imgUserFooter' and method 'onImgUserFooterClick'");
        target.imgUserFooter = (ImageView) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            android.view.View p0
                    ) {
                        com.networkbench.agent.impl.instrumentation.NBSEventTrace.onClickEvent(p0);
                        // The footer handler takes no arguments, so the clicked view is not passed
                        // on.
                        target.onImgUserFooterClick();
                    }
                });
        // The history list container is only bound to its field; it gets no listener here.
        target.login_list_layout = (RelativeLayout) finder.findRequiredView(source, R.id.login_list_layout, "field 'login_list_layout'");
        // rootView is kept as a plain View, so no cast is needed.
        view = finder.findRequiredView(source, R.id.root_view, "field 'rootView' and method 'onRootViewClick'");
        target.rootView = view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            android.view.View p0
                    ) {
                        com.networkbench.agent.impl.instrumentation.NBSEventTrace.onClickEvent(p0);
                        target.onRootViewClick((android.view.View) p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onLoginClick'");
        target.btnLogin = (Button) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            android.view.View p0
                    ) {
                        com.networkbench.agent.impl.instrumentation.NBSEventTrace.onClickEvent(p0);
                        target.onLoginClick();
                    }
                });
        view = finder.findRequiredView(source, R.id.imgBtn_clear_password, "field 'imgBtnClear' and method 'onClearPWD'");
        target.imgBtnClear = (ImageButton) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            android.view.View p0
                    ) {
                        com.networkbench.agent.impl.instrumentation.NBSEventTrace.onClickEvent(p0);
                        target.onClearPWD();
                    }
                });
        view = finder.findRequiredView(source, R.id.tv_others_wechat_login, "field 'tvWeChatLogin' and method 'onWeChatLoginClick'");
        target.tvWeChatLogin = (TextView) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            android.view.View p0
                    ) {
                        com.networkbench.agent.impl.instrumentation.NBSEventTrace.onClickEvent(p0);
                        target.onWeChatLoginClick();
                    }
                });
        // The register and find-password views have no fields, only click listeners, so reset has
        // nothing of theirs to clear.
        view = finder.findRequiredView(source, R.id.tv_register, "method 'onRegisterClick'");
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            android.view.View p0
                    ) {
                        com.networkbench.agent.impl.instrumentation.NBSEventTrace.onClickEvent(p0);
                        target.onRegisterClick();
                    }
                });
        view = finder.findRequiredView(source, R.id.tv_find_password, "method 'onFindPassword'");
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            android.view.View p0
                    ) {
                        com.networkbench.agent.impl.instrumentation.NBSEventTrace.onClickEvent(p0);
                        target.onFindPassword();
                    }
                });
    }

    /**
     * reset clears the nine bound fields so the activity no longer holds the views. The listeners
     * stay attached to the views.
     */
    public static void reset(XauthLoginActivity target) {
        target.setUser = null;
        target.setPasswd = null;
        target.wg_portrait = null;
        target.imgUserFooter = null;
        target.login_list_layout = null;
        target.rootView = null;
        target.btnLogin = null;
        target.imgBtnClear = null;
        target.tvWeChatLogin = null;
    }
}
