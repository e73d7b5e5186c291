/*
 * Shows a paged list of the files a user has shared. go2SharedFilesList opens the screen with the
 * User as an extra. onCreate injects views, reads that user, sets up the list and asks for page 1.
 * The list's endless-scroll listener asks for later pages, each response is appended to the
 * attachments list behind the adapter, and tapping a row opens the download detail for that
 * attachment.
 */
package com.norlavex.client.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.norlavex.client.R;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.domain.Attachment;
import com.norlavex.client.domain.User;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonGetPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.file.FileBussinessPacket;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.ui.adapter.UserSharedFilesAdapter;
import com.norlavex.client.ui.view.dialog.FlatDialog;
import com.norlavex.client.ui.view.recyclerview.LineDividerItemDecoration;
import com.norlavex.client.ui.view.recyclerview.LineRecyclerView;
import com.norlavex.client.ui.view.recyclerview.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserSharedFileActivity extends SwipeBackFragmentActivity {

    /**
     * The user goes in under the "user" key, which initArgs reads back.
     */
    public static void go2SharedFilesList(Context context, User user) {
        Intent intent = new Intent(context,UserSharedFileActivity.class);
        intent.putExtra("user",user);
        context.startActivity(intent);
    }

    @InjectView(R.id.lrv_files)
    LineRecyclerView lrvFiles;


    User user;
    /**
     * Shared with the adapter, so list positions index straight into it.
     */
    List<Attachment> attachments = new ArrayList<Attachment>();
    private UserSharedFilesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be injected before initViews uses lrvFiles, and the user must be read before
        // the title and request use it.
        ButterKnife.inject(this);
        initArgs();
        initViews();
        request(1);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_shared_files;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();

        getTitleBar().setRightBtnStatus(View.INVISIBLE);
    }

    private void initArgs() {
        user = (User) getIntent().getSerializableExtra("user");
    }

    private void initViews() {
        getTitleBar().setTopTitle(user.getScreenName());
        adapter = new UserSharedFilesAdapter(this,attachments);
        lrvFiles.addItemDecoration(new LineDividerItemDecoration(this,getResources().getDimensionPixelOffset(R.dimen.px24),0));
        lrvFiles.setAdapter(adapter);
        lrvFiles.setEndlessScrollListener(new LineRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int page) {
                // The list's scroll listener supplies the page number, which goes straight to
                // request.
                request(page);
            }
        });
        lrvFiles.setOnItemClickListener(new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                DownloadAttachmentActivity.go2Detail(UserSharedFileActivity.this,attachments.get(position));
            }
        });
    }

    /**
     * Asks for 20 files per page for the user's id. Results are only ever appended, never cleared,
     * so pages build one list.
     */
    final void request(int page) {
        HttpClientKDJsonGetPacket packet = FileBussinessPacket.getUserShareFiles(user.getId(), page, 20);
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, this, new GJHttpCallBack<HttpClientKDJsonGetPacket>() {
            @Override
            public void onSuccess(int statusCode, HttpClientKDJsonGetPacket result) {
                // Items are appended and the loading indicator dismissed only when the response
                // holds an array.
                if (result.mJsonArray != null) {
                    for (int j = 0; j < result.mJsonArray.length(); j++) {
                        try {
                            JSONObject json = result.mJsonArray.optJSONObject(j);
                            if (json != null) {
                                // Entries that are not JSON objects are skipped, and an entry
                                // whose Attachment constructor throws WeiboException is dropped
                                // without stopping the rest.
                                Attachment attachment = new Attachment(result.mJsonArray.optJSONObject(j));
                                attachments.add(attachment);
                            }
                        } catch (WeiboException e) {
                        }
                    }
                    adapter.notifyDataSetChanged();
                    lrvFiles.dismissLoading();
                }
            }

            @Override
            public void onFail(int statusCode, HttpClientKDJsonGetPacket result, AbsException e) {
                // The loading indicator is always dismissed on failure, but a dialog appears only
                // when there is no network; other failures show nothing.
                lrvFiles.dismissLoading();
                if (!RuntimeConfig.isNetworkAvailable()) {
                    FlatDialog flatDialog = FlatDialog.newInstance();
                    flatDialog.content(R.string.no_connection)
                            .confirm(R.string.btn_dialog_ok, new FlatDialog.OnClickListener() {
                                @Override
                                public void onClick(FlatDialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                    flatDialog.show(UserSharedFileActivity.this);
                }
            }
        });
    }

}
