/*
 * Payment screen where tapping the payment-method image opens a dialog titled for choosing a
 * payment method.
 */
package com.solroto.feidan;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class BillRepayment extends BaseActivity{
	private ImageView payWayImage;
	
	@Override
    protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.billrepayment);
		
		this.payWayImage = (ImageView)this.findViewById(R.id.payWayImage);
		 
		this.bindEvent();
    }
	
	private void bindEvent(){
		payWayImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BillRepayment.this.showPayWayList();
			}
		});
	}
	
	private void showPayWayList(){
		// Only a title is set; no choices or buttons are added to the dialog.
		new AlertDialog.Builder(this).setTitle("请选择支付方式").show();
	}
}
