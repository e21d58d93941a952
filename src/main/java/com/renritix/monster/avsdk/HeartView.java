/*
 * Spawns a small heart image that drifts from near an anchor view toward the right part of the
 * screen while it rotates and is drawn enlarged, then removes itself. showHeart builds a
 * HeartView, whose constructor fills the shared drawable array, picks a random heart, adds it to
 * the given FrameLayout and starts one combined animation. The end listener posts the removal of
 * the heart from its parent.
 */
package com.renritix.monster.avsdk;

import android.content.Context;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renritix.monster.R;
import com.renritix.monster.global.GlobalDevice;
import com.renritix.monster.util.Util;
import com.renritix.monster.view.PraiseRotateAnimation;

import java.util.Random;

public class HeartView extends ImageView{


	/**
	 * Filled by the constructor. showHeart builds a HeartView before reading rids, so the array
	 * exists by then.
	 */
	static int[] rids;

	/**
	 * Returns silently if context or viewGroup is null. anchorView is always dereferenced.
	 */
	static public void showHeart(Context context, FrameLayout viewGroup, ImageView anchorView){
		if(context==null||viewGroup == null){
			return;
		}


		HeartView imgView = new HeartView(context);

		// Random index into the shared heart drawables.
		int id = rids[(int) (Math.random()*(rids.length-1))];
		imgView.setImageResource(id);
		int[] locationSrc = new int[2];
		//得到控件的坐标
		anchorView.getLocationInWindow(locationSrc);
		// A fixed square of 15 dp on each side.
		FrameLayout.LayoutParams flp = new  FrameLayout.LayoutParams(Util.dipToPx(context,15),Util.dipToPx(context,15));
		int[] locationDest = new int[2];

		if(viewGroup!=null){
			viewGroup.addView(imgView,flp);
		}
		
		int i = locationSrc[0];
		// The vertical start comes from the anchor's window position, moved up by 48 px.
		int startY = locationSrc[1] - locationDest[1] - 48;
	 Random random = new Random();
	 
	 // nextInt(6) gives 0 to 5, so the duration is one of 2000, 5000, and so on up to 17000 ms.
	 int duration = 2000 + random.nextInt(6)*3000;
	 // Both x values start at 70% of the screen width: the end adds 0 to 149 px, and the start
	 // then adds 50 to 150 px. Example on a 1080 px screen: baseX 756, endX 756 to 905, start 806
	 // to 906. endY lands between 310 and 460.
	 int baseX = GlobalDevice.getInstance().getScreenWidth() * 7 / 10;
	 int endX = baseX + random.nextInt(150);
	 
	 int endY  = 50 + random.nextInt(200)%151 + 260;
	 baseX += 50 + random.nextInt(150)%101;
        // The layout params have no margins or gravity, so the heart sits at the FrameLayout's top
        // left and these deltas act as positions in that layout.
        Animation translateAnimation = new TranslateAnimation(baseX ,endX 
                , startY , endY );

        translateAnimation.setDuration(duration);
        
        
        // The from and to scales are both 2x, so the heart is drawn doubled; this part runs 2000
        // ms shorter than the move.
        Animation scaleAnimation = new ScaleAnimation(2.0f, 2.0f, 2.0f, 2.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f); 
        scaleAnimation.setDuration(duration - 2000);
        
        Animation praiseAnimation = new PraiseRotateAnimation(-15,20);
        praiseAnimation.setDuration(duration);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new DecelerateInterpolator(2));
        
        animationSet.addAnimation(praiseAnimation);
        animationSet.addAnimation(scaleAnimation);

        animationSet.addAnimation(translateAnimation);
        
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
			
			public void onAnimationStart(Animation animation) {


			}
			
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			public void onAnimationEnd(Animation animation) {
				
                  // The removal is posted instead of being done inside the callback, so the parent
                  // is not changed while it is still drawing this animation.
                  new Handler().post(new Runnable() {  
                      
                     public void run() {  // 让主线程来做一些UI工作
                         if(viewGroup!=null&&imgView!=null)
                        	 viewGroup.removeView(imgView);
                     }  
                 });  				
			}
		});
        imgView.startAnimation(animationSet);
        imgView.setTag(animationSet);
	}

	public HeartView(Context context) {
		super(context);
		if(xMaxOffset == 0)
			xMaxOffset = GlobalDevice.getInstance().getScreenWidth()/8;
		if(yMaxOffset == 0){
			yMaxOffset = GlobalDevice.getInstance().getScreenWidth() * 4 /5;
		}
		// Filled by the first HeartView and then shared by every later one.
		if(rids==null){
			rids = new int[]{
			R.drawable.heart0,R.drawable.heart1,R.drawable.heart2,R.drawable.heart3,R.drawable.heart4
			,R.drawable.heart5,R.drawable.heart6,R.drawable.heart7,R.drawable.heart8
			};
		}

		
	}

	static double xMaxOffset = 0;
	static double yMaxOffset = 0;

}
