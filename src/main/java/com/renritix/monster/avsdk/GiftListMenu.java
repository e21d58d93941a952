/*
 * Keeps a static catalogue of six local gifts and builds a bottom popup where the user picks one
 * of them from a grid. The constructor first merges server names and prices into the shared
 * catalogue by id, then inflates the layout and wires up the grid, the send button and the balance
 * label. The grid adapter reads the same static list and the menu's currentSelectIndex, so a click
 * only has to change the index and ask the adapter to redraw. showInView must be called after
 * construction to display the popup, and getGiftInfo lets other classes resolve a received gift
 * id.
 */
package com.renritix.monster.avsdk;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.mm.sdk.platformtools.Log;
import com.renritix.monster.R;
import com.renritix.monster.bean.GiftBean;
import com.renritix.monster.bean.LiveBalance;
import com.renritix.monster.global.GlobalVariable;
import com.renritix.monster.util.ImageLoadUtils;
import com.renritix.monster.util.ViewUtil;

import java.util.ArrayList;

public class GiftListMenu{
	
	/**
	 * Shared by every instance and by getGiftInfo; the constructor changes entries in place, so
	 * server names and prices stay for later lookups.
	 */
	public static ArrayList<GiftBean> giftlist = new ArrayList<GiftBean>();
	static{
		// 1X 10X 30X 50X 100X 1000X
		giftlist.add(new GiftBean(R.drawable.yammi_star_2x, 1, "星星",1, 1));
		giftlist.add(new GiftBean(R.drawable.gift_sweetring_2x, 10, "甜甜圈",2, 2));
		giftlist.add(new GiftBean(R.drawable.gift_gingerman_2x, 30, "小姜人",3, 3));
		giftlist.add(new GiftBean(R.drawable.gift_snowman_2x, 50, "小雪人",4, 4));
		giftlist.add(new GiftBean(R.drawable.gift_flashman_2x, 100, "闪灯侠",5, 5));
		giftlist.add(new GiftBean(R.drawable.gift_ufo_2x, 1000, "宇宙飞船",6, 6));

	}
	
	/**
	 * Linear search by id; it returns null when no local gift has that id, and GiftView uses this
	 * to drop unknown gifts.
	 */
	public static GiftBean getGiftInfo(int id){
		for (GiftBean gf : giftlist) {
			if(gf.id == id){
				return gf;
			}
		}
		
		return null;
	}
	
	
	Context context;
	
	/**
	 * Grid position of the selected gift; it starts at the first cell and GiftAdapter.getView
	 * reads it to place the selection marker.
	 */
	public int currentSelectIndex = 0;
	
	public Button btnSend;
	
	public PopupWindow popupWindow;
	
	ViewGroup giftView; 
	
	GiftAdapter giftAdapter;

	TextView ftView;
	
	View itemLayout;
	
	/**
	 * 
	 * @param c 上下文
	 * @param glist 礼物列表
	 */
	public GiftListMenu(Context c,ArrayList<GiftBean> glist){
		this.context = c;
		//根据礼物id组合这两个列表,更新名字和价格
		// glist is still null while the gift list answer is outstanding; the local gifts then stay as they are.
		for (GiftBean gift : glist != null ? glist : new ArrayList<GiftBean>()) {
			for (GiftBean localgift : giftlist) {
				if(localgift.id == gift.id){
					localgift.name = gift.name;					
					localgift.price = gift.price;
				}
			}
		}
		
		// Inflated without a parent; the PopupWindow built in showInView becomes its container.
		giftView = (ViewGroup) LayoutInflater.from(c).inflate(R.layout.layout_gift, null);
		initView();
	}

