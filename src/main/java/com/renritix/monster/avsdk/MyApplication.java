package com.renritix.monster.avsdk;

import android.app.Application;

import com.renritix.monster.avsdk.control.QavsdkControl;

/**
 * The application: keeps itself for code that has no Context at hand, and the AV control of the live screens.
 */
public class MyApplication extends Application {

	private static MyApplication instance;

	private QavsdkControl mQavsdkControl;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mQavsdkControl = new QavsdkControl(this);
	}

	public QavsdkControl getQavsdkControl() {
		return mQavsdkControl;
	}
}
