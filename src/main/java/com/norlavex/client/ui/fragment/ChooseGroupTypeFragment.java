package com.norlavex.client.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlavex.client.R;

/**
 * Page of CreateGroupActivity listing the group types (department, project, interest, friends).
 */
public class ChooseGroupTypeFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_choose_group_type, container, false);
	}
}
