/*
 * Binds the thirteen annotated views of CreateTaskFragment by resource id and clears them again.
 * inject looks each id up in source through the ButterKnife Finder and casts it to the field's
 * type. reset sets the same fields back to null. CreateTaskFragment calls ButterKnife.inject in
 * onCreate before it touches any view.
 */
package com.norlavex.client.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norlavex.client.R;

public class CreateTaskFragment$$ViewInjector {
  /**
   * Each lookup uses findRequiredView, so a missing id fails with the quoted field description
   * instead of leaving a null field. A cast throws if the layout uses another widget class for
   * that id. layout_task and vDivider are plain View fields, so they take no cast.
   */
  public static void inject(ButterKnife.Finder finder, final com.norlavex.client.ui.fragment.CreateTaskFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_task_create, "field 'btn_task_create'");
    target.btn_task_create = (Button) view;
    view = finder.findRequiredView(source, R.id.task_executors_grid, "field 'task_executors_grid'");
    target.task_executors_grid = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.task_finish_date, "field 'task_finish_date'");
    target.task_finish_date = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.task_scope, "field 'task_scope'");
    target.task_scope = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.layout_task, "field 'layout_task'");
    target.layout_task = view;
    view = finder.findRequiredView(source, R.id.v_content_divider, "field 'vDivider'");
    target.vDivider = view;
    view = finder.findRequiredView(source, R.id.tv_task_private, "field 'tv_task_private'");
    target.tv_task_private = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_task_finish_date, "field 'tv_task_finish_date'");
    target.tv_task_finish_date = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_num, "field 'tv_num'");
    target.tv_num = (TextView) view;
    // The field et_content is bound to the id content, not to an id of the same name.
    view = finder.findRequiredView(source, R.id.content, "field 'et_content'");
    target.et_content = (EditText) view;
    view = finder.findRequiredView(source, R.id.task_new_act_smile, "field 'ibtExpressionButton'");
    target.ibtExpressionButton = (ImageButton) view;
    view = finder.findRequiredView(source, R.id.task_new_act_mention, "field 'ibtMetionButton'");
    target.ibtMetionButton = (ImageButton) view;
    view = finder.findRequiredView(source, R.id.task_new_act_topic, "field 'ibtTopicButton'");
    target.ibtTopicButton = (ImageButton) view;
  }

  /**
   * Nulls every field that inject sets, in the same order, so the screen stops holding the views.
   */
  public static void reset(com.norlavex.client.ui.fragment.CreateTaskFragment target) {
    target.btn_task_create = null;
    target.task_executors_grid = null;
    target.task_finish_date = null;
    target.task_scope = null;
    target.layout_task = null;
    target.vDivider = null;
    target.tv_task_private = null;
    target.tv_task_finish_date = null;
    target.tv_num = null;
    target.et_content = null;
    target.ibtExpressionButton = null;
    target.ibtMetionButton = null;
    target.ibtTopicButton = null;
  }
}
