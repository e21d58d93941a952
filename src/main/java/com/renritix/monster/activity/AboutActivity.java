/*
 * Shows the about screen. Tapping the about row opens AboutDetailActivity and records that launch
 * with the shared GlobalVariable instance, and the title bar's left button closes this screen.
 * onCreate must set the layout before initView and initTitleBar, because both look up views inside
 * it.
 */
package com.renritix.monster.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.renritix.monster.R;
import com.renritix.monster.avsdk.activity.MyBaseActivity;
import com.renritix.monster.global.GlobalVariable;
import com.renritix.monster.view.TitleBar;

public class AboutActivity extends MyBaseActivity {

	private Activity ctx = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		ctx = this;
		initView();
		initTitleBar();
	}
	private void initTitleBar() 
	{
		TitleBar titlebar = new TitleBar(this);		
		titlebar.mTitle.setText("关于");
		titlebar.mLeft.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The screen finishes first, then pop is called so that the shared GlobalVariable
				// record drops this activity too.
				AboutActivity.this.finish();
				GlobalVariable.getInstance().pop(AboutActivity.this);
			}
		});
	}
	private void initView() {
		RelativeLayout aboutLayout = (RelativeLayout)findViewById(R.id.aboutBeastLayout);
		aboutLayout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0)
			{
				Intent intent = new Intent(ctx, AboutDetailActivity.class);
				ctx.startActivity(intent);
				// push pairs this activity with the intent it has just started.
				GlobalVariable.getInstance().push(AboutActivity.this, intent);				
			}
		});
	}
}
