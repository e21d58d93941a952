/*
 * Single-text-field dialog whose constructor type picks the title, hint, field size, input type
 * and length limit, for uses such as a signature, an expected reward amount or a reason for
 * closing something. Text given through setSignature is shown with the cursor at its end. onCreate
 * schedules the soft keyboard to open shortly after layout. On confirm, the trimmed text goes to
 * the listener; confirm and cancel also hide the keyboard, and they close the dialog along with
 * the outer area.
 */
package com.renritix.monster.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renritix.monster.R;
import com.renritix.monster.util.Util;

/**
 * 个性签名
 */

public class UKChangeSignatureDialog extends Dialog implements
		View.OnClickListener {

	private View ly_myinfo_changesignature;
	private View lyChangeSignatureChild;
	private TextView mTvTitle;
	private EditText mEtSignature;
	private TextView btnSure;
	private TextView btnCancel;
	private OnSignatureCListener signatureCListener;
	private String signature;
	private View mLyReceive;
	private TextView mTvhint1;
	private TextView mTvhint2;
	private TextView mTvhint3;

	public static interface OnSignatureCListener {
		void onClick(String signature);
	}

	private Context context;

	/**
	 * Recognised values are 0, 2, 3, 4, 5 and 6; any other value, including 1, skips every setup
	 * branch and keeps the layout's default title and field.
	 */
	private int type = 0;

	public UKChangeSignatureDialog(Context context, int type) {
		super(context, R.style.DialogStyle);
		this.context = context;
		this.type = type;
	}

	public void setShowSoftInput() {
		mEtSignature.setFocusableInTouchMode(true);
		mEtSignature.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) mEtSignature
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		inputManager.showSoftInput(mEtSignature, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keyboard starts hidden and the window resizes when it appears; it is then opened
		// explicitly by the delayed call below.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.uk_dialog_changesignature);
		
		initView();
		// Delaying by 100 ms lets the dialog window finish showing before focus and the keyboard
		// are requested.
		new Handler().postDelayed(new Runnable() { 
		    public void run() { 
		    	setShowSoftInput();
		    } 
		}, 100);
	}

	private void initView() {
		ly_myinfo_changesignature = findViewById(R.id.ly_myinfo_changesignature);
		lyChangeSignatureChild = findViewById(R.id.ly_myinfo_changesignature_child);
		mTvTitle = (TextView) findViewById(R.id.tv_share_title);
		mEtSignature = (EditText) findViewById(R.id.compile_signature_et);
		btnSure = (TextView) findViewById(R.id.btn_signature_sure);
		btnCancel = (TextView) findViewById(R.id.btn_signature_cancel);
		mLyReceive = findViewById(R.id.signature_receive_ly);
		mTvhint1 = (TextView) findViewById(R.id.signature_receive_hint1);
		mTvhint2 = (TextView) findViewById(R.id.signature_receive_hint2);
		mTvhint3 = (TextView) findViewById(R.id.signature_receive_hint3);
	    // These are raw pixel values for LayoutParams, not dp, so the field's on-screen size
	    // changes with screen density.
	    int newWidth = 160;
	    int newHeight = 400;
	    
		// Casts the context to Activity, so the dialog must be built with an Activity context or
		// this throws ClassCastException.
		Util.setShowInputManager((Activity) context, mEtSignature);
		if (type == 0) {
			mTvTitle.setText("个性签名");
		    LinearLayout.LayoutParams  lp = (LinearLayout.LayoutParams) mEtSignature.getLayoutParams();
		    lp.height = newHeight;
		    mEtSignature.setLayoutParams(lp);
			
		} else if (type == 2) {
			mTvTitle.setText("期望得到赏金");
			mEtSignature.setTextSize(20);
			mEtSignature.setTextColor(context.getResources().getColor(R.color.public_orangetxt_color));
			// Type 2 accepts digits only, at most 4 characters, so the largest value is 9999.
			mEtSignature.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
		    InputFilter[] filters={new InputFilter.LengthFilter(4)}; 
		    mEtSignature.setFilters(filters);
		    LinearLayout.LayoutParams  lp = (LinearLayout.LayoutParams) mEtSignature.getLayoutParams();
		    lp.width = newWidth;
		    mEtSignature.setLayoutParams(lp);
		    mEtSignature.setPadding(5, 15, 5, 15);
		    // Replaces the reward row's params entirely with wrap-content, dropping any margins or
		    // weight from the XML.
		    mLyReceive.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		    mTvhint1.setVisibility(View.VISIBLE);
		    mTvhint2.setVisibility(View.VISIBLE);
		    mTvhint3.setVisibility(View.VISIBLE);
		    
		} else if (type == 3) {
			mTvTitle.setText("停止招募");
		    LinearLayout.LayoutParams  lp = (LinearLayout.LayoutParams) mEtSignature.getLayoutParams();
		    lp.height = newHeight;
		    mEtSignature.setLayoutParams(lp);	
		    mEtSignature.setHint("请输入停止招募的理由"
		    		+"(停止招募不会影响已指定人选，并会退还剩余名额对应的现金。)");
			mEtSignature.requestFocus();
			Util.setShowInputManager((Activity) context, mEtSignature);
			
		} else if (type == 4) {
		    LinearLayout.LayoutParams  lp = (LinearLayout.LayoutParams) mEtSignature.getLayoutParams();
		    lp.height = newHeight;
		    mEtSignature.setLayoutParams(lp);	
		    // Type 4 caps the text at 200 characters; types 0, 3, 5 and 6 set no length filter.
		    InputFilter[] filters={new InputFilter.LengthFilter(200)}; 
		    mEtSignature.setFilters(filters);
			mTvTitle.setText("编辑友赏圈介绍");
		} 	else if (type == 5) {
			mTvTitle.setText("服务下架");
		    LinearLayout.LayoutParams  lp = (LinearLayout.LayoutParams) mEtSignature.getLayoutParams();
		    lp.height = newHeight;
		    mEtSignature.setLayoutParams(lp);	
		    mEtSignature.setHint("请输入下架服务的理由");
			mEtSignature.requestFocus();
			Util.setShowInputManager((Activity) context, mEtSignature);
		}		else if (type == 6) {
			mTvTitle.setText("关闭求打赏");
		    LinearLayout.LayoutParams  lp = (LinearLayout.LayoutParams) mEtSignature.getLayoutParams();
		    lp.height = newHeight;
		    mEtSignature.setLayoutParams(lp);	
		    mEtSignature.setHint("请输入关闭求打赏的理由");
			mEtSignature.requestFocus();
			Util.setShowInputManager((Activity) context, mEtSignature);
		}		
		ly_myinfo_changesignature.setOnClickListener(this);
		lyChangeSignatureChild.setOnClickListener(this);
		btnSure.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		// Runs after the type setup, so a filter set above also trims the preset text; a null
		// signature leaves the field empty.
		mEtSignature.setText(signature);
		Editable etext = mEtSignature.getText();
		// Puts the cursor at the end so typing appends to the preset text.
		Selection.setSelection(etext, etext.length());
		
	}

	public void setSignatureCListener(OnSignatureCListener signatureCListener) {
		this.signatureCListener = signatureCListener;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	@Override
	public void onClick(View v) {
		// Read on every click, including cancel and the content area, so a cancelled edit still
		// updates the stored signature although the listener is not called.
		signature = mEtSignature.getText().toString().trim();
		if (v == btnSure) {
			if (signatureCListener != null) {
				signatureCListener.onClick(signature);
			}
			Util.hideSoftInput((Activity) context, mEtSignature);

		} else if (v == btnCancel) {
			Util.hideSoftInput((Activity) context, mEtSignature);
			
		} else if (v == lyChangeSignatureChild) {
			// 点击对话框内容区域不关闭
			return;
		}
		dismiss();
	}
}