	private void initView(){
		GridView gridView = (GridView)giftView.findViewById(R.id.gridView);
		itemLayout =  giftView.findViewById(R.id.itemLayout);
		
		gridView.setOnItemClickListener(new  AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only the index changes here; notifyDataSetChanged makes every visible cell
				// rebind, which hides the old marker and shows the new one.
				currentSelectIndex = position;
				giftAdapter.notifyDataSetChanged();
			}

		});
		giftAdapter = new GiftAdapter(context, giftlist);
		gridView.setAdapter(giftAdapter);

		btnSend = (Button)giftView.findViewById(R.id.buttonSend);
		ViewUtil.setCorner(btnSend,0,8,null,"#ffffbe00");
		
		ftView = (TextView)giftView.findViewById(R.id.textViewFT);
		ViewUtil.setCorner(ftView,2,0,"#ffffffff",null);
		LiveBalance lb = GlobalVariable.getInstance().liveBalance;
		// With no balance this passes 0, and setCoin then shows the label without a number.
		setCoin(lb != null && lb.user != null ? lb.user.android_coin : 0);
		
	}
	
	/**
	 * Writes coin into the global balance as well as the label, so other readers of GlobalVariable
	 * see the new value; with no balance user the value is dropped.
	 */
	public void setCoin(int coin){

		LiveBalance lb = GlobalVariable.getInstance().liveBalance;
		if(lb!=null&&lb.user!=null){
			lb.user.android_coin = coin;
			ftView.setText("我的饭团"+lb.user.android_coin);
		}
		else{
			ftView.setText("我的饭团");
		}
		
	}
	
	public void showInView(View view){
		// A new PopupWindow is built on each call, and focusable is true so it takes input focus
		// while it is shown.
		popupWindow = new PopupWindow(giftView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				Log.i("mengdd", "onTouch : " + event.getY() + " " + itemLayout.getTop());
				// A touch above the top of itemLayout lands on the part of the layout above the
				// item panel and closes the popup; returning false still lets the popup handle the
				// event.
				if(event.getY()<itemLayout.getTop()){
					// 屏幕外点击事件处理
					
					popupWindow.dismiss();
				}

				return false;
			}
		});

		popupWindow
				.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.menu_bg_color));

		// Anchored to the bottom of the window that holds view.
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Binds the catalogue to grid cells; getItem and getItemId return fixed values, so the click
	 * listener works from position alone.
	 */
	class GiftAdapter extends BaseAdapter{

		ArrayList<GiftBean> list;

		LayoutInflater mInflater;

		Context context;

		ImageLoadUtils imageLoadUtils;

		int[] iconId = {R.drawable.yammi_star_2x ,R.drawable.gift_sweetring_2x,
				R.drawable.gift_gingerman_2x,R.drawable.gift_snowman_2x,
				R.drawable.gift_flashman_2x,R.drawable.gift_ufo_2x};
		
		public GiftAdapter(Context context, ArrayList<GiftBean> list){

			this.context = context;
			this.list = list;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}


		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Holder holder = null; 
			
			// Holder pattern: a new cell is inflated once and its child views are cached in its
			// tag, so a recycled cell skips the lookups.
			if(convertView==null){
				ViewGroup fr = (ViewGroup) mInflater.inflate(R.layout.layout_gif_item, parent,false);
				holder = new Holder();
				holder.imageViewIcon = (ImageView) (fr.findViewById(R.id.imageViewGift));
				holder.imageSelect = (ImageView) (fr.findViewById(R.id.imageViewSelect));

				holder.name = (TextView) fr.findViewById(R.id.textViewName);
				holder.price = (TextView) fr.findViewById(R.id.textViewPrice);

				convertView = fr;
				convertView.setTag(holder);
			}
			else{
				holder = (Holder) convertView.getTag();
			}
			GiftBean gift = list.get(position);
			holder.name.setText(gift.name);
			holder.price.setText(gift.price+"饭团");
			holder.imageViewIcon.setImageDrawable(context.getResources().getDrawable(gift.icon));
			// INVISIBLE rather than GONE keeps every cell the same size, whether it is selected or
			// not.
			holder.imageSelect.setVisibility(currentSelectIndex==position?View.VISIBLE:View.INVISIBLE);
			return convertView;
		}

	}


	class Holder{
		public ImageView imageViewIcon;
		public ImageView imageSelect;

		public TextView name;
		public TextView price;
	}
	
}
