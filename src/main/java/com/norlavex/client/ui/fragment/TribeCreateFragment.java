/*
 * Lets the user name and create a new group, with a text field, a tick image that toggles the
 * enableJoin flag, and a create button. Typing enables the create button only while the field
 * holds text. createTribe checks the trimmed name against a pattern, shows a progress dialog and
 * disables the button while the request runs. On success the returned group is stored locally, a
 * TribeAddedListEvent is posted and, after a delay, the invite screen opens and the host activity
 * finishes. On failure the button is re-enabled and a dialog or toast explains the error. The view
 * fields are bound in onCreateView and cleared in onDestroyView.
 */
package com.norlavex.client.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.norlavex.client.R;
import com.norlavex.client.dao.GroupsDataHelper;
import com.norlavex.client.domain.Group;
import com.norlavex.client.event.TribeAddedListEvent;
import com.norlavex.client.eventbus.EventBusHelper;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.status.StatusBusinessPacket;
import com.norlavex.client.ui.KDBaseFragment;
import com.norlavex.client.ui.KDShareFragmentActivity;
import com.norlavex.client.ui.activity.TribeOperatorActivity;
import com.norlavex.client.ui.crouton.Configuration;
import com.norlavex.client.ui.crouton.Crouton;
import com.norlavex.client.ui.crouton.Style;
import com.norlavex.client.ui.view.dialog.FlatDialog;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.TrackUtil;

import java.util.Arrays;
import java.util.List;

public class TribeCreateFragment extends KDBaseFragment {

    @InjectView(R.id.et_invite_input_phone)
    EditText etName;
    @InjectView(R.id.img_delete_name)
    ImageView ivDelIcon;
    @InjectView(R.id.btn_tribe_create)
    TextView tvCreate;
    @InjectView(R.id.iv_checkbox)
    ImageView ivCheckbox;

    /**
     * Starts true; each checkbox click flips it, and its value at the moment of creation is sent
     * with the request.
     */
    boolean enableJoin = true;

    public TribeCreateFragment() {
    }

