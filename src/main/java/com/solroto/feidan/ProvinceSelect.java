/*
 * Lets the user pick a city, or the whole country, and returns the choice to the calling screen.
 * The list shows provinces from a string array under a fixed header row for the whole country, and
 * a "city" extra from the caller is shown as the current city. Choosing a province loads its
 * cities from CityDB into a dialog. Choosing a city or the header calls result, which sets
 * RESULT_OK with "city" and "id" extras and finishes. Back finishes without setting a result.
 */
package com.solroto.feidan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solroto.feidan.adapter.ProvinceSelectAdapter;
import com.solroto.feidan.db.CityBean;
import com.solroto.feidan.db.CityDB;
import com.solroto.feidan.utils.LogUtils;

import java.util.List;

public class ProvinceSelect extends BaseActivity{
	private Button back;
	private List<CityBean> cityList;
	private ListView provinceList;
	private TextView currentCity;
	private View headView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.provinceselect);

		back=(Button) findViewById(R.id.back);
		provinceList=(ListView) findViewById(R.id.provinceList);
		currentCity=(TextView) findViewById(R.id.currentCity);
		// The header reuses the province row layout with its second text left empty.
		headView=prepareListViewHead();
		provinceList.addHeaderView(headView);
		ProvinceSelectAdapter adapter=new ProvinceSelectAdapter(
				ProvinceSelect.this, getResources().getStringArray(R.array.provinces));
		provinceList.setAdapter(adapter);
		
		Bundle bundle=this.getIntent().getExtras();
		if (bundle!= null&&bundle.containsKey("city")) {
			currentCity.setText(bundle.getString("city"));
		}
		
		bindEvent();
	}
	
	private void bindEvent() {
		headView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogUtils.d(this.getClass(), "select all");
				result("000000", "全国");
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions include the header; getItemAtPosition on the parent maps them to the
				// province string.
				String provinceName=parent.getItemAtPosition(position).toString();
				showCityList(provinceName);
			}
		});
	}
	
	private View prepareListViewHead() {
		View v = LayoutInflater.from(this).inflate(R.layout.province_item, null);
		
		TextView provinceName = (TextView) v.findViewById(R.id.provinceName);
		TextView text = (TextView) v.findViewById(R.id.text1);
		text.setText("");
		provinceName.setText("全国");
		
		return v;
	}

	private void showCityList(String province) {
		// Labels are built in cityList order so the dialog's which index picks the matching
		// CityBean. cityList is kept in a field for that callback and is replaced on the next
		// province tap.
		cityList = CityDB.searchCity(this, province);
		
		CharSequence[] dataList=new CharSequence[cityList.size()];
		for (int i = 0; i < cityList.size(); i++) {
			dataList[i]=cityList.get(i).getName();
		}
		
		AlertDialog.Builder dialog=new AlertDialog.Builder(this);
		dialog.setTitle("请选择城市");
		dialog.setItems(dataList, new DialogInterface.OnClickListener() {		 
			@Override
			public void onClick(DialogInterface dialog, int which) {
				LogUtils.d(this.getClass(),"cityID:"+cityList.get(which).getId()+",cityName:"+cityList.get(which).getName());
				result(cityList.get(which).getId(), cityList.get(which).getName());
			}
		});
		
		dialog.show();
	}
	
	// 城市id ,城市名
	private void result(String id, String name) {
		// 选省-城市
		// 选全国城市id为6个0
		Intent intent = new Intent();
		intent.putExtra("city", name);
		intent.putExtra("id", id);
		// Finishing right after setResult ends the screen after a single choice.
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
