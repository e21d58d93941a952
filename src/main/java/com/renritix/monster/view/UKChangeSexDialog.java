/*
 * Dialog for choosing between two gender radio buttons. A value given through setSex before
 * showing preselects a button in onCreate; after that, the group's change listener copies the
 * checked button's label into the same field. The confirm button hands that field to the
 * registered listener. Every click handled here closes the dialog except a click on the inner
 * content area.
 */
package com.renritix.monster.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renritix.monster.R;

/**
 * 修改性别
 */

public class UKChangeSexDialog extends Dialog implements View.OnClickListener{
    
    private View ly_myinfo_changesex;
    private View lyChangeSexChild;

    private RadioGroup radioGroup_sex;
    private RadioButton radio_man;
    private RadioButton radio_woman;
    
    private TextView btnSure;
    private TextView btnCancel;

    private OnSexCListener onSexCListener;
    
    /**
     * Starts empty, so if nothing is set or checked, confirm passes an empty string.
     */
    private String sex = "";
    
    public interface OnSexCListener {
        void onClick(String sex);
    }
    private Context context;

    public UKChangeSexDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uk_dialog_changesex);
        initView();
        // Must run after initView, since it needs the radio buttons; checking a button also fires
        // the change listener, which rewrites sex with that button's label.
        initSex();
    }

    private void initSex() {
        // Only the two exact labels preselect a button, and any other value leaves both unchecked;
        // a null passed to setSex would throw here.
        if(sex.equals("男")){
            radio_man.setChecked(true);
        } else if(sex.equals("女")){
            radio_woman.setChecked(true);
        }
    }

    private void initView() {
        radioGroup_sex = (RadioGroup) findViewById(R.id.radioGroup_sex);
        radio_man = (RadioButton) findViewById(R.id.radio_man);
        radio_woman = (RadioButton) findViewById(R.id.radio_woman);
        ly_myinfo_changesex = findViewById(R.id.ly_myinfo_changesex);
        lyChangeSexChild = findViewById(R.id.ly_myinfo_changesex_child);
        btnSure = (TextView) findViewById(R.id.btn_sex_sure);
        btnCancel = (TextView) findViewById(R.id.btn_sex_cancel);
        
        ly_myinfo_changesex.setOnClickListener(this);
        lyChangeSexChild.setOnClickListener(this);
        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        radioGroup_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(RadioGroup group,int checkedId)
			{
				if(checkedId == radio_man.getId()){
					sex = radio_man.getText().toString();
				}else if(checkedId == radio_woman.getId()){
					sex = radio_woman.getText().toString();
				}
			}
		});

    }

    public void setSexCListener(OnSexCListener onSexCListener) {
        this.onSexCListener = onSexCListener;
    }

    public void setSex(String sex){
        this.sex = sex;
    }

    @Override
    public void onClick(View v) {
        if (v == btnSure) {
            if (onSexCListener != null) {
                onSexCListener.onClick(sex);
            }

        } else if (v == btnCancel) {
        	
        } else if (v == lyChangeSexChild) {
            // 点击对话框内容区域不关闭
            return;
        }
        // Reached by confirm, cancel and the outer background, so tapping outside the content
        // closes the dialog.
        dismiss();
    }

}
