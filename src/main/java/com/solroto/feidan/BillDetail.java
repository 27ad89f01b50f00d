/*
 * Static bill detail screen with a back button and a repayment button; repayment sends no request,
 * shows a success alert, and closes the screen when that alert is confirmed.
 */
package com.solroto.feidan;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.solroto.feidan.utils.DialogUtils;

public class BillDetail extends BaseNavigationActivity{
	private ImageButton repayment;
	private ImageButton back;
	@Override
    protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.billdetail);
		this.initToolBar(BILL);
		
		repayment = (ImageButton)this.findViewById(R.id.repayment);
		back = (ImageButton)this.findViewById(R.id.back);
		
		this.bindEvent();
    }
	
	private void bindEvent(){
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BillDetail.this.finish();
			}
		});
		
		repayment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish runs only in the dialog's button callback, so the screen stays open until
				// the alert is confirmed.
				DialogUtils.showAlertMsg(BillDetail.this,"提示","还款成功！",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								BillDetail.this.finish();
							}
						});
			}
		});		
	}
}
