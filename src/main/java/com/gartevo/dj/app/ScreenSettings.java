/*
 * Lets the user edit the server address and port, filling both fields from the saved server IP. On
 * submit the input is checked, joined as host:port, applied through MyApp.setELGG_webService and
 * saved with LoginControler before the screen closes; invalid input shows a toast and keeps the
 * screen open.
 */
package com.gartevo.dj.app;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevo.dj.R;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.model.ServerIpInfoModel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScreenSettings extends Activity{
	private final static String TAG = ScreenSettings.class.getCanonicalName();
	/***private***/
	private ImageButton back;
	private TextView blank1;
	private TextView blank2;
	private TextView finish;
	private EditText ip;
	private EditText port;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.screen_settings);
		this.initView();
		this.initControl();
	}
	
	/**
	 * 功能		初始化界面
	 */
	private void initView(){
		this.back = (ImageButton)this.findViewById(R.id.back);
		this.finish = (TextView)this.findViewById(R.id.finish);
		
		this.ip = (EditText)this.findViewById(R.id.ip);
		this.port = (EditText)this.findViewById(R.id.port);
	}
	/**
	 * 功能		初始化控制
	 */
	private void initControl(){
		// The stored value is either "host:port" or a bare host. For example, "srv:8080" fills ip
		// with "srv" and port with "8080", while "srv" fills ip with "srv" and port with
		// MyApp.defaultport; only the first two parts of the split are used.
		ServerIpInfoModel ipinfo = LoginControler.getInstance().getServerIp();
		String ipstr = ipinfo != null ? ipinfo.getIp() : null;
		if(ipinfo != null && !TextUtils.isEmpty(ipstr)){
			if(ipstr.contains(":")){
				String[] split = ipstr.split(":");
				ip.setText(split[0]);
				port.setText(split[1]);
			}else{
				ip.setText(ipstr);
				port.setText(MyApp.defaultport);
			}
			Editable etext = ip.getText();
			// Puts the cursor at the end of the prefilled address.
			Selection.setSelection(etext, etext.length());
		}
		
		//监听
		this.back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ScreenSettings.this.onBackPressed();
			}
		});
		
		this.finish.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				submit();
			}

		});
		
	}
	/**
	 * 功能		提交完成
	 */
	private void submit(){
		String strip = this.ip.getText().toString().trim();
		// Matches any text containing a character in U+4E00 to U+9FAF, the CJK ideograph range;
		// addresses containing one are rejected.
		String regEx = ".*[\\u4e00-\\u9faf].*";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(strip);
		String strport = this.port.getText().toString().trim();
		//非空验证
		if(!"".equals(strip)){
			//非中文验证
			if(!m.matches()){
				//端口验证，未填写时使用443
				if(!(strport != null && !TextUtils.isEmpty(strport))){
					strport = "443";
				}
				// Requires digits only; strport is never empty at this point, so at least one
				// digit is needed.
				p=Pattern.compile("[0-9]*"); 
				m = p.matcher(strport);
				if(!m.matches()){
					Toast.makeText(this, getResources().getString(R.string.Ports_only_enter_numbers), Toast.LENGTH_SHORT).show();
					return;
				}
				strip += ":"+strport;
                //保存ip
				MyApp.setELGG_webService(strip);
				LoginControler.getInstance().saveServerIp(new ServerIpInfoModel(strip,""));
				
                this.finish();
			}else{
				Toast.makeText(this, getResources().getString(R.string.Address_not_contain_chinese), Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(this, getResources().getString(R.string.address_nut_null), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onDestroy() {
		Log.w(TAG, "destroy");
		super.onDestroy();
	}
	

}
