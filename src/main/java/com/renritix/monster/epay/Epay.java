package com.renritix.monster.epay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.renritix.monster.bean.GoodsInfo;
import com.renritix.monster.epay.service.PayService;

/**
 * Client of the payment provider. android_pay sends the order to the provider and hands its
 * result status to the callback later, on the main thread, so a callback set just after the call
 * still receives it.
 */
public class Epay {
	public static final int SDK_PAY_FLAG = 1;

	private final Activity activity;
	private OnPayResultCallBack callBack;

	public interface OnPayResultCallBack {
		void onPayResultCallBack(int msg, String resultStatus);
	}

	public Epay(Activity activity) {
		this.activity = activity;
	}

	public void setOnPayResultCallBack(OnPayResultCallBack callBack) {
		this.callBack = callBack;
	}

	public void android_pay(GoodsInfo info, int type) {
		final String orderInfo = "out_trade_no=" + info.orderID + "&subject=" + info.name + "&body=" + info.description
				+ "&total_fee=" + info.price + "&notify_url=" + info.notify_url;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String resultStatus = PayService.pay(activity, orderInfo);
				if (callBack != null) {
					callBack.onPayResultCallBack(SDK_PAY_FLAG, resultStatus);
				}
			}
		});
	}
}
