/*
 * Loading dialog whose factory method builds a new, separately themed instance. The factory sets
 * the instance's layout, centres it and attaches the load animation to its image. The instance
 * used to call createDialog only acts as a factory and is not the one returned.
 */
package com.renritix.monster.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.renritix.monster.R;

public class UKLoadDialog extends Dialog {
	
	private Context context;
	
	private UKLoadDialog mLoadingDialog;
	
	public UKLoadDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	public UKLoadDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	public UKLoadDialog createDialog(Context context){
		mLoadingDialog = new UKLoadDialog(context, R.style.DialogStyle);
		mLoadingDialog.setContentView(R.layout.uk_loading_dialog);
		mLoadingDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		ImageView imageView = (ImageView) mLoadingDialog.findViewById(R.id.imageView1);
		Animation animationDrawable = AnimationUtils.loadAnimation(context, R.anim.load_anim);
		// setAnimation, unlike startAnimation, only attaches the animation; it begins on the
		// image's first drawn frame after the dialog shows.
		imageView.setAnimation(animationDrawable);
		return mLoadingDialog;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {}
	
}
