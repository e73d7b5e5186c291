/*
 * Binds the three child views of a SearchHeader by id and wires two callbacks onto them. Text
 * changes in the search field go to onSearchTextChange, and clicks on the delete icon go to
 * onDeleteBtnClick. reset nulls the same three fields so the header no longer refers to those
 * views.
 */
package com.norlavex.client.ui.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norlavex.client.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class SearchHeader$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final SearchHeader target, Object source) {
    View view;
    // The description string is what findRequiredView reports if the id is not found in the
    // source.
    view = finder.findRequiredView(source, R.id.txtSearchedit, "field 'etInput' and method 'onSearchTextChange'");
    target.etInput = (EditText) view;
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.onSearchTextChange(text, start, before, count);
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable text) {
      }
    });
    view = finder.findRequiredView(source, R.id.ib_delete, "field 'ibDelete' and method 'onDeleteBtnClick'");
    target.ibDelete = (ImageView) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The click is recorded with NBSEventTrace before the header's handler runs.
        NBSEventTrace.onClickEvent(v);
        target.onDeleteBtnClick();
      }
    });
    // The button is bound as a field only, with no listener; its clicks are attached later through
    // setOnBtnClick.
    view = finder.findRequiredView(source, R.id.searchBtn, "field 'btnEnter'");
    target.btnEnter = (TextView) view;
  }

  public static void reset(SearchHeader target) {
    target.etInput = null;
    target.ibDelete = null;
    target.btnEnter = null;
  }
}
