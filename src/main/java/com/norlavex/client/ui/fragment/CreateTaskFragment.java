/*
 * Screen for creating a new task or editing an existing one. onCreate binds the views, then
 * initViewsValue picks the mode from a serialized "task" extra and fills in the text, finish date,
 * scope and executor grid. initViewsEvent wires the emoji panel and the mention, topic and scope
 * pickers, whose replies come back through onActivityResult and rewrite the text or rebuild the
 * executor list. The executor list eSelected ends in a null entry that the grid shows as an add
 * tile, and appendIds keeps executorIds in step with it. createTask checks the network and the
 * text, then saveTask posts a create or update packet and finishes on success.
 */
package com.norlavex.client.ui.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.norlavex.client.R;
import com.norlavex.client.config.RuntimeConfig;
import com.norlavex.client.dao.WorkDataHelper;
import com.norlavex.client.data.Category;
import com.norlavex.client.data.prefs.UserPrefs;
import com.norlavex.client.domain.Task;
import com.norlavex.client.domain.TodoMessage;
import com.norlavex.client.domain.User;
import com.norlavex.client.network.GJHttpCallBack;
import com.norlavex.client.network.HttpClientKDJsonPostPacket;
import com.norlavex.client.network.exception.AbsException;
import com.norlavex.client.network.exception.WeiboException;
import com.norlavex.client.network.toolbox.HttpManager;
import com.norlavex.client.packet.task.TaskBusinessPacket;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.ui.activity.GetContactListActivity;
import com.norlavex.client.ui.activity.GetTopicsTimelineActivity;
import com.norlavex.client.ui.adapter.UserItemImageAdapter;
import com.norlavex.client.ui.view.ExpressionView;
import com.norlavex.client.util.AndroidUtils;
import com.norlavex.client.util.DebugTool;
import com.norlavex.client.util.DeviceTool;
import com.norlavex.client.util.ExpressionUtil;
import com.norlavex.client.util.NetworkUtils;
import com.norlavex.client.util.StringUtils;
import com.norlavex.client.util.ToastUtils;
import com.norlavex.client.util.Utils;
import com.norlavex.client.util.VerifyTools;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreateTaskFragment extends SwipeBackFragmentActivity implements View.OnClickListener {
    /**
     * Grid column count, and also the divisor for the row count in initGridViewHeight.
     */
    private static final int ITEMCOUNT = 5;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    public static final int ATREQUEST = 11;
    public static final int TOPICREQUEST = 12;
    public static final int SCOPEREQUEST = 13;
    public static final int EXECUTORREQUEST = 14;
    public static final int ATRESULT = 21;
    public static final int TOPICESULT = 22;
    public static final int SCOPERESULT = 23;
    public static final int EXECUTORRESULT = 24;
    public static final String TASK_OWNER = "task_owner";

    @InjectView(R.id.btn_task_create)
    Button btn_task_create;
    @InjectView(R.id.task_executors_grid)
    RelativeLayout task_executors_grid;
    @InjectView(R.id.task_finish_date)
    RelativeLayout task_finish_date;
    @InjectView(R.id.task_scope)
    RelativeLayout task_scope;
    @InjectView(R.id.layout_task)
    View layout_task;
    @InjectView(R.id.v_content_divider)
    View vDivider;
    @InjectView(R.id.tv_task_private)
    TextView tv_task_private;
    @InjectView(R.id.tv_task_finish_date)
    TextView tv_task_finish_date;
    @InjectView(R.id.tv_num)
    TextView tv_num;
    //text common
    @InjectView(R.id.content)
    EditText et_content;
    @InjectView(R.id.task_new_act_smile)
    ImageButton ibtExpressionButton;
    @InjectView(R.id.task_new_act_mention)
    ImageButton ibtMetionButton;
    @InjectView(R.id.task_new_act_topic)
    ImageButton ibtTopicButton;
    /**
     * Intent extra key for text to prefill in create mode.
     */
    public static final String TASK_CONTENT = "forwardContent";
    private String forwardContent;
    private ExpressionView mExpressionView;
    /**
     * Non-null only in edit mode; read from the "task" extra in initViewsValue.
     */
    private Task task;
    private String sourceId;
    private Integer sourceType;
    private ProgressDialog mProgressDialog;

    /**
     * Date picker state, seeded by getNeddFinishDate and updated by pickDate; month is zero-based,
     * as Calendar and DatePicker use it.
     */
    private int day;
    private int year;
    private int month;
    /**
     * Scope sent with the task. Edit mode compares task.visibility against this default to decide
     * whether to show a group label.
     */
    private String visibility = "private";
    private GridView gridview;
    private String needFinishDate = "";
    /**
     * Comma-joined user ids of the current executors, rebuilt by appendIds whenever the executor
     * list changes.
     */
    private String executorIds;
    private String content;
    private String groupId,groupName;
    //personal selection
    private List<User> userSelected = new ArrayList<User>();
    //task users selection
    private List<Task.Executor> eSelected = new ArrayList<Task.Executor>();

    /**
     * Built over the same list as eSelected; notifyImageHead hands it each newly built list.
     */
    private UserItemImageAdapter iAdapter;
    int position = 0;

    /**
     * Chooses between the createTask and updateTask packets in saveTask and the toast wording in
     * its callback.
     */
    private boolean isCreateTask = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViewsValue, which reads and writes the bound views.
        ButterKnife.inject(this);

        initViewsValue();
        initViewsEvent();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.task_new;
    }

    @Override
    protected void initTitleBar() {
        // Called from initViewsValue after task is read, so the labels match the mode. In both
        // modes the right button runs createTask.
        if (task == null) {
            mTitleBar.setTopTitle("创建任务");
            mTitleBar.setRightBtnText("创建");
            mTitleBar.setRightBtnStatus(View.VISIBLE);
        } else {
            mTitleBar.setTopTitle("任务");
            mTitleBar.setRightBtnText("保存");
            mTitleBar.setRightBtnStatus(View.VISIBLE);
        }
        mTitleBar.setRightBtnTextColorResource(R.color.common_text_color_zs5_click);
        mTitleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createTask();
            }
        });

    }

    private void initUser() {
        //add person event
        View model = LayoutInflater.from(this).inflate(R.layout.private_header_grid, null);
        gridview = (GridView) model.findViewById(R.id.gridview);
        // eSelected still holds the null tile here, and appendIds skips it: [A, null] gives
        // "A".
        appendIds(eSelected);
        // The adapter was created in initViewsValue over the same eSelected list.
        gridview.setAdapter(iAdapter);
        gridview.setNumColumns(ITEMCOUNT);
        task_executors_grid.addView(model);
        initGridViewHeight();
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Only the trailing null tile opens the picker; taps on user tiles do nothing. A
                // non-creator in edit mode gets no null tile, so the picker cannot be reached.
                if(eSelected.get(position) == null)
                {
                    DeviceTool.hideInputManager(CreateTaskFragment.this);
                    pickPerson();
                }

            }
        });

        // Seeds userSelected from the executors so the contact picker opens with them preselected.
        // The null tile and entries without a user are skipped.
        for (Task.Executor e : eSelected)
        {
            if (userSelected == null) {
                userSelected = new ArrayList<User>();
            }
            if (e != null && e.user != null) {
                userSelected.add(e.user);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the emoji panel before the base class tears down the activity.
        mExpressionView.recycle();
        mExpressionView = null;
        super.onDestroy();
    }

    private void initViewsValue() {
        mExpressionView = new ExpressionView(this, et_content, findViewById(R.id.task_new_root));
        task = (Task) getIntent().getSerializableExtra("task");
        mTodoId = getIntent().getStringExtra("todo_id");
        mCategory = (Category) getIntent().getSerializableExtra("category");
        sourceId = getIntent().getStringExtra("sourceId");
        // sourceType is -1 when the extra is absent.
        sourceType = getIntent().getIntExtra("sourceType", -1);
        String userId = UserPrefs.getUser().getId();
        initTitleBar();
        if (task != null) {
            isCreateTask = false;
            // Only the creator may edit. For the creator a null add tile is appended to the task's
            // executor list and the finish date becomes pickable. Anyone else gets a read-only
            // screen: the save button is hidden and disabled, and the text field takes no input.
            if (task.createUser != null && task.createUser.getId().equals(userId)) {
                task.executors.add(null);
                task_finish_date.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pickDate();
                    }
                });
            } else {
                getTitleBar().setRightBtnEnable(false);
                getTitleBar().setRightBtnStatus(View.INVISIBLE);
                et_content.setEnabled(false);
                et_content.setInputType(InputType.TYPE_NULL);
            }

            // eSelected is the task's own executor list, including the add tile appended above for
            // the creator.
            eSelected = task.executors;
            // Passing the full length puts the cursor at the end of the text.
            setStatusContent(task.content, task.content.length());
            tv_num.setText(getNumLeftStr());
            btn_task_create.setVisibility(View.INVISIBLE);
            findViewById(R.id.task_executors_lineaer).setVisibility(View.VISIBLE);
            // Also stores the year, month and day of the task's finish date for the picker.
            tv_task_finish_date.setText(getNeddFinishDate());
            iAdapter = new UserItemImageAdapter(this, eSelected);
            // A visibility other than private shows the group name, or a fixed company label when
            // the task has no group name. A private task keeps the layout's default label.
            if (!task.visibility.equals(visibility)) {
                if (VerifyTools.isEmpty(task.groupName)) {
                    tv_task_private.setText(R.string.work_type_company);
                } else {
                    tv_task_private.setText(task.groupName);
                }
            }
            initUser();
        } else {
            isCreateTask = true;
            btn_task_create.setVisibility(View.VISIBLE);
            findViewById(R.id.task_executors_lineaer).setVisibility(View.VISIBLE);
            forwardContent = getIntent().getStringExtra(TASK_CONTENT);
            if (StringUtils.hasText(forwardContent)) {
                DebugTool.info("lenght", "getCount(forwardContent) == " + getCount(forwardContent));
                String tmpContent;
                // When the weighted count from getCount exceeds 140, only the first 140 characters
                // are kept.
                if (getCount(forwardContent) > 140) {
                    tmpContent = forwardContent.substring(0, 140);
                } else {
                    tmpContent = forwardContent;
                }
                setStatusContent(tmpContent, tmpContent.length());
                tv_num.setText(getNumLeftStr());
            }
            tv_task_finish_date.setText(getNeddFinishDate());
            if (eSelected == null)
            {
                eSelected = new ArrayList<Task.Executor>();
            }
            // In create mode the current user becomes the first executor, followed by the null add
            // tile.
            Task.Executor e = new Task.Executor();
            e.user = RuntimeConfig.getUser();
            e.isDirector = false;
            e.isFinish = false;
            eSelected.add(e);
            eSelected.add(null);
            iAdapter = new UserItemImageAdapter(this, eSelected);
            initUser();
        }
    }

    private void initViewsEvent() {
        // The panel's delete key is sent as a backspace key press rather than by editing the text
        // directly.
        mExpressionView.setDeleteOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceTool.simulateKey(KeyEvent.KEYCODE_DEL);
            }
        });
        mExpressionView.setOnExpressionStatusChangeListener(new ExpressionView.OnExpressionStatusChangeListener() {
            @Override
            public void onChange(boolean open) {
                // The toggle shows a keyboard icon while the panel is open and a face icon while
                // it is closed.
                ibtExpressionButton.setImageResource(open ? R.drawable.selector_write_btn_keyboard : R.drawable.selector_write_btn_face);
            }

            @Override
            public void onInputManagerChange(boolean open) {
                // The bottom toolbar is shown only while the soft keyboard is open.
                findViewById(R.id.task_new_act_bottom_btnlayout).setVisibility(open ? View.VISIBLE : View.GONE);
                if (!open) {
                    ibtExpressionButton.setImageResource(R.drawable.status_btn_face_normal);
                }
            }
        });
        ibtExpressionButton.setOnClickListener(this);
        // Every edit refreshes the remaining-count label, including text set through
        // setStatusContent.
        et_content.addTextChangedListener(mTextWatcher);
        findViewById(R.id.task_new_scrollview).setOnTouchListener(new View.OnTouchListener() {//手机键盘外的scrollview 点击时也需要隐藏
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                DeviceTool.hideInputManager(CreateTaskFragment.this);
                // Hides the keyboard and still passes the touch on, so the scroll view keeps
                // scrolling.
                return view.onTouchEvent(motionEvent);
            }
        });
        task_scope.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                pickScope();
            }
        });


        btn_task_create.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                createTask();
            }
        });
        layout_task.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DeviceTool.hideInputManager(CreateTaskFragment.this);
            }
        });


        ibtMetionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DeviceTool.hideInputManager(CreateTaskFragment.this);
                Intent intent = new Intent(CreateTaskFragment.this, GetContactListActivity.class);
                // The picker returns its users under "result", and onActivityResult inserts them
                // at the cursor.
                intent.putExtra("type", "mention");
                intent.putExtra("task",true);
                startActivityForResult(intent, ATREQUEST);
            }
        });
        ibtTopicButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreateTaskFragment.this, GetTopicsTimelineActivity.class);
                startActivityForResult(intent, TOPICREQUEST);
            }
        });

    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            tv_num.setText(getNumLeftStr());
        }
    };
    /**
     * True when the last count of non-empty text stayed within the limit; saveTask refuses to send
     * while it is false. Only getNumLeftStr updates it, and only for non-empty text.
     */
    boolean numLeft = false;
    private int statusMaxLength = 140;

    /**
     * Returns the remaining count as text. Empty or blank input shows the full 140 and leaves
     * numLeft and the label color unchanged. Otherwise the weighted length from shortLink is
     * subtracted: a weight of 130 shows 10 in grey, 142 shows -2 in red, and exactly 0 left still
     * counts as within the limit.
     */
    private CharSequence getNumLeftStr() {
        String s;
        if (Utils.isEmptyString(et_content.getText().toString().trim())) {
            s = String.valueOf(statusMaxLength);
        } else {
            int noLinkL = shortLink();
            int leftCount = statusMaxLength - noLinkL;
            numLeft = leftCount > -1;
            if (numLeft) {
                tv_num.setTextColor(Color.rgb(190, 190, 190));
            } else {
                tv_num.setTextColor(Color.rgb(255, 0, 0));
            }
            s = String.valueOf(leftCount);
        }
        return s;
    }

    //math 去掉link
    private int shortLink() {
        String text = et_content.getText().toString().trim();
        int linkCount = 0;
        // Group 1 is http or https plus the following run of letters, digits and URL punctuation.
        // Trailing whitespace lies outside the group and is therefore not removed.
        Pattern pattern = Pattern.compile("(http[s]?://[a-zA-Z0-9!\"#$%&'()*+,-./:;<=>?@[\\\\]^_`{|}~]*)(\\s)*");
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String link = matcher.group(1);
            text = text.replace(link, "");
            linkCount++;
        }
        return getCount(text) + (linkCount * 10);
    }

    /**
     * Weighs text for the limit: characters that take two bytes in GBK count 1 each, and
     * single-byte characters count one half each, rounded up in total. chNum is the GBK byte
     * length minus the character count. Example: "ab" plus one Chinese character is 4 bytes and 3
     * characters, so chNum is 1 and charNum is 2, giving 1 + 1 = 2. "abc" gives 0 + 2 = 2. If GBK
     * is unavailable the stack trace is printed and 0 is returned.
     */
    private int getCount(String text) {
        int chNum = 0;
        int charNumCount = 0;
        try {
            chNum = String.valueOf(text).getBytes("GBK").length - text.length();
            int charNum = text.length() - chNum;
            if(charNum > 0) {
                charNumCount = charNum / 2 + charNum % 2;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return chNum + charNumCount;
    }

    /**
     * 截止日期
     */
    private void pickDate() {
        // Opens at the stored date. DatePicker reports a zero-based month, so 1 is added only for
        // the label, and the stored fields keep the zero-based value for the next opening.
        Dialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int pickedYear, int monthOfYear,
                                  int dayOfMonth) {
                year = pickedYear;
                month = monthOfYear;
                day = dayOfMonth;
                needFinishDate = formatDate(pickedYear, (monthOfYear + 1), dayOfMonth);
                tv_task_finish_date.setText(needFinishDate);
            }

        }, year, month, day);
        dialog.show();

    }

    /**
     * Produces year-month-day with month and day padded to two digits: month 3 and day 7 give the
     * year followed by "-03-07". The month passed in is already one-based.
     */
    private String formatDate(int year, int month, int day) {
        StringBuilder date = new StringBuilder();
        date.append(year);
        date.append("-");
        if (month < 10) {
            date.append("0");
        }
        date.append(month);
        date.append("-");
        if (day < 10) {
            date.append("0");
        }
        date.append(day);
        return date.toString();
    }

    /**
     * 选择执行人
     */
    private void pickPerson() {
        // Passes the current userSelected as the preselection and the group id of the chosen
        // scope. The reply arrives under EXECUTORREQUEST.
        Intent intent = new Intent(this, GetContactListActivity.class);
        intent.putExtra("type", "tasknew");
        intent.putExtra("task",true);
        intent.putExtra("groupId",groupId);
        intent.putExtra("selected", (Serializable) userSelected);
        startActivityForResult(intent, EXECUTORREQUEST);
    }

    /**
     * 选择任务范围
     */
    private void pickScope() {
        // The scope picker receives the current values so it opens showing them.
        Intent intent = new Intent(this, TaskScopeFragment.class);
        intent.putExtra("visibility", visibility);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", groupName);
        startActivityForResult(intent, SCOPEREQUEST);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A new selection replaces userSelected as a whole, and notifyImageHead rebuilds the
        // executor grid from it.
        if (requestCode == EXECUTORREQUEST && resultCode == RESULT_OK && data != null) {

            userSelected = ((List<User>) data.getSerializableExtra("result"));
            notifyImageHead();

        }

        if (requestCode == SCOPEREQUEST && resultCode == RESULT_OK && data != null) {
            visibility = data.getStringExtra("visibility");
            groupId = data.getStringExtra("groupId");
            groupName = data.getStringExtra("groupName");
            // Private scope, and public scope without a group name, get fixed labels. groupName
            // itself is overwritten with the label, so the next pickScope call passes the label
            // back to the picker.
            if ("private".equals(visibility)) {
                groupName = "私密";
            } else if (!StringUtils.hasText(groupName)) {
                groupName = "大厅";
            }
            tv_task_private.setText(groupName);

        }

        if (requestCode == ATREQUEST && resultCode == RESULT_OK
                && data != null) {
            String input = et_content.getText().toString();
            List<User> users = ((List<User>) data.getSerializableExtra("result"));
            if (users != null) {
                // Each user becomes "@", the screen name and a space, inserted at the end of the
                // selection, and the cursor moves just past the inserted mentions. With an empty
                // field one extra space is appended and the cursor goes to the end.
                StringBuffer atString = new StringBuffer();
                if (users.size() > 0) {
                    for (User u : users) {
                        atString.append("@").append(u.screenName).append(" ");
                    }
                    if (!Utils.isEmptyString(input)) {
                        String posAt = input.substring(0, et_content.getSelectionEnd());
                        String afterAt = input.substring(et_content.getSelectionEnd(), input.length());

                        setStatusContent(posAt + atString.toString() + afterAt, -1);
                        et_content.setSelection(posAt.length() + atString.toString().length());
                    } else {
                        setStatusContent(atString.append(" ").toString(), -1);
                        et_content.setSelection(et_content.getText().toString().length());
                    }
                }
            }
            tv_num.setText(getNumLeftStr());
        } else if (requestCode == TOPICREQUEST && resultCode == RESULT_OK
                && data != null) {
            String input = et_content.getText().toString();

            String result = data.getStringExtra("topic");
            // The topic string is inserted at the cursor as returned. An empty field gets the
            // topic plus a space.
            if (!Utils.isEmptyString(input)) {
                String posAt = input.substring(0, et_content.getSelectionEnd());
                String afterAt = input.substring(et_content.getSelectionEnd(), et_content.getText().toString().length());

                setStatusContent(posAt + result + afterAt, -1);
                et_content.setSelection(posAt.length() + result.length());
            } else if (data != null) {
                setStatusContent(result + " ", -1);
                et_content.setSelection(et_content.getText().toString().length());
            }
            tv_num.setText(getNumLeftStr());
        }
        // The base class sees the result after this screen has handled it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /***
     * 创建任务
     */
    private void createTask() {
        // The network is checked before the text. With an empty field a toast is shown and nothing
        // is sent.
        content = et_content.getText().toString();
        if (!NetworkUtils.isNetConnect(this)) {
            ToastUtils.showMessage(getString(R.string.no_connection), Toast.LENGTH_SHORT);
            return;
        }
        if (StringUtils.hasText(content)) {
            saveTask();
        } else {
            ToastUtils.showMessage(getString(R.string.status_notnull), Toast.LENGTH_SHORT);
            return;
        }
    }

    private void saveTask() {
        // numLeft reflects the last count of non-empty text; when over the limit, only the toast
        // is shown.
        if (!numLeft) {
            ToastUtils.showMessage(this, "字数超过限制");
        } else {

            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("正在发送任务，请稍候...");
            mProgressDialog.show();

            HttpClientKDJsonPostPacket packet = null;
            // The finish date is read from the label, so it is the default or the last picked
            // date, both in yyyy-MM-dd form.
            needFinishDate = tv_task_finish_date.getText().toString();
            // Create sends the source, scope, group and executors. Update sends only the task id,
            // text, date and executors, so scope changes are not part of an edit.
            if (isCreateTask) {
                packet = TaskBusinessPacket.createTask(sourceType,sourceId,null,content,needFinishDate,visibility,groupId,"",executorIds, RuntimeConfig.getUser().getId());
            } else {
                packet = TaskBusinessPacket.updateTask(task.id,content,needFinishDate,"",executorIds,RuntimeConfig.getUser().getId());
            }

            HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(
                    packet,
                    this,
                    new GJHttpCallBack<HttpClientKDJsonPostPacket>() {
                        @Override
                        public void onSuccess(int Id, HttpClientKDJsonPostPacket packet) {

                            if(mProgressDialog != null && mProgressDialog.isShowing())
                            {
                                mProgressDialog.dismiss();
                            }

                            try {
                                // Parses the server reply into a Task. A WeiboException from
                                // parsing shows a failure toast and leaves the screen open.
                                Task savedTask = new Task(packet.mJsonObject);
                                DeviceTool.hideInputManager(CreateTaskFragment.this);
                                if (!isCreateTask) {
                                    ToastUtils.showMessage("任务保存成功",Toast.LENGTH_SHORT);
                                    Intent intent = new Intent();
                                    intent.putExtra("task",savedTask);
                                    setResult(RESULT_OK,intent);
                                    if (mTodoId != null && mCategory != null) {
                                        WorkDataHelper dataHelper = new WorkDataHelper(getApplicationContext(), mCategory);
                                        final TodoMessage todoMessage = dataHelper.query(mTodoId);
                                        todoMessage.setContent(content);
                                        dataHelper.update(todoMessage);
                                    }
                                } else {
                                    ToastUtils.showMessage("任务创建成功",Toast.LENGTH_SHORT);
                                }
                                CreateTaskFragment.this.finish();
                            } catch (WeiboException e) {
                                if (!isCreateTask) {
                                    ToastUtils.showMessage("任务保存失败",Toast.LENGTH_SHORT);
                                } else {
                                    ToastUtils.showMessage("任务创建失败",Toast.LENGTH_SHORT);
                                }
                                DeviceTool.hideInputManager(CreateTaskFragment.this);
                            }
                        }

                        @Override
                        public void onFail(int Id, HttpClientKDJsonPostPacket packet, AbsException exception) {

                            if(mProgressDialog != null && mProgressDialog.isShowing())
                            {
                                mProgressDialog.dismiss();
                            }

                            String msg = exception.msg;

                            // Every failure shows the same connection-timeout message, whatever
                            // the exception.
                            ToastUtils.showMessage(getString(R.string.conn_timeout), Toast.LENGTH_LONG);
                        }
                    });

        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the emoji panel, and only a second press leaves the screen.
        if (mExpressionView.isShow()) {
            mExpressionView.hide();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the emoji button registers this listener; it switches between the panel and the
        // soft keyboard.
        switch (view.getId()) {
            case R.id.task_new_act_smile:
                if (this.mExpressionView.isShow()) {
                    this.mExpressionView.hide();
                    DeviceTool.showInputManager(this, this.et_content);
                } else {
                    DeviceTool.hideInputManager(this);
                    this.mExpressionView.show();
                }

                break;

        }
    }

    private Category mCategory;
    private String mTodoId;
    private SpannableString spannableString;

    /**
     * Replaces the whole field with text whose bracketed tokens ExpressionUtil turns into emoji
     * spans, then places the cursor where it reports. A selection of -1 means the length of the
     * field's text before the replacement. Setting the text fires mTextWatcher, which refreshes
     * the counter.
     */
    private void setStatusContent(String text, int selection) {
        ExpressionUtil.ExpressionSelection expressionSelection = ExpressionUtil.getExpressionString(this, text,
                "\\[\\S*?\\]", -1 == selection ? et_content.getText().length() : selection);
        spannableString = expressionSelection.mSpannalbeString;
        et_content.setText(spannableString);
        et_content.setSelection(expressionSelection.selection);

    }

    /**
     * Uses the task's finish date in edit mode and today otherwise. It stores that date's year,
     * zero-based month and day for the picker and returns the date as yyyy-MM-dd.
     */
    private String getNeddFinishDate() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        final Calendar cal = Calendar.getInstance();
        Date date;
        if (task != null && task.needFinishDate != null) {
            date = task.needFinishDate;
        } else {
            date = new Date();
        }
        cal.setTime(date);
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);

        return df.format(date);

    }

    /**
     * Rebuilds the executors from userSelected in picker order. A user already in eSelected,
     * matched by id, keeps isDirector and isFinish, and a new user starts with both false.
     * appendIds runs before the null add tile is appended, then the adapter gets the new list and
     * the grid is resized. A null userSelected leaves everything unchanged.
     */
    public void notifyImageHead() {
        List<Task.Executor> executors = new ArrayList<Task.Executor>();
        if (userSelected != null) {
            for (User user : userSelected) {
                Task.Executor e = new Task.Executor();
                e.user = user;
                e.isDirector = false;
                e.isFinish = false;

                for (Task.Executor executor : eSelected) {
                    if (executor != null && executor.user.id.equals(user.id)) {
                        e.isDirector = executor.isDirector;
                        e.isFinish = executor.isFinish;
                        break;
                    }
                }
                executors.add(e);

            }

            appendIds(executors);
            executors.add(null);
            eSelected = executors;

            if(iAdapter != null ) {
                initGridViewHeight();
                iAdapter.setDataSet(eSelected);
                iAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Joins ids with commas. A null entry is skipped: [A, null, B] gives "A,B". An entry without a
     * user leaves an empty slot. An empty list gives "", and a null list also gives "".
     */
    private void appendIds(List<Task.Executor> executors) {
        StringBuffer sb = new StringBuffer();
        if(executors == null) {
            executorIds = "";
        }
        else {
            for (Task.Executor e : executors)
            {
                if(e != null && e.user != null) {
                    sb.append(e.user.id);
                    sb.append(",");
                }
                else if (e != null) {
                    sb.append(",");
                }
            }

            // drop the trailing separator; an empty list yields no ids
            executorIds = sb.length() > 0 ? sb.substring(0,sb.length()-1) : "";
        }
    }

    /**
     * Rows are the entry count divided by ITEMCOUNT, rounded up, with the null tile included. Each
     * row takes 81dp, plus 25dp overall. Example: 6 entries give 2 rows, so 187dp. A null list
     * gives 0 rows and just 25dp.
     */
    private void initGridViewHeight() {
        int count = 0;
        if (eSelected != null) {
            if(eSelected.size() % ITEMCOUNT == 0) {
                count = eSelected.size() / ITEMCOUNT;
            }
            else {
                count = eSelected.size() / ITEMCOUNT + 1;
            }
        }

        int height = AndroidUtils.Screen.dp2pix(81) * count + AndroidUtils.Screen.dp2pix(25);
        task_executors_grid.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height));
    }

}
