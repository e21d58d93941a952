/*
 * Group events travel as face elements in the joined group. The index selects the kind of event,
 * and the data holds two UTF-8 strings joined by one zero byte, built by catString and split by
 * splitByte. joinToGroup sets group and calls sendComeIn whether or not the join succeeds;
 * sendComeIn loads the member list and announces this user after 100 ms. sendFaceElem does nothing
 * while group is null. Incoming events are passed to ChatMsgView.onAddItem, UserListView and the
 * heart animation, and a global layout listener that watches the keyboard shows or hides the input
 * bar.
 */
package com.renritix.monster.avsdk;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMFaceElem;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupTipsElem;
import com.tencent.TIMGroupTipsType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMValueCallBack;
import com.renritix.monster.R;
import com.renritix.monster.bean.GiftBean;
import com.renritix.monster.bean.LiveBalance;
import com.renritix.monster.bean.Room;
import com.renritix.monster.bean.UserInfo;
import com.renritix.monster.data.loader.DataLoaderHelper;
import com.renritix.monster.data.loader.UKConstant;
import com.renritix.monster.global.GlobalDevice;
import com.renritix.monster.global.GlobalVariable;
import com.renritix.monster.http.TcpMessage;
import com.renritix.monster.http.TcpProvider;
import com.renritix.monster.util.ImageLoadUtils;
import com.renritix.monster.util.ViewUtil;
import com.renritix.monster.view.UserMenuView;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Not an Activity. It builds the live-room overlay and reacts to IM group messages and TCP gift
 * messages. end() removes both listeners.
 */
public class ChatViewActivity implements TIMMessageListener{
	/**
	 * Callbacks to the owner of this overlay; each is invoked only when cb is non-null.
	 */
	static public interface IChatViewActivity{
		public void onFullScreenDisable();
		public void onUserMenuStateChange(Boolean isShow);
		public void onChatViewStateChange(Boolean isShow);
	}
	public String group;
	private Context context;
	private boolean isFullScreen;
	public View btnClose;
	public ChatMsgView chatMsgView;
	private LayoutInflater mInflater;
	private View bottomView;
	private FrameLayout contentView;
	private EditText editText;
	UserMenuView userMenuView;
	GiftView giftView;
	UserListView userListView;
	public  IChatViewActivity  cb;
	public View view;
	/**
	 * True while the input bar is visible; only setShowChatView changes it.
	 */
	boolean showChat;
	View topView;
	private ImageView mImgTemp ;
	Room room;
	TextView textMili ;
	public boolean host ;
	/**
	 * zanCount grows by one for every heart shown, local or remote; viewCount grows by one for
	 * every come-in element received.
	 */
	public int zanCount;
	public int viewCount;

	/**
	 * Face element indexes used on the wire. onNewMessages handles only ZAN, COMEIN and CHAT; the
	 * ZBENTER and ZBLIVE values are only sent.
	 */
	final int MSG_INDEX_NONE = 0;
	final int MSG_INDEX_ZAN = 1;
	final int MSG_INDEX_COMEIN = 2;
	final int MSG_INDEX_CHAT = 3;
	final int MSG_INDEX_ZBENTER = 4;
	final int MSG_INDEX_ZBLIVE = 5;

	/**
	 * Set lazily in showHeart to 9/10 of the screen width and height.
	 */
	public Point heartStartPoint;
	TcpProvider.MessageRevListener msgListener;

