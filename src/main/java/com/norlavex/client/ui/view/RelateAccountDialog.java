/*
 * Shows a titleless dialog whose text names the given phone number and whose OK button reports to
 * a listener. The phone number and listener come in through the constructor. The text is filled
 * once, when the view is created.
 */
package com.norlavex.client.ui.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.util.VerifyTools;

@SuppressLint("ValidFragment")
public class RelateAccountDialog extends DialogFragment {
    TextView tvContent;
    Button btnOk;
    RelateAcountListener listener;
    String phone;

    public RelateAccountDialog(String phone, RelateAcountListener listener) {
        this.listener = listener;
        this.phone = phone;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Drops the title bar here, before the dialog's content is set, because the feature cannot
        // be requested after that.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_relate_account, null);

        tvContent = (TextView) view.findViewById(R.id.tv_dialog_relate_account_content);
        btnOk = (Button) view.findViewById(R.id.btn_dialog_relate_account_ok);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With an empty phone, the text keeps whatever the layout defines.
        if (!VerifyTools.isEmpty(phone)) {
            tvContent.setText(String.format(getString
                    (R.string.circle_relate_account), phone));
        }
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view
            ) {
                // The dialog does not dismiss itself, so closing it is left to the listener.
                listener.onOkClick();
            }
        });
    }

    /**
     * This only changes the shown text if it is called before onViewCreated. Later calls do not
     * refresh tvContent.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    public interface RelateAcountListener {
        public void onOkClick();
    }
}
