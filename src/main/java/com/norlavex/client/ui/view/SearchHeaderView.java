/*
 * A search bar made of an input field and a search button, inflated into this LinearLayout. The
 * button stays hidden until the field holds text. A TextWatcher added at construction shows or
 * hides it after every edit. A SearchItemListener can be stored through initSearchItemListener.
 */
package com.norlavex.client.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norlavex.client.R;
import com.norlavex.client.util.StringUtils;

public class SearchHeaderView extends LinearLayout {
    private Context mContext;
    private EditText editText;
    private Button searchBtn;
    private SearchItemListener searchItemListener;
    private TextWatcher textWatcher;

    public SearchHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Using this as the root attaches the inflated children directly to this layout.
        LayoutInflater.from(context).inflate(R.layout.colleage_search_header, this);
        initLayout();
    }

    public SearchHeaderView(Context context) {
        super(context);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.colleage_search_header, this);
        // Only the code-created view sets MATCH_PARENT in both directions. The XML constructor
        // keeps the layout params from the XML.
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        initLayout();
    }

    private void initLayout() {
        editText = (EditText) findViewById(R.id.txtSearchedit);
        searchBtn = (Button) findViewById(R.id.searchBtn);

        editText.setHint(mContext.getResources().getString(R.string.search_hint));
        searchBtn.setText(mContext.getResources().getString(R.string.search_btn));
        // The field starts empty, so the button starts hidden to match what the watcher would
        // decide.
        searchBtn.setVisibility(View.GONE);

        initListener();
    }

    private void initListener() {
        textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check runs after every change, including a programmatic setText. Clearing
                // the field hides the button again, and any text StringUtils.hasText accepts shows
                // it.
                if (StringUtils.hasText(s.toString())) {
                    searchBtn.setVisibility(View.VISIBLE);
                } else {
                    searchBtn.setVisibility(View.GONE);
                }
            }
        };
        // The watcher is also kept in a field, so the same instance stays reachable after it is
        // registered.
        editText.addTextChangedListener(textWatcher);
    }

    public void initSearchItemListener(SearchItemListener searchItemListener) {
        this.searchItemListener = searchItemListener;
    }

    public interface SearchItemListener {
        public void onSetDrawableLeft();

        public void onSetEditTextHint();

        public void onSearchClick();

        public void onSetSearchBtnState();
    }

}