    public static TribeCreateFragment newInstance() {
        return new TribeCreateFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tribe_create, container, false);
        // Binds the annotated fields and handlers to this view; they stay null until this runs.
        ButterKnife.inject(this, view);
        return view;
    }

    /**
     * Assumes the host activity is a KDShareFragmentActivity; any other host fails the cast.
     */
    @Override
    public void onShowInParentActivity(Activity activity) {
        ((KDShareFragmentActivity) activity).getTitleBar().setTopTitle(R.string.create_group_title);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound fields so the destroyed view is not held; handlers must not touch them
        // after this.
        ButterKnife.reset(this);
    }

    @OnTextChanged(value = R.id.et_invite_input_phone, callback = OnTextChanged.Callback.TEXT_CHANGED)
    void onEtNameTextChanging(CharSequence s, int start, int before, int count) {
        // Text of only spaces still counts as non-empty and enables the button, but createTribe
        // trims a single space to an empty string, which the pattern rejects with a toast.
        if (!TextUtils.isEmpty(s)) {
            ivDelIcon.setVisibility(View.VISIBLE);
            tvCreate.setTextColor(getResources().getColor(R.color.white));
            tvCreate.setEnabled(true);
        } else {
            ivDelIcon.setVisibility(View.GONE);
            tvCreate.setTextColor(getResources().getColor(R.color.half_transparent_white));
            tvCreate.setEnabled(false);
        }
    }

    @OnClick(R.id.img_delete_name)
    void onIvDelIconClicked() {
        // Clearing the text fires onEtNameTextChanging with empty text, which hides this icon and
        // disables the create button.
        etName.setText("");
    }

    @OnClick(R.id.iv_checkbox)
    void onIvCheckboxClicked() {
        // The image is picked from the value before the flip: when enableJoin is false the down
        // tick is shown and the flag becomes true, and the other way round.
        if (!enableJoin) {
            ivCheckbox.setImageResource(R.drawable.status_write_btn_tick_down);
        } else {
            ivCheckbox.setImageResource(R.drawable.status_write_btn_tick_normal);
        }
        enableJoin = !enableJoin;
    }

    @OnClick(R.id.btn_tribe_create)
    void onTvCreateClicked() {

        createTribe();

    }


    private void createTribe() {
        // Trimmed so leading or trailing spaces neither fail the pattern check nor reach the
        // server.
        final String tribeName = etName.getText().toString().trim();
        // Returns before any dialog or request is made, so the button stays enabled for another
        // try.
        if (!isLetterDigitOrChinese(tribeName)) {
            ToastUtils.showMessage(mActivity, R.string.tribe_create_new_name_error);
            return;
        }
        final ProgressDialog dialog = new ProgressDialog(mActivity);
        dialog.setMessage(getString(R.string.common_is_doing_request));
        dialog.show();
        // Disabled to block repeated submissions while the request runs; onFail re-enables it,
        // while onSuccess leaves it disabled because the screen is about to be left.
        tvCreate.setEnabled(false);
        HttpClientKDJsonPostPacket packet = StatusBusinessPacket.createGroupInCompany(tribeName, enableJoin);
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, mActivity, new GJHttpCallBack<HttpClientKDJsonPostPacket>() {
            @Override
            public void onSuccess(int Id, HttpClientKDJsonPostPacket packet) {
                dialog.dismiss();
                showCrouton(getResources().getString(R.string.toast_register_group_new_success));
                TrackUtil.traceEvent(mActivity, TrackUtil.TRIBEMODULE_TRIBE_CREATE_SUCCESS);
                GroupsDataHelper mGroupsDataHelper = new GroupsDataHelper(mActivity);
                // The group is rebuilt from the response JSON, then wrapped in a one-element list
                // because bulkInsert takes a list.
                final Group group = Group.fromJson(packet.mJsonObject.toString());
                List<Group> dataList = Arrays.asList(group);
                mGroupsDataHelper.bulkInsert(dataList);
                EventBusHelper.post(new TribeAddedListEvent());

                final Handler handler = new Handler(Looper.getMainLooper());

                // Navigation waits 1000 ms on the main looper, which gives the success crouton
                // time on screen before the invite page opens and this activity finishes.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 强制跳转到群邀请页面
                        TribeOperatorActivity.start4Invite(TribeCreateFragment.this, group, false);
                        mActivity.finish();
                    }
                }, 1000);

            }

            @Override
            public void onFail(int Id, HttpClientKDJsonPostPacket packet, AbsException exception) {
                dialog.dismiss();
                tvCreate.setEnabled(true);
                // A 403 status whose WeiboException code is also 403 opens the rename dialog;
                // every other failure falls through to the toasts below.
                if (exception != null && exception.statusCode == 403 && exception instanceof WeiboException
                        && ((WeiboException) exception).code == 403) {
                    showDialog(getString(R.string.circle_create_rename_dialog_title), getString(R.string.group_create_rename_dialog_message, etName.getText().toString().trim()));
                } else {
                    // Only a 400 WeiboException with a non-null detail_error shows that server
                    // text and returns; every other case, including a null exception, ends in the
                    // conn_timeout toast.
                    if (exception != null && exception.statusCode == 400) {
                        if (exception instanceof WeiboException) {
                            WeiboException weiboException = (WeiboException) exception;
                            if (weiboException.detail_error != null) {
                                ToastUtils.showMessage(mActivity, weiboException.detail_error);
                                return;
                            }
                        }
                    }
                    ToastUtils.showMessage(mActivity, R.string.conn_timeout);
                }

            }
        });
    }

    public static boolean isLetterDigitOrChinese(String str) {
        // Accepts one or more ASCII letters, digits, round brackets or characters from U+4E00 to
        // U+9FA5 and nothing else: "Team(2)" passes, "my team" fails on the space, and an empty
        // string fails because + needs at least one character.
        String regex = "^[\\(\\)a-z0-9A-Z\u4e00-\u9fa5]+$";
        return str.matches(regex);
    }

    private void showDialog(String title, String message) {
        // Title and message are built from string resources, with the current trimmed name filled
        // into the message.
        String tribeName = etName.getText().toString().trim();
        final FlatDialog dialog = FlatDialog.newInstance();
        dialog.title(R.string.circle_create_rename_dialog_title)
                .content(getResources().getString(R.string.group_create_rename_dialog_message, tribeName))
                .confirm(R.string.btn_dialog_ok, new FlatDialog.OnClickListener() {
                    @Override
                    public void onClick(FlatDialog dialog) {
                        dialog.dismiss();
                    }
                });
        dialog.show(this);
    }

    /**
     * Shows the text with no text shadow on the bgColor background for croutonDuration; nothing is
     * shown when mActivity is null.
     */
    private void showCrouton(String croutonText) {
        final int croutonDuration = 700;
        final int bgColor = 0xC0000000;
        Style croutonStyle = new Style.Builder()
                .setBackgroundColorValue(bgColor)
                .setTextShadowDx(0)
                .setTextShadowDy(0)
                .setTextShadowRadius(0)
                .build();
        Configuration croutonConfiguration = new Configuration.Builder().setDuration(croutonDuration).build();
        if (mActivity != null) {
            Crouton crouton = Crouton.makeText(mActivity, croutonText, croutonStyle);
            crouton.setConfiguration(croutonConfiguration).show();
        }
    }
}
