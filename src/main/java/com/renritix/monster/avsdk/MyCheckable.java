package com.renritix.monster.avsdk;

/** An on/off state that reports each change. */
public abstract class MyCheckable {
	private boolean mChecked;

	public MyCheckable(boolean checked) {
		mChecked = checked;
	}

	public void toggle() {
		mChecked = !mChecked;
		onCheckedChanged(mChecked);
	}

	protected abstract void onCheckedChanged(boolean newState);
}
