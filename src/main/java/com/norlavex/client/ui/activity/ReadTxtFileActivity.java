/*
 * Shows a text file whose path and name arrive as Intent extras. onCreate builds the custom title
 * bar, finds the TextView, reads the extras and then starts a load, in that order, because
 * updateView needs filePath and the title is set on mTitleBar. The task's run step reads the whole
 * file into bytes and decodes it into the shared displayTxt field. success then puts that field
 * into the TextView and closes the loading dialog. The right title-bar button asks the system to
 * view the same file as text/plain.
 */
package com.norlavex.client.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavex.client.R;
import com.norlavex.client.network.KdTaskManager;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.toolbox.TaskManager;
import com.norlavex.client.ui.KDShareFragmentActivity;
import com.norlavex.client.ui.view.TitleBar;
import com.norlavex.client.util.FileUtils;
import com.norlavex.client.util.LoadingDialog;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

public class ReadTxtFileActivity extends KDShareFragmentActivity {
    private final String TAG = ReadTxtFileActivity.class.getSimpleName();

    private String filePath;
    private String fileName;

    private TextView content;
    private TitleBar mTitleBar;
    /**
     * Written by the task's run step and read by success; it stays null when the file could not be
     * read, and success reports that with a toast.
     */
    private String displayTxt = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initViewsValue, which sets the title on mTitleBar and would otherwise
        // find it null.
        initTitleBar();
        initFindViews();
        initViewsValue();
        updateView(filePath);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_read_txtfile;
    }

    @Override
    protected void initTitleBar() {
        ActionBar mActionBar = getSupportActionBar();
        mTitleBar = new TitleBar(this);
        mActionBar.setCustomView(mTitleBar);
        mActionBar.setDisplayShowTitleEnabled(false);
        // setDisplayOptions with only DISPLAY_SHOW_CUSTOM replaces the whole option set, so the
        // custom TitleBar is the only thing the action bar shows.
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mTitleBar.setLeftBtnIcon(R.drawable.selector_common_btn_back);
        mTitleBar.setRightBtnIcon(R.drawable.selector_common_btn_link);
        mTitleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTrace.onClickEvent(view);
                finish();
            }
        });
        mTitleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTrace.onClickEvent(view);
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                // Builds a file Uri straight from the filePath extra, so the viewer opens the same
                // file this screen reads.
                Uri uri = Uri.fromFile(new File(filePath));
                intent.setDataAndType(uri, "text/plain");
                startActivity(intent);
            }
        });
    }

    public void initFindViews() {
        this.content = (TextView) this.findViewById(R.id.txtView);
    }

    private void initViewsValue() {
        filePath = getIntent().getStringExtra("filePath");
        fileName = getIntent().getStringExtra("fileName");
        mTitleBar.setTopTitle(fileName);
    }

    public void updateView(String filePath, final String encoding) {
        // The dialog stays up until either success or fail closes it.
        LoadingDialog.getInstance().showLoading(this, "请稍候", true, false);
        KdTaskManager.getInstance().runInConcurrentTaskManager(filePath, new TaskManager.TaskRunnable<String>() {
            @Override
            public void success(String result) {
                // A null displayTxt leaves the TextView empty, and the failure toast explains why.
                content.setText(displayTxt);
                if (displayTxt == null) {
                    Toast.makeText(ReadTxtFileActivity.this, "文件读取失败", Toast.LENGTH_SHORT).show();
                }
                LoadingDialog.getInstance().dismissLoading();
            }

            @Override
            public void run(String result) throws AbsException {
                // run works out the charset of its own argument and decodes with that same
                // charset, so the bytes and the charset used to decode them come from one file.
                final String fileEncoding = FileUtils.getFileCharacterEnding(result);
                byte[] date = openFile(result,fileEncoding);
                // openFile returns null on an IOException, and that null is passed on here so
                // success shows the read-failure toast.
                displayTxt = date == null ? null : EncodingUtils.getString(date, fileEncoding);
            }

            @Override
            public void fail(String result, AbsException failItem) {
                // Only the dialog is closed on this path; no toast is shown, unlike a null read
                // reaching success.
                LoadingDialog.getInstance().dismissLoading();
            }
        });
    }

    /**
     * The single-argument form, used by onCreate, works out the file's charset first and passes it
     * to the two-argument overload.
     */
    public void updateView(String filePath) {
        String encoding = FileUtils.getFileCharacterEnding(filePath);
        updateView(filePath, encoding);
    }


    /**
     * Reads the whole file into one buffer sized from File.length(), so a 1,024-byte file gives a
     * 1,024-byte array. It returns null when opening or reading throws an IOException. The stream
     * is closed in finally whether or not the read worked.
     */
    public byte[] openFile(String path, String fileEncode) {
        byte[] buffer = null;
        FileInputStream fin = null;
        try {
            File file = new File(path);
            fin = new FileInputStream(file);
            // The size is taken from the file's length at this moment and cast to int.
            int length = (int) file.length();
            buffer = new byte[length];
            fin.read(buffer, 0, length);
        } catch (IOException e) {
            e.printStackTrace();
            buffer = null;
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return buffer;
    }
}
