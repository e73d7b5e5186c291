/*
 * Shows one task read-only from the Task passed in the launching intent. This covers its content
 * and any forwarded content, both with bracketed tokens run through ExpressionUtil, plus its due
 * date, a scope label and a grid of executors. Views are found in onCreate before values are
 * bound. If a child screen returns a task for request code 110, the task is handed back to this
 * screen's caller and the screen closes.
 */
package com.norlavex.client.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.domain.Task;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.ui.adapter.UserItemImageAdapter;
import com.norlavex.client.util.AndroidUtils;
import com.norlavex.client.util.ExpressionUtil;
import com.norlavex.client.util.StringUtils;
import com.norlavex.client.util.Utils;

import java.util.List;

//任务详情页面
public class DetailTaskFragment extends SwipeBackFragmentActivity {

    private TextView et_content;//内容
    private TextView tv_forward_content;
    private GridView gridview;
    private SpannableString spannableString;
    private RelativeLayout task_executors_grid;//执行人
    private TextView tv_task_private;
    private TextView tv_task_finish_date;
	private Task task;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFindViews();
        initViewsValue();

    }
	@Override
    protected int getLayoutId() {
        return R.layout.task_detail;
    }
	
	@Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
        mTitleBar.setTopTitle("任务详情");
    }
    
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result carrying data is handled. The returned task becomes this screen's own
        // result before finish(), so this screen never redraws it.
        if(requestCode == 110 && resultCode == RESULT_OK){
            if(data != null){
                task = (Task)data.getSerializableExtra("task");
                Intent intent = new Intent();
                intent.putExtra("task", task);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	// 初始化控件
    private void initFindViews() {
        task_executors_grid = (RelativeLayout) findViewById(R.id.task_executors_grid);
        tv_task_private = (TextView) findViewById(R.id.tv_task_private);
        tv_task_finish_date = (TextView) findViewById(R.id.tv_task_finish_date);
        et_content = (TextView) findViewById(R.id.content);
        tv_forward_content = (TextView)findViewById(R.id.tv_forward_content);
    }
    
    // 任务执行人
    private void initUser(List<Task.Executor> executors) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.private_header_grid, null);
        gridview = (GridView) view.findViewById(R.id.gridview);
        gridview.setAdapter(new UserItemImageAdapter(this, executors));
        gridview.setNumColumns(5);
        int count = 0;
        // The row count is the ceiling of executors / 5 for the five-column grid. For example, 7
        // executors give 7/5+1 = 2 rows, 10 give exactly 2, and an empty list gives 0.
        if (executors.size() % 5 == 0) {
            count = executors.size() / 5;
        } else {
            count = executors.size() / 5 + 1;
        }

        // Each row counts as 81dp, plus a fixed 30dp. Two rows give about 192dp in pixels, and the
        // container is fixed to that height.
        int height = AndroidUtils.Screen.dp2pix(81f) * count + AndroidUtils.Screen.dp2pix(30f);

        task_executors_grid.addView(view);
        task_executors_grid.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    private void initViewsValue(){
        task = (Task)getIntent().getSerializableExtra("task");
        initTitleBar();
        // A null task leaves the content, date, scope and executor views as laid out.
        if(task != null){
            setStatusContent(task.content);
            findViewById(R.id.task_executors_lineaer).setVisibility(View.VISIBLE);
            // needFinishDate is formatted as yyyy-MM-dd before display.
            String finishData = Utils.getDateByFormat(task.needFinishDate, "yyyy-MM-dd"); 
            
            tv_task_finish_date.setText(finishData);
            tv_task_private.setText(getTaskScope());
            // The forwarded line appears, as name:content, only when both the original author and
            // the original content are non-empty; otherwise it is hidden.
            if(!Utils.isEmptyString(task.origUserName) && !Utils.isEmptyString(task.origContent)){
                tv_forward_content.setVisibility(View.VISIBLE);
                setForwardStatusContent(task.origUserName + ":" + task.origContent);
            }
            else{
                tv_forward_content.setVisibility(View.GONE);
            }
            initUser(task.executors);
        }
    }
    
    private String getTaskScope(){
        String visibility = task.visibility;
        String groupId = task.groupId;
        String groupName = task.groupName;
        // A visibility of "private" wins over any group and shows 私密. Otherwise a task with no
        // group id shows 大厅, and one with a group id shows its groupName.
        if("private".equals(visibility)){
            groupName = "私密";
        }else if(!StringUtils.hasText(groupId)){
            groupName = "大厅";
        }
        return groupName;
    }
    private void setStatusContent(String str) {
        // The pattern matches a '[' followed by the shortest run of non-whitespace and a ']', such
        // as [abc]. ExpressionUtil returns the spannable that is shown.
        spannableString = ExpressionUtil.getExpressionString(this,
                str, "\\[\\S*?\\]");
        et_content.setText(spannableString);
    }
    
    private void setForwardStatusContent(String str) {
        spannableString = ExpressionUtil.getExpressionString(this,
                str, "\\[\\S*?\\]");
        tv_forward_content.setText(spannableString);
    }
}
