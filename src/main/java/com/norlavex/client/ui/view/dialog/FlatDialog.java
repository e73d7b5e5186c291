/*
 * A DialogFragment whose look is stored in fields by chained builder calls. onCreateView reads
 * those fields once to fill in and reveal the parts of an inflated layout. onCreateDialog adds a
 * back-key hook only when a key-up listener was set before the dialog was built. onCancel passes
 * cancellation on to a DialogInterface the caller registered. Button clicks arrive through the two
 * package-private click methods, which dismiss first and then call the matching listener with this
 * dialog.
 */
package com.norlavex.client.ui.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norlavex.client.R;
import com.norlavex.client.config.MelvenixApplication;

/**
 * Message dialog built by chained setters and shown with show(activity): an optional picture
 * (board), a title, a content text and either one confirm button or cancel + confirm. Both
 * buttons dismiss the dialog before their listener runs. Views are bound by
 * FlatDialog$$ViewInjector.
 */
public class FlatDialog extends DialogFragment {
    /**
     * Fragment tag used by both show methods.
     */
    private static final String TAG = "FlatDialog";

    /**
     * Not private because ButterKnife.inject assigns these fields from outside the class; private
     * fields could not be bound.
     */
    ImageView ivBoard;
    TextView tvTitle;
    TextView tvContent;
    TextView tvConfirm;
    TextView tvCancel;
    TextView tvSingleConfirm;
    Button btnConfirm;
    View vDivider;
    FrameLayout flSingleConfirm;
    LinearLayout llConfirm;

    private boolean noTitle;
    private int boardResId;
    private String title;
    private String content;
    /**
     * Only content(String, int) changes this; the other content setters keep the centred default.
     */
    private int contentGravity = Gravity.CENTER;
    // Confirm as a full-width button instead of a text button
    private boolean useButton;
    private String confirmText;
    private String cancelText;
    private OnClickListener confirmListener;
    private OnClickListener cancelListener;
    private OnKeyUpListener keyUpListener;
    /**
     * The caller's DialogInterface that onCancel stored, cancelled in turn when the shown dialog
     * is cancelled.
     */
    private DialogInterface cancelInterface;

    public static FlatDialog newInstance() {
        return new FlatDialog();
    }

    /**
     * @param noTitle true hides the title line
     */
    public static FlatDialog newInstance(boolean noTitle) {
        FlatDialog dialog = new FlatDialog();
        dialog.noTitle = noTitle;
        return dialog;
    }

    /**
     * Uses the application context, so the resource-id setters work before the fragment is
     * attached, when the fragment's own getString could not.
     */
    private static String string(int resId) {
        return MelvenixApplication.getContext().getString(resId);
    }

    public FlatDialog board(int resId) {
        boardResId = resId;
        return this;
    }

    public FlatDialog title(String title) {
        this.title = title;
        return this;
    }

    public FlatDialog title(int resId) {
        return title(string(resId));
    }

    public FlatDialog content(String content) {
        this.content = content;
        return this;
    }

    public FlatDialog content(int resId) {
        return content(string(resId));
    }

    public FlatDialog content(String content, int gravity) {
        contentGravity = gravity;
        return content(content);
    }

    public FlatDialog useButton(boolean useButton) {
        this.useButton = useButton;
        return this;
    }

    public FlatDialog confirm(String text) {
        confirmText = text;
        return this;
    }

    public FlatDialog confirm(int resId) {
        return confirm(string(resId));
    }

    /**
     * The listener is stored first, then the text goes through confirm(String); a null text still
     * gets the default label in onCreateView.
     */
    public FlatDialog confirm(String text, OnClickListener listener) {
        confirmListener = listener;
        return confirm(text);
    }

    public FlatDialog confirm(int resId, OnClickListener listener) {
        return confirm(string(resId), listener);
    }

    public FlatDialog confirmListener(OnClickListener listener) {
        confirmListener = listener;
        return this;
    }

