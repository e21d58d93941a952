/*
 * Shows incoming gifts as animated rows for at most two senders at a time, plus a centred gif for
 * the gift whose id is 6. onRevGift sorts each gift: id 6 goes to the gif path, where showUFO adds
 * one shared gif view and the gif's end callback lets cleanUfo show the next queued one a second
 * later; every other known id goes to a row keyed by the sender's account. Rows come from a pool
 * of two pre-inflated views. A one-second timer counts each shown row down and, through the
 * handler, onGiftShowEnd hands the row to the next queued gift or slides it out. onRevGift, the
 * timer body and onGiftShowEnd share the view's lock because the timer runs on its own thread.
 */
package com.renritix.monster.avsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renritix.monster.R;
import com.renritix.monster.bean.GiftBean;
import com.renritix.monster.http.TcpMessage.GiftRevBean;
import com.renritix.monster.util.ImageLoadUtils;
import com.renritix.monster.util.ViewUtil;
import com.renritix.monster.view.PowerImageView;

import java.util.Deque;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

//礼物显示界面
public class GiftView extends RelativeLayout  implements PowerImageView.OnGifEndChangeListener{

	/**
	 * Size of the row pool and the most senders shown at once.
	 */
	static final int MAX_GIFT = 2;

	LayoutInflater mInflater;

	Context context;

	LinearLayout linearLayout;

	PowerImageView imgView;

	Timer timer;

	RelativeLayout.LayoutParams rlp;

	public GiftView(Context context, AttributeSet attrs)  {
		super(context, attrs);
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		setClipChildren(false);
		initView();
		initGif();
	}

	private void initView(){
		linearLayout = new LinearLayout(context);

		addView(linearLayout);
		
		// addView has already given linearLayout layout params, so they can be fetched here and
		// widened to fill this view.
		ViewGroup.LayoutParams lp = linearLayout.getLayoutParams();
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.MATCH_PARENT;
		linearLayout.setLayoutParams(lp);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		// Each row's Holder is kept in its tag; rows are not yet in linearLayout, and showGift
		// adds each one on first use.
		for(int i=0;i<MAX_GIFT;i++){ //预加载2个view
			ViewGroup vg = (ViewGroup) 	mInflater.inflate(R.layout.layout_giftshow_item, null, false);
			Holder holder = new Holder();
			holder.userName = (TextView)vg.findViewById(R.id.textViewName);
			holder.giftName = (TextView)vg.findViewById(R.id.textViewGift);
			holder.imageAvatar = (ImageView)vg.findViewById(R.id.imageAvatar);
			holder.imageIcon = (ImageView)vg.findViewById(R.id.imageGift);
			holder.userNumber = (TextView)vg.findViewById(R.id.textNumber);
			ViewUtil.setCorner(vg.findViewById(R.id.icon_wrap), 3, 500, "#FFFFFFFF", null);
			vg.setTag(holder);
			giftItemViewQueue.add(vg);
		}
	}

	/**
	 * Maps a sender's account id to the row that shows that sender's gift; it never holds more
	 * entries than MAX_GIFT.
	 */
	SparseArray<View> viewMap = new SparseArray<View>();

	/**
	 * Free rows: showGift takes from the tail and onGiftShowEnd returns rows to the tail.
	 */
	Deque<View> giftItemViewQueue = new LinkedList<View>();
	/**
	 * Gifts waiting because both rows are busy with other senders; they are served in arrival
	 * order.
	 */
	Deque<GiftRevBean> giftQueue = new LinkedList<GiftRevBean>();
	//用来记录礼物信息
	SparseArray<View> ufoViewMap =new SparseArray<View>();
	//用来记录缓存 UFO动画
	Deque<GiftRevBean> ufoQueue = new LinkedList<GiftRevBean>();
	//GIF动画view
	private View viewUfo;
	