	public ChatViewActivity( Context context,Room room){
		this.context = context;
		this.room=room;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the caller must attach view itself.
		view = mInflater.inflate(R.layout.layout_chat_view, null, false);

		userMenuView = (UserMenuView)view.findViewById(R.id.userMenuView);
		ImageView avatar = (ImageView)view.findViewById(R.id.imageLiveAvatar);
		ImageLoadUtils.downImage(room.getAccount().getAvatar(), avatar);
		avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showUserView(room.getAccount());
			}
		});

		ViewUtil.setCorner(view.findViewById(R.id.wrapUserInfo), 0, 10, null, "#70000000");

		textMili = (TextView)view.findViewById(R.id.textMili);
		ViewUtil.setCorner(textMili, 0, 300, null, "#70000000");
		topView = view.findViewById(R.id.topView);
		contentView = (FrameLayout) view.findViewById(R.id.contentView);
		mImgTemp = (ImageView) view.findViewById(R.id.chat_img);
		// A background tap closes the user menu when it is open. Otherwise, outside full screen,
		// it hides the keyboard while chat is shown, or sends a like when this user is not the
		// host.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(userMenuView.isShow){
					showUserView(null);
				}else{
					if(!isFullScreen){
						if(showChat){
							ViewUtil.setKeyboardState(editText, false);
						}else{
							if(!host){
								zanTouch();
							}
						}

					}
				}
			}
		});
		bottomView = view.findViewById(R.id.bottomView);
		editText = (EditText)view.findViewById(R.id.editText);
		btnClose =  view.findViewById(R.id.btnclose);

		chatMsgView = (ChatMsgView)view.findViewById(R.id.chatMsgView);

		// The visible frame is used as a keyboard test: a bottom at or below 4/5 of the screen
		// height counts as the keyboard being hidden. On a 2000 px screen, a bottom of 1700
		// reaches 1600 and hides the bar, while 1100 shows it. The callback fires only on a real
		// change, because setShowChatView returns false when the state is the same.
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
			  	view.getWindowVisibleDisplayFrame(r);
				bottomView.setBottom(view.getBottom());
				if(r.bottom >= GlobalDevice.getInstance().getScreenHeight() * 4 / 5) {
					if(setShowChatView(false) && cb != null){
						cb.onChatViewStateChange(userMenuView.isShow);
					}
				}else{
					if(setShowChatView(true) && cb != null){
						cb.onChatViewStateChange(true);
					}
				}
			}
		});
		Button btnSend = (Button)view.findViewById(R.id.btnSend);

		ViewUtil.setCorner(btnSend, 0, 5, null, "#FFFFBB00");
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input only shows a toast. Otherwise the message is added to the local feed
				// at once, the field is cleared, and the nickname and text are sent as a CHAT
				// element.
				String str = editText.getText().toString();
				if(str == null || str.equals("")){
					Toast.makeText(context,"请输入内容",200).show();
				}else{
					ChatViewItem item = new ChatViewItem();
					UserInfo userInfo = GlobalVariable.getInstance().getUserInfo();
					item.name = userInfo.getNickName();
					item.type = ChatViewItem.ITEM_TYPE_MSG;
					item.comment = str;
					chatMsgView.onAddItem(item);
					editText.setText("");
					// catString returns null for an empty nickname; sendFaceElem still sends the
					// element with null data.
					byte[] bt = catString(userInfo.getNickName(), item.comment);
					sendFaceElem(MSG_INDEX_CHAT,bt);
				}
			}
		});
		// Registered once per instance; end() removes it.
		TIMManager.getInstance().addMessageListener(this);
		userListView = (UserListView)view.findViewById(R.id.userListView);

		TextView textName = (TextView)view.findViewById(R.id.textName);
		textName.setText(room.getAccount().getNickName());
		TextView textLocation = (TextView) view.findViewById(R.id.textLocaltion);
		String address = room.getAddress();
		// A fallback label is shown when the room has no address.
		if(address == null || "".equals(address)) {
			textLocation.setText("来自火星？");
		}else{
			textLocation.setText(address);
		}
		final TextView textCount = (TextView)view.findViewById(R.id.textCount);
		userListView.setCountListener(new UserListView.ICountListener() {
			@Override
			public void onCountUpdate(int count) {
				textCount.setText(count+"人");
			}
		});
		userListView.setItemTouchListener(new UserListView.ItemTouchListener() {
			@Override
			public void onItemTouch(UserInfo userInfo) {
				showUserView(userInfo);
			}
		});

		giftView = (GiftView)view.findViewById(R.id.giftView);

		msgListener = new TcpProvider.MessageRevListener(){
			@Override
			public void onExitRoom(boolean isOk, TcpMessage bean) {
				super.onExitRoom(isOk, bean);
			}

			@Override
			public void onEnterRoom(boolean isOk, TcpMessage bean) {
				super.onEnterRoom(isOk, bean);
			}

			@Override
			public void onRevGift(boolean isOk, TcpMessage bean) {
				String str = new String(bean.getMsg());
				TcpMessage.GiftRevBean gift = bean.parseMsg();
				Log.v("123","onReveGift" + room.getId()+" "+gift.roomID);

				// A gift for another room makes this client exit that room over TCP. For this room
				// the balance text is always updated, but only gift IDs known to GiftListMenu are
				// animated and added to the feed.
				if(gift.roomID != room.getId()){
					TcpProvider.getInstance().exitRoom(gift.roomID);
				}else{
					Log.v("123","onReveGift enter ");

					textMili.setText("米粒"+gift.mili);
					GiftBean giftBean = GiftListMenu.getGiftInfo(gift.giftID);
					if(giftBean != null){
						// The sender's profile is looked up by account ID in the current member
						// list.
						gift.userInfo = userListView.getUserInfo(gift.accountID);
						giftView.onRevGift( gift );

						ChatViewItem item = new ChatViewItem();
						item.type = ChatViewItem.ITEM_TYPE_GIFT;
						item.name = gift.nickName;
						item.comment = "送出了一个"+giftBean.name;
						chatMsgView.onAddItem(item);

					}
				}
			}
		};
		// Removed again in end().
		TcpProvider.getInstance().addRevListener(msgListener);
		// The balance is requested once, when the overlay is built.
		doBalanceRequest();
	}

	/**
	 * A null info hides the menu, and any other value shows it for that user; the owner is told
	 * the new state either way.
	 */
	public void showUserView(UserInfo info){
		boolean state = info != null;
		userMenuView.setUserInfo(info);
		userMenuView.setVisibility(state? View.VISIBLE: View.INVISIBLE);
		if(cb != null){
			cb.onUserMenuStateChange(state);
		}
	}

	/**
	 * Returns true only when the visibility actually changed. Showing the bar also raises the
	 * keyboard for editText.
	 */
	public Boolean setShowChatView(Boolean show){
		if(show == showChat ) return false;
		bottomView.setVisibility(show? View.VISIBLE: View.INVISIBLE);
		showChat = show;
		if(show){
			ViewUtil.setKeyboardState(editText, true);
		}
		return true;
	}

	/**
	 * Sets isFullScreen so background taps are ignored; unlike setNotFullScreen, it sends no
	 * callback.
	 */
	public void setFullScreen()  {
		isFullScreen=true;
		contentView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Fields are package-private; this class fills them and ChatMsgView.onAddItem reads and
	 * rewrites them. A type outside the three constants gets no type-specific formatting.
	 */
	public static class ChatViewItem{
		public static final int ITEM_TYPE_COMEIN = 1;
		public static final int ITEM_TYPE_MSG = 2;
		public static final int ITEM_TYPE_GIFT = 3;
		String name;
		String comment;
		int type;
	}

	public void setNotFullScreen(){
		contentView.setVisibility(View.VISIBLE);
		isFullScreen=false;
		if(cb!=null)
			cb.onFullScreenDisable();
	}
	int ibb;
	/**
	 * Stops the gift view and removes both listeners; it does not leave the group, which quitGroup
	 * does.
	 */
	public void end(){
		giftView.end();
		TcpProvider.getInstance().removeRevListener(msgListener);
		TIMManager.getInstance().removeMessageListener(this);
	}
	/**
	 * Splits at the first zero byte only. The bytes "ab",0,"cd" give {"ab","cd"}, a trailing zero
	 * gives {"ab",""}, no zero gives a single string, and null gives null. Callers require two
	 * parts, so data without a zero byte is ignored.
	 */
	private String[] splitByte(byte[] bt){
		if(bt != null){
			boolean find = false;
			try {
				for(int i=0;i < bt.length;++i){
					if(bt[i] == 0){
						byte[] b1 = new byte[i];
						System.arraycopy(bt, 0, b1, 0, i);
						String str1 = new String(b1,"UTF-8");
						find  = true;
						if(str1==null)str1 = "";
						byte[] b2 = new byte[bt.length-i-1];
						System.arraycopy(bt, i+1, b2, 0, bt.length-i-1);
						String str2 = new String(b2,"UTF-8");
						if(str2==null)str2 = "";
						return new String[]{str1,str2};
					}
				}
				if(!find){
					return new String[]{new String(bt,"UTF-8")};
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * Inverse of splitByte: first string, a zero byte, then the second. A null or empty first
	 * string gives null. A null or empty second string leaves only the trailing zero, so splitting
	 * yields {name, ""}. "ab" and "cd" give 5 bytes.
	 */
	private byte[] catString(String s1,String s2){
		byte[] bs = null;
		if (s1 == null) {
			bs = null;
		}else {
			try {
				byte[] bn = s1.getBytes("UTF-8");
				if(bn.length == 0){
					bs = null;
				}else{
					byte[] bc = new byte[0];
					if(s2 != null && !s2.equals("")){
						bc = s2.getBytes("UTF-8");
					}

					bs = new byte[bn.length + bc.length + 1];
					System.arraycopy(bn, 0, bs, 0, bn.length);
					bs[bn.length] = 0;
					System.arraycopy(bc, 0, bs, bn.length+1, bc.length);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				bs = null;
			}
		}
		return bs;
	}
	@Override
	public boolean onNewMessages(List<TIMMessage> timMessages) {
		Log.v("123","onNewMessages");
		for(TIMMessage msg :timMessages)
		{
			TIMConversation con = msg.getConversation();
			if(con == null ) continue;

			Log.v("123","onNewMessages enter "+group+" peer"+msg.getConversation().getPeer());
			if(group == null || !msg.getConversation().getPeer().equals(group))continue;
			Log.v("123","onNewMessages right "+group);

			long count = msg.getElementCount();
			for(int i=0;i<count;++i) {
				TIMElem elem = msg.getElement(i);
				if (TIMFaceElem.class.isInstance(elem)) {
					TIMFaceElem faceElem = (TIMFaceElem) elem;
					switch (faceElem.getIndex()) {
						case MSG_INDEX_COMEIN: {
							String[] arrayStrComin = splitByte(faceElem.getData());
							if(arrayStrComin != null && arrayStrComin.length>1) {
								ChatViewItem item = new ChatViewItem();
								item.type = ChatViewItem.ITEM_TYPE_COMEIN;
								item.name = arrayStrComin[0];
								chatMsgView.onAddItem(item);
								// The sender ID is parsed as the account ID; the second string is
								// used as the avatar.
								viewCount++;
								UserInfo userInfo = new UserInfo();
								int id = Integer.parseInt(msg.getSender());
								userInfo.setAccountID(id);
								userInfo.setNickName(arrayStrComin[0]);
								userInfo.setAvatar(arrayStrComin[1]);
								userListView.addUser(userInfo);
							}
						}
						break;
						case MSG_INDEX_ZAN:
							showHeart();
							break;
						case MSG_INDEX_CHAT: {
							String[] arrayStr = splitByte(faceElem.getData());
							if(arrayStr != null && arrayStr.length>1){
								ChatViewItem item = new ChatViewItem();
								item.name = arrayStr[0];
								item.comment = arrayStr[1];
								item.type = ChatViewItem.ITEM_TYPE_MSG;
								chatMsgView.onAddItem(item);
							}
						}
						break;
					}
				} else if (TIMGroupTipsElem.class.isInstance(elem)) {
					Log.v("123", "TIMGroupTipsElem ");
					TIMGroupTipsElem tipsElem = (TIMGroupTipsElem) elem;
					if (tipsElem.getTipsType() == TIMGroupTipsType.Quit) {
						Log.v("123", "TIMGroupTipsElem quite ");
						userListView.removeUser(tipsElem.getOpUser());
					}
				}
			}
		}
		return true;
	}

	/**
	 * A null group is ignored. group is set before the join request, and both callbacks call
	 * sendComeIn, so the come-in is announced even when the join reports an error.
	 */
	public void joinToGroup(String group){
		if(group == null)return;
		this.group = group;
		TIMGroupManager.getInstance().applyJoinGroup(group, group, new TIMCallBack() {
			@Override
			public void onError(int i, String s) {
				Log.v("123", "error -->" + s);
				sendComeIn();
			}

			@Override
			public void onSuccess() {
				sendComeIn();
			}
		});
	}

	/**
	 * Quit results are ignored. The TCP room is exited even when no group was joined.
	 */
	public void quitGroup(){
		Log.v("124","quit group");
		if(group != null) {
			TIMGroupManager.getInstance().quitGroup(group, new TIMCallBack() {
				@Override
				public void onError(int i, String s) {
				}

				@Override
				public void onSuccess() {
				}
			});
		}
		if(room!=null){
			Log.v("123","exitRoom");
			TcpProvider.getInstance().exitRoom(room.getId());
		}
	}

	public void sendZan(){
		sendFaceElem(MSG_INDEX_ZAN,null);
	}

	public void sendZBLeave(){
		sendFaceElem(MSG_INDEX_ZBLIVE,null);
	}

	public void sendZBEnter(){
		sendFaceElem(MSG_INDEX_ZBENTER,null);
	}

	/**
	 * new Handler() uses the looper of the thread that calls sendComeIn, so that thread must have
	 * one. After 100 ms the nickname and avatar are sent as a COMEIN element, and nothing is sent
	 * when there is no logged-in user.
	 */
	private void sendComeIn(){
		//调用imAPI 发送自定义消息
		initMember(group);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				UserInfo userInfo = GlobalVariable.getInstance().getUserInfo();
				if(userInfo != null){
					byte[] bt = catString(userInfo.getNickName(), userInfo.getAvatar());
					sendFaceElem(MSG_INDEX_COMEIN, bt);
				}
			}
		},100);
	}

	/**
	 * Wraps one face element in its own group message. Send errors are only logged, and nothing is
	 * sent while group is null.
	 */
	public void sendFaceElem(int index,byte[] data){
		if(group != null) {
			TIMMessage msg = new TIMMessage();
			TIMFaceElem elem = new TIMFaceElem();
			elem.setIndex(index);
			elem.setData(data);
			msg.addElement(elem);
			TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, group);
			conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
				@Override
				public void onError(int i, String s) {
					Log.v("123", "sendMessage error -->" + s);
				}

				@Override
				public void onSuccess(TIMMessage timMessage) {
					Log.v("123", "sendMessage success:");

				}
			});
		}
	}

	/**
	 * The like is sent to the group and the heart is also shown locally.
	 */
	public void zanTouch(){
		sendZan();
		showHeart();
	}

	/**
	 * Counts the heart and animates it inside contentView using mImgTemp.
	 */
	void showHeart(){
		zanCount++;
		if(heartStartPoint == null){
			heartStartPoint = new Point( GlobalDevice.getInstance().getScreenWidth()*9/10,GlobalDevice.getInstance().getScreenHeight() *9/10);
		}
		HeartView.showHeart(context,contentView,mImgTemp);
	}

	/**
	 * Overwrites group as well, so a later sendFaceElem goes to this group.
	 */
	public  void initMember(String group){
		this.group = group;
		userListView.initMember(group);
	}
	/**
	 * Posts the room ID for the balance. On result code 200 it stores the balance globally and,
	 * when a user is present, shows the room's mili value. JSON errors are printed, and a failed
	 * request changes nothing.
	 */
	private void doBalanceRequest() {
		RequestParams params = UKConstant.geturlParamsList(context);
		params.put("roomID",""+room.getId());
		DataLoaderHelper.postJsonInfo(context, UKConstant.SEND_BALANCE_URL, params, new DataLoaderHelper.OnDataLoadListener() {
			@Override
			public void onSuccess(int statusCode, Object data) {
				if (data != null) {
					try {
						JSONObject result = new JSONObject(data.toString());
						LiveBalance liveBalance = LiveBalance.parseToJson(result);
						if (liveBalance != null)
							if (liveBalance.resultCodeMsg.getCode() == 200) {
								GlobalVariable.getInstance().liveBalance = liveBalance;
								if (liveBalance.user != null)
									textMili.setText("米粒"+liveBalance.room.mili);
							}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onFailure(Throwable error, Object data) {
			}
		});
	}

}
