/*
 * Shows a dialog that asks for a phone number and reports the user's choice to a
 * BindPhoneListener. onCreateDialog inflates the layout and looks up the field and the two
 * buttons. init then wires the buttons: OK checks the text and hands it to the listener, and
 * Cancel dismisses the dialog and notifies the listener. The listener arrives only through the
 * one-argument constructor, so an instance built with the no-argument constructor has a null
 * listener and both callbacks are skipped; this includes an instance the framework recreates.
 * onStart and onStop report the dialog's simple class name to the NetworkBench state monitor.
 */
package com.norlavex.client.ui.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norlavex.client.R;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.account.AccountBusinessPacket;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.VerifyTools;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * The lint suppression covers the non-default constructor. The listener it stores is not saved in
 * the fragment's arguments, so it does not survive fragment recreation.
 */
@SuppressLint("ValidFragment")
@NBSInstrumented
public class BindPhoneDialog extends DialogFragment implements TraceFieldInterface {

    /**
     * These view references are filled by onCreateDialog and are null until the dialog is created.
     */
    EditText etPhone;
    Button btnOk, btnCancel;
    BindPhoneListener listener;

    public BindPhoneDialog() {
    }

    public BindPhoneDialog(BindPhoneListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The view is inflated with a null parent because the AlertDialog builder supplies the
        // container through setView.
        View view = inflater.inflate(R.layout.dialog_bind_phone, null);
        etPhone = (EditText) view.findViewById(R.id.et_dialog_bind_phone);
        btnOk = (Button) view.findViewById(R.id.btn_dialog_bind_phone_ok);
        btnCancel = (Button) view.findViewById(R.id.btn_dialog_bind_phone_cancel);
        builder.setView(view);

        // init must come after the findViewById calls, since it attaches listeners to btnOk and
        // btnCancel and reads etPhone at click time.
        init();

        return builder.create();
    }

    private void init() {
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                String phone = etPhone.getText().toString();
                // Empty input only shows a toast and leaves the dialog open. Non-empty input goes
                // to listener.onOk(phone), and this method does not dismiss the dialog.
                if (VerifyTools.isEmpty(phone)) {
                    ToastUtils.showMessage(getActivity(), "电话号码不能为空");
                } else {
                    ToastUtils.showMessage(getActivity(), "onOk");
                    if (listener != null) {
                        listener.onOk(phone);
                    }
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                ToastUtils.showMessage(getActivity(), "onCancel");
                BindPhoneDialog.this.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    private void sendVCode(String phone) {
        // Builds the account packet from the phone number and queues it on the shared concurrent
        // engine with the activity. Both callbacks are empty, so success and failure are ignored.
        HttpClientKDJsonPostPacket packet = AccountBusinessPacket.cancelApply2EnterCircle(phone);
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, getActivity(), new GJHttpCallBack<HttpClientKDJsonPostPacket>() {

            @Override
            public void onSuccess(int Id, HttpClientKDJsonPostPacket sourcePacket) {
            }

            @Override
            public void onFail(int Id, HttpClientKDJsonPostPacket sourcePacket, AbsException exception) {
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the start under getClass().getSimpleName(), so a subclass would report its own
        // name.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getSimpleName());
    }

    /**
     * onOk fires only when the phone field is non-empty, with the number typed. onCancel fires after
     * dismissal.
     */
    public interface BindPhoneListener {
        public void onOk(String phone);

        public void onCancel();
    }

}