	//handler处理文字消失
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The handler runs on the looper of the thread that built this view, so onGiftShowEnd
			// changes views there even though the timer posts from its own thread.
			onGiftShowEnd((View) msg.obj);
			super.handleMessage(msg);
		}
	};

	/**
	 * viewUfo is inflated once and reused; rlp centres it in this view, and imgView reports the
	 * end of its gif to this view's onChangeListener.
	 */
	private void initGif() {
		viewUfo = mInflater.inflate(R.layout.gif_item, null,false);
		rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		imgView = (PowerImageView) viewUfo.findViewById(R.id.imageView1);
		imgView.setOnGifEndChangeListener(this);


	}
	private boolean ufoViewAdded = false;

	/**
	 * Gifts that getGiftInfo does not know are dropped without notice.
	 */
	public synchronized void onRevGift(GiftRevBean gift){
		Log.v("123", "onRevGift");

		//判断送过来的礼物是否在可统计范围
		if(gift!=null&&GiftListMenu.getGiftInfo(gift.giftID)!=null){
			Log.v("123", "onRevGift id"+gift.giftID);

			if(gift.giftID == 6){
				// The branch below runs only when the map is empty, so ufoView is null there and
				// showUFO falls back to the shared view.
				View ufoView =  ufoViewMap.get(gift.accountID);
				//如果动画结束,则添加新的
				// Only when none waits either: a queued one is shown first, after its delay.
				if(ufoViewMap.size()<1 && ufoQueue.isEmpty()){
					Log.i("", "xxxx----222");
					showUFO(gift, ufoView);
				}else{
					//否则加入队列
					Log.i("", "xxxx----3333");
					ufoQueue.add(gift);
				}
			}else{
				// The timer starts with the first non-UFO gift and then ticks every second, even
				// when no row is showing.
				if(timer==null){
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							Log.v("123", "gif timer.schedule");

							// The same lock as onRevGift and onGiftShowEnd, which change viewMap on the
							// main thread.
							synchronized (GiftView.this) {
								int nsize = viewMap.size();

								//1s循环一次, 判断所有的试图是否要消失
								for(int i=0;i<nsize;i++){
									View view = viewMap.valueAt(i);
									//得到关联的数据
									Holder holder = (Holder) view.getTag();
									// Only positive counts are counted down, so each showing posts
									// its end once. Example: a count of 3 reaches 0 on the third
									// tick after it was set.
									if(holder.showCount>0){
										holder.showCount--;
										if(holder.showCount == 0){
											//计时完成了
											Message msg = Message.obtain(handler, 0, view);
											handler.sendMessage(msg);
										}

									}
								}
							}

						}
					},0, 1000);
				}
				
				// 整个方法是synchronized的
				View giftView = viewMap.get(gift.accountID);
				//如果动画结束,则添加新的
				if(giftView==null&&viewMap.size()>=MAX_GIFT){
					giftQueue.add(gift);
				}else{
					showGift(gift, giftView);
				}
				
			}

		}
	}
	
	/**
	 * viewUfo is a single shared view. ufoViewAdded keeps it from being added to the layout more than
	 * once, and later shows just make it visible again.
	 */
	private void showUFO(GiftRevBean gift, View giftView) {
		// onRevGift and cleanUfo both pass null, so the shared viewUfo is used; a view that is
		// passed in is only recorded.
		if(giftView==null){
			giftView = viewUfo;
			imgView.setVisibility(View.VISIBLE);
			
			if(!ufoViewAdded){
				ufoViewAdded = true;
				addView(giftView, rlp);					
			}

			ufoViewMap.put(gift.accountID, giftView);

		}else{
			//已经存在的,不用增加控件
			ufoViewMap.put(gift.accountID, giftView);

		}
		
	}
	
	/**
	 * ufo飞船动画监听
	 */
	@Override
	public void onChangeListener() {
		cleanUfo(viewUfo);

		
	};
	
	/**
	 * 清除UFO
	 * @param ufoView
	 */
	private void cleanUfo(final View ufoView){
		imgView.setVisibility(View.GONE);
		

		// The map holds the one playing gif, so removing it frees the slot that onRevGift checks.
		int index = ufoViewMap.indexOfValue(ufoView);
		ufoViewMap.removeAt(index);
		
		if(ufoQueue.size() > 0){
			// The delay leaves a second between gifs. The queued gift is read before showUFO and
			// removed only after it, so onRevGift keeps queueing until then.
			postDelayed(new Runnable() {
				public void run() {
				GiftRevBean gt = ufoQueue.getFirst();
				showUFO(gt, null);
				ufoQueue.removeFirst();
				
				}
			}, 1000);
		
		}

	}
	
	private void showGift(GiftRevBean gift, View giftView){
		boolean firstEnter = false;
		// First show for this sender takes a free row; the parent check adds each row to
		// linearLayout once, and later rounds reuse it in place.
		if(giftView==null&&giftItemViewQueue.size()>0){
			giftView = giftItemViewQueue.removeLast();
			if(giftView.getParent()==null){
				linearLayout.addView(giftView);
			}
			// firstEnter brings in the slide-in, the avatar load and the longer number delay
			// below.
			firstEnter = true;
		}

		if(giftView!=null){
			//一直使用一个view
			Log.v("123", "showgiftview"+giftView);

			viewMap.put(gift.accountID, giftView);	
			GiftBean gf = GiftListMenu.getGiftInfo(gift.giftID);

			Holder holder = (Holder) giftView.getTag();
			holder.userName.setText(gift.nickName);

			holder.giftName.setText("送你一个"+gf.name);
			holder.userNumber.setText("x "+gift.count);
			holder.imageIcon.setImageDrawable(context.getResources().getDrawable(gf.icon));
			if(firstEnter){
				if(gift.userInfo!=null)
					ImageLoadUtils.downImage(gift.userInfo.getAvatar(), holder.imageAvatar);
				else{
					holder.imageAvatar.setBackground(context.getResources().getDrawable(R.drawable.gs_def_avatar_2x));
				}
			}
			

			// Gives 2 or 3 timer ticks. A repeat gift from the same sender resets the count, so
			// the row stays up while gifts keep coming.
			holder.showCount = 2 + (int)(Math.random()*2); //稍微随机一下展示时间
			holder.userNumber.clearAnimation();
			giftView.clearAnimation();

			 AnimationSet animationSet = new AnimationSet(true);
	
			 
	            ScaleAnimation animation =new ScaleAnimation(4.0f, 0.85f, 4.0f, 0.85f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);	            
	            // The number shrinks from 4x to 0.85x in 200 ms and then grows to 1x in 100 ms; on
	            // first entry both steps wait 300 ms for the slide-in, so the pop ends at 700 ms
	            // instead of 400 ms.
	            animation.setStartOffset(firstEnter?300:0);
	            animation.setDuration(200);
	            animation.setFillAfter(true);
	            animationSet.addAnimation(animation);

	            ScaleAnimation animation2 =new ScaleAnimation(0.85f, 1f, 0.85f, 1f,  Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	            animation2.setStartOffset(firstEnter?600:300);
	            animation2.setDuration(100);
	            animation2.setFillAfter(true);
	            animationSet.addAnimation(animation2);

	  
	            holder.userNumber.setAnimation(animationSet);
	            
	            if(firstEnter){
	    	            //层从左侧滑入
	    	            Animation trans = new TranslateAnimation(
	    	                        Animation.RELATIVE_TO_SELF, -1,
	    	                        Animation.RELATIVE_TO_SELF, 0,
	    	                        Animation.RELATIVE_TO_SELF, 0,
	    	                        Animation.RELATIVE_TO_SELF, 0);
	    	            trans.setDuration(300);
	    	            trans.setFillAfter(true);
	    	            // Slides the whole row in from one row-width to the left over 300 ms.
	    	            giftView.setAnimation(trans);

	            }

		}
	}

	/**
	 * Runs on the handler's thread after the timer's countdown for this row reaches zero.
	 */
	private synchronized void onGiftShowEnd(View view){
		// The row returns to the pool's tail. removeLast in showGift takes that same row straight
		// back for the next queued gift. A queued gift whose sender still shows in the other row
		// waits for that row to end, so one sender never holds two rows.
		viewMap.removeAt(viewMap.indexOfValue(view));
		giftItemViewQueue.add(view);
		if(giftQueue.size()>0 && viewMap.get(giftQueue.getFirst().accountID)==null){
			GiftRevBean gt = giftQueue.removeFirst();
			//拉取一个新的view来显示
			showGift(gt,null);
		}else{
			view.clearAnimation();
	        //层向左走
	        Animation trans = new TranslateAnimation(
	                    Animation.RELATIVE_TO_SELF, 0,
	                    Animation.RELATIVE_TO_SELF, -1,
	                    Animation.RELATIVE_TO_SELF, 0,
	                    Animation.RELATIVE_TO_SELF, 0);
	        trans.setDuration(400);
	        trans.setFillAfter(true);
			// fillAfter keeps the row off to the left; it stays in linearLayout, so the next
			// showGift can reuse it.
			view.startAnimation(trans);

		}
	}

	/**
	 * showCount holds the timer ticks left before the row ends.
	 */
	class Holder{
		TextView userName;
		TextView giftName;
		TextView userNumber;
		ImageView imageAvatar;
		ImageView imageIcon;
		int showCount;
	}


	/**
	 * Stops the countdown thread; a Timer thread keeps running until it is cancelled.
	 */
	public void end(){
		if (timer!=null){
			timer.cancel();
		}

	}

}
