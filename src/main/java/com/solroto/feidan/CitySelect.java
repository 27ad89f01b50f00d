package com.solroto.feidan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.solroto.feidan.tools.AppGlobalData;
import com.solroto.feidan.tools.Tools;
import com.solroto.feidan.utils.User;
import com.solroto.feidan.xml.CityBean;
import com.solroto.feidan.xml.CityHandler;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 选择城市
 *
 */
public class CitySelect extends BaseActivity {
    private Button back;
    private ListView citylist;
    private TextView currentCity;
    private List<CityBean> cityList;
    private CityHandler cityHandler;
    private SimpleAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cityselect);
        
        back = (Button)findViewById(R.id.back);
        citylist = (ListView)findViewById(R.id.cityList);
        currentCity = (TextView)findViewById(R.id.cc);
        Bundle bundle=getIntent().getExtras();
        // The "city" extra is optional. Without it the current-city label keeps its layout text.
        if(bundle != null && bundle.containsKey("city")){
			currentCity.setText(bundle.getString("city"));
		}
        cityHandler = new CityHandler();
		thread();
        bindEvent();
        
    }
    /**
     * Runs the city query off the UI thread. The results reach the list only through message 1 to
     * handler, because the ListView must be changed on the main thread.
     */
    private void thread() {
    	Thread t = new Thread(new Runnable(){
			@Override
			public void run() {
				Map<String, String> head = new HashMap<String, String>();
				Map<String, String> body = new HashMap<String, String>();
				AppGlobalData appGlobalData = getAppGlobalData();
				User user = appGlobalData.getCurrentUser();
				head.put("TXNCD", "202170");
				head.put("MBLNO", user.getMobnum());
				head.put("SESSIONID", user.getSessionid());
				body.put("QYETYP", "1");
				Tools.requestToParse(head,body,cityHandler);
				
				// This is sent only after requestToParse returns, so handler reads a CityHandler that
				// has already been filled.
				handler.sendEmptyMessage(1);
			}
    		
    	}); 
    	t.start();
	}
    private void bindEvent() {
    	back.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				CitySelect.this.finish();
 			}
 		});
    	citylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				 
				Object o = adapter.getItem(position);
				String city_id ;
				String cityname;
				// The cast holds because every row was built in handler as a HashMap with the keys
				// cityname and city_id.
				HashMap<String,String> map = ((HashMap<String,String>) o );
				city_id=map.get("city_id");
				cityname = map.get("cityname");
				result(city_id,cityname);
					
			}
    	});

            } 
	/**
	 * handler is created while the activity is built on the main thread, so handleMessage runs there and
	 * may touch views.
	 */
	private Handler handler = new Handler(){                 	 	 
        public void handleMessage(Message msg) {
            switch (msg.what) {  
            case 1:
            	cityList = cityHandler.getCityList();
        		boolean check = cityHandler.checkData(CitySelect.this);
        		// When checkData fails, no adapter is ever set. The list then has no rows, so the
        		// item listener cannot fire with a null adapter.
        		if(!check){
        			return;
        		}
        		
        		List<HashMap<String, String>> data = new LinkedList<HashMap<String, String>>();
        		for (CityBean cityBean : cityList) {
    				HashMap<String, String> map  = new HashMap<String, String>();  
                    map.put("cityname", cityBean.getCityName());  
                    map.put("city_id", cityBean.getCityNumber()); 
    				data.add(map);
    			}
        		// Only cityname is shown. city_id stays in each row map so the click handler can
        		// pass it back.
        		adapter = new SimpleAdapter(CitySelect.this,data,R.layout.city_item,new String[]{"cityname"},new int[]{R.id.ctName});
        		citylist.setAdapter(adapter);
    			break;
            }
            super.handleMessage(msg); 
             
        } 
    }; 
         private void result(String id,String name) {
 		Intent intent = new Intent();
 		// An id of "000000" is returned as an empty string, both in the result intent and in the
 		// global city number.
 		if("000000".equals(id)){
 			id ="";
 		}
 		intent.putExtra("city", name);
 		intent.putExtra("id",id);
 		AppGlobalData appGlobalData =getAppGlobalData();
 		appGlobalData.setCity(name);
 		appGlobalData.setCityNo(id);
 		
 		CitySelect.this.setResult(RESULT_OK, intent);
 		finish();
 	}
}
