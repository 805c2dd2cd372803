/*
 * Shows the "more" page: a back button plus entries for settings and about, all sharing one click
 * listener that picks the action by view id. Back finishes the host activity, which closes the
 * whole screen and not just this page. Settings and about each start a new activity. Every path
 * sets its transition animation right after the call that ends or starts the activity.
 */
package com.alralin.hg_gov.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alralin.hg_gov.Gov_Setting_Activity;
import com.alralin.wisehg.AboutActivity;
import com.alralin.wisehg.R;

/**
 * 更多：设置、关于
 */
public class Gov_More_Fragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null parent, the root's layout attributes are not resolved against the container;
		// the fragment manager attaches the returned view itself.
		View view = inflater.inflate(R.layout.gov_fragment_more, null);
		view.findViewById(R.id.gov_more_btnback).setOnClickListener(onClick);
		view.findViewById(R.id.gov_fragment_more_setting).setOnClickListener(onClick);
		view.findViewById(R.id.gov_fragment_more_about).setOnClickListener(onClick);
		return view;
	}

	public View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Any other id falls to default and does nothing.
			switch (v.getId()) {
			case R.id.gov_more_btnback:
				getActivity().finish();
				// The animation pair only applies when set right after finish or startActivity, so
				// it must stay after that call.
				getActivity().overridePendingTransition(
						R.anim.activityanim3, R.anim.activityanim4);
				break;
			// 设置
			case R.id.gov_fragment_more_setting:
				startActivity(new Intent(getActivity(), Gov_Setting_Activity.class));
				getActivity().overridePendingTransition(
						R.anim.activityanim2, R.anim.activityanim1);
				break;
			// 关于
			case R.id.gov_fragment_more_about:
				startActivity(new Intent(getActivity(), AboutActivity.class));
				getActivity().overridePendingTransition(
						R.anim.activityanim2, R.anim.activityanim1);
				break;
			default:
				break;
			}
		}
	};
}
