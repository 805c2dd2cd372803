/*
 * Shows the saved cities from app.listCity in a grid and lets the user go back, open the add-city
 * screen, or delete cities. A long press switches the adapter into delete mode and relabels the
 * button 完成. While in that mode, a tap on a cell removes that city from the database and reloads
 * the shared list, and pressing the button again returns to 添加 mode. The button's label is what
 * decides whether a press adds a city or ends deletion.
 */
package com.alralin.hg_weather.frament;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.alralin.hg_weather.Weather_AddcityContent;
import com.alralin.hg_weather.adapter.Weather_more_grid_adapter;
import com.alralin.wisehg.R;
import com.alralin.wxhg.single.App;

public class Weather_MoreTabFragment extends Fragment{
	private Weather_more_grid_adapter more_grid;
	private GridView gridview;
	private Button btn_addCity;
	private App app;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app=(App)getActivity().getApplication();
		// The adapter holds app.listCity itself, so the list is refilled in place below rather
		// than replaced, which keeps the grid in step.
		more_grid=new Weather_more_grid_adapter(app.listCity,getActivity(),app);
		
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.weather_more_fragment, null);	
		view.findViewById(R.id.more_back).setOnClickListener(on_Click);
		btn_addCity=(Button) view.findViewById(R.id.more_addcity);
		btn_addCity.setOnClickListener(on_Click);
		gridview=(GridView) view.findViewById(R.id.morelistview);
		gridview.setAdapter(more_grid);
		gridview.setOnItemClickListener(on_item);
		
		gridview.setOnItemLongClickListener(on_itemLong);
		return view;

	}
	public View.OnClickListener on_Click=new View.OnClickListener() {
		
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.more_back:
				getActivity().finish();
	        	getActivity().overridePendingTransition(R.anim.activityanim3, R.anim.activityanim4);
				break;
			//显示Weather_AddcityContent
			case R.id.more_addcity:
				// The label doubles as the mode flag: 添加 opens the add-city screen with request
				// code 200, and any other label leaves delete mode.
				if (btn_addCity.getText().toString().equals("添加")) {
					
					Intent intent=new Intent(getActivity(),Weather_AddcityContent.class);
					startActivityForResult(intent, 200);
		        	getActivity().overridePendingTransition(R.anim.activityanim2, R.anim.activityanim1);
				}else {
					more_grid.setDelete(false);
					more_grid.notifyDataSetChanged();
					btn_addCity.setText("添加");
				}
				
				break;

			default:
				break;
			}
		}
	};
	public AdapterView.OnItemClickListener on_item=new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Taps made outside delete mode do nothing.
			if (more_grid.isDelete()) {
				//删除这个条目
				view.clearAnimation();
				app.mySqlite.deleteCity_a(app.listCity.get(position));
				// Reloads from the database after the delete so the list matches what is stored.
				app.listCity.clear();
				app.listCity.addAll(app.mySqlite.getWeatherInfo_a());
				more_grid.notifyDataSetChanged();
			}
		}
	};
	public AdapterView.OnItemLongClickListener on_itemLong=new AdapterView.OnItemLongClickListener() {

		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			more_grid.setDelete(true);
			more_grid.notifyDataSetChanged();
			btn_addCity.setText("完成");
			// Returning true consumes the long press, so no item click follows it.
			return true;
		}
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Leaves delete mode when the view goes away, so a rebuilt view starts with the 添加 button
		// and no delete state.
		if (more_grid.isDelete()) {
			more_grid.setDelete(false);
			btn_addCity.setText("添加");
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Redraws from the shared list on every resume, picking up changes made to app.listCity
		// while the fragment was not in front.
		more_grid.notifyDataSetChanged();
	}
	
}