    /**
     * Setting a cancel text shows the two-button row.
     */
    public FlatDialog cancel(String text) {
        cancelText = text;
        return this;
    }

    public FlatDialog cancel(int resId) {
        return cancel(string(resId));
    }

    public FlatDialog cancel(String text, OnClickListener listener) {
        cancelListener = listener;
        return cancel(text);
    }

    public FlatDialog cancel(int resId, OnClickListener listener) {
        return cancel(string(resId), listener);
    }

    /**
     * The back key then dismisses the dialog and calls the listener instead of cancelling.
     */
    public FlatDialog cancelKeyUpListener(OnKeyUpListener listener) {
        keyUpListener = listener;
        return this;
    }

    /**
     * Callers pass their own DialogInterface before show() to be told, through its cancel(), when
     * the dialog is cancelled; the framework calls this with the shown dialog on a cancel.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A caller's call is told apart from the framework's because its dialog differs from
        // getDialog(), including when no dialog exists yet and getDialog() is null.
        if (dialog != getDialog()) {
            cancelInterface = dialog;
        } else if (cancelInterface != null) {
            cancelInterface.cancel();
        }
    }

    public void show(FragmentActivity activity) {
        show(activity.getSupportFragmentManager(), TAG);
    }

    public void show(Fragment fragment) {
        show(fragment.getFragmentManager(), TAG);
    }

    /**
     * The listener must not be null; it runs right after dismiss() returns.
     */
    public void dismiss(DismissListener listener) {
        dismiss();
        listener.afterDismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme for the no-title style.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Read only when the dialog is built, so cancelKeyUpListener must be called before show to
        // take effect.
        if (keyUpListener != null) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                    // Other keys return false and get the dialog's default handling.
                    if (keyCode != KeyEvent.KEYCODE_BACK) {
                        return false;
                    }
                    // Back is consumed on both down and up so the default cancel never runs, and
                    // acting only on up makes one press dismiss once.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        dismiss();
                        keyUpListener.onKeyUp(FlatDialog.this);
                    }
                    return true;
                }
            });
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_flat, container, false);
        ButterKnife.inject(this, view);
        // The picture is revealed only for a non-zero resource id; board is never called with 0 to
        // mean a real picture.
        if (boardResId != 0) {
            ivBoard.setImageResource(boardResId);
            ivBoard.setVisibility(View.VISIBLE);
        }
        // The title line is hidden when newInstance(true) was used or no title was set, even if
        // noTitle is false.
        if (noTitle || title == null) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }
        if (content != null) {
            tvContent.setText(content);
            tvContent.setGravity(contentGravity);
            tvContent.setVisibility(View.VISIBLE);
        }
        // The fragment is attached by now, so its own getString is used for the default label.
        String confirm = confirmText != null ? confirmText : getString(R.string.btn_dialog_ok);
        // useButton wins: with useButton(true) and a cancel text, only the full-width button shows
        // and the cancel text is dropped; without either, the single text confirm is used.
        if (useButton) {
            btnConfirm.setText(confirm);
            btnConfirm.setVisibility(View.VISIBLE);
        } else if (cancelText != null) {
            tvConfirm.setText(confirm);
            tvCancel.setText(cancelText);
            llConfirm.setVisibility(View.VISIBLE);
        } else {
            tvSingleConfirm.setText(confirm);
            flSingleConfirm.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Dismissal comes before the listener, so a listener that shows another dialog does so after
     * this one is gone.
     */
    void onComfirmClick() {
        dismiss();
        if (confirmListener != null) {
            confirmListener.onClick(this);
        }
    }

    /**
     * Same order as the confirm click: dismiss, then the listener if one was set.
     */
    void onCancelClick() {
        dismiss();
        if (cancelListener != null) {
            cancelListener.onClick(this);
        }
    }

    public interface OnClickListener {
        void onClick(FlatDialog dialog);
    }

    public interface DismissListener {
        void afterDismiss();
    }

    public interface OnKeyUpListener {
        void onKeyUp(FlatDialog dialog);
    }
}
