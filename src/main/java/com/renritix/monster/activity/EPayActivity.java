/*
 * Shows the user's coin balance and a list of coin packages, and starts a payment when a package's
 * price button is tapped. onCreate reads the starting balance from the intent's "coin" extra,
 * binds the empty shared mListGoods to GoodsAdapter, then loadEpayinfo fills that list from the
 * server. Tapping a row's button makes GoodsAdapter request an order for that item. A reply with
 * code 200 and an order ID hands the item to Epay with a result callback. A "9000" status reloads
 * the balance and rewrites the header.
 */
package com.renritix.monster.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.renritix.monster.R;
import com.renritix.monster.avsdk.activity.MyBaseActivity;
import com.renritix.monster.bean.GoodsBodyInfo;
import com.renritix.monster.bean.GoodsInfo;
import com.renritix.monster.bean.UserCoinInfo;
import com.renritix.monster.data.loader.DataLoaderHelper;
import com.renritix.monster.data.loader.UKConstant;
import com.renritix.monster.epay.Epay;
import com.renritix.monster.util.ViewUtil;
import com.renritix.monster.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EPayActivity extends MyBaseActivity {


    private TextView mTvTotalCoin;
    private ListView mListView;
    /**
     * Balance given by the caller; it is used only for the first header text, and later reloads
     * write the TextView directly without changing this field.
     */
    private int coin;
    private GoodsAdapter mAdapter;
    /**
     * The adapter holds this same list instance, so loadEpayinfo changes it in place and then
     * notifies the adapter.
     */
    private List<GoodsInfo> mListGoods = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epay);
        coin = getIntent().getIntExtra("coin", 0);
        mTvTotalCoin = (TextView) findViewById(R.id.epay_coin_tv);
        mListView = (ListView) findViewById(R.id.epay_list);
        mAdapter = new GoodsAdapter(this, mListGoods);
        mListView.setAdapter(mAdapter);
        // The string resource is formatted with the balance and then parsed as HTML;
        // loadUserCoinFromSerVice reuses the same resource for the refreshed value.
        mTvTotalCoin.setText(Html.fromHtml(getString(R.string.epay_coin_tv, coin)));
        loadEpayinfo();
        initTileBart();
    }

    private void initTileBart() {
        TitleBar bar = new TitleBar(this);
        bar.mTitle.setText("我的饭团");
    }

    private void loadEpayinfo() {
        RequestParams params = UKConstant.geturlParamsList(this);
        // payType is sent as the string "1", added to the common parameters from geturlParamsList.
        params.put("payType", "1");
        DataLoaderHelper.postJsonInfo(EPayActivity.this, UKConstant.getEpayUrl(), params, new DataLoaderHelper.OnDataLoadListener() {
            @Override
            public void onSuccess(int statusCode, Object data) {
                if (data != null) {
                    Log.i("", "xxx-epay:" + data);
                    GoodsBodyInfo info = GoodsBodyInfo.parseToJson(data);
                    // Only code 200 replaces the list, clearing first so a repeated load does not
                    // append duplicates; any other code shows the server message and keeps the
                    // current rows.
                    if (info.resultMsg.getCode() == 200) {
                        mListGoods.clear();
                        mListGoods.addAll(info.listGodds);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(EPayActivity.this, info.resultMsg.getMsg(), Toast.LENGTH_SHORT).show();
                    }

                }
            }

            // A network failure leaves the list unchanged and shows nothing.
            @Override
            public void onFailure(Throwable error, Object data) {

            }
        });
    }

    /**
     * Adapter over the activity's mListGoods, with one pay button per row. As an inner class it
     * uses the activity's loading dialog and header TextView directly.
     */
    private class GoodsAdapter extends BaseAdapter {

        private List<GoodsInfo> list;
        private LayoutInflater mInflater;
        private Context context;

        public GoodsAdapter(Context context, List<GoodsInfo> list) {
            this.list = list;
            this.context = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderView holderView;
            // A row is inflated only when no recycled view is passed in; its holder is kept in the
            // tag so recycled rows skip findViewById.
            if (convertView == null) {
                holderView = new HolderView();
                convertView = mInflater.inflate(R.layout.epay_item, null);
                holderView.mBtnCoin = (Button) convertView.findViewById(R.id.epay_item_coin_btn);
                holderView.mTvName = (TextView) convertView.findViewById(R.id.epay_cash_tv);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }

            ViewUtil.setCorner(holderView.mBtnCoin, 0, 100, null, "#40000000");
            final GoodsInfo info = list.get(position);

            // A null entry keeps the recycled row's old texts. The click listener is still
            // replaced on every bind, so it always points at this position's item.
            if (info != null) {
                holderView.mTvName.setText(info.coin + "饭团");
                holderView.mBtnCoin.setText(info.price + "元");
            }
            holderView.mBtnCoin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadOrderInfo(info);
                }
            });
            return convertView;
        }

        /**
         * Requests an order for the tapped goods, sending goodsID as a string, under a loading
         * dialog that both callbacks close. Payment starts only when code is 200 and orderID is
         * non-empty. The order ID and notify_url are written into the same GoodsInfo object before
         * it goes to Epay.android_pay. A parse error is caught and printed, so a bad reply ends
         * without a message.
         */
        private void loadOrderInfo(final GoodsInfo info) {
            startLoadingDialog();
            RequestParams params = UKConstant.geturlParamsList(context);
            params.put("goodsID", "" +info.id);
            DataLoaderHelper.postJsonInfo(context, UKConstant.getEapyOrderUrl(), params, new DataLoaderHelper.OnDataLoadListener() {
                @Override
                public void onSuccess(int statusCode, Object data) {
                    stopLoadingDialog();
                    if (data != null) {
                        try {
                            JSONObject jobj = new JSONObject(data.toString());
                            int code = jobj.optInt("code");
                            JSONObject jdata = jobj.optJSONObject("data");
                            String orderID = jdata.optString("orderID");
                            String notify_url = jdata.optString("notify_url");
                            if (code == 200 && !TextUtils.isEmpty(orderID)) {
                                info.orderID = orderID;
                                info.notify_url = notify_url;
                                Epay epay = new Epay((Activity) context);
                                epay.android_pay(info, 0);
                                epay.setOnPayResultCallBack(new PayResultCallBack());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onFailure(Throwable error, Object data) {
                    stopLoadingDialog();
                }
            });

        }

        /**
         * Reads the balance from the server. On code 200 it writes android_coin into the header
         * through the HTML resource; any other code shows the server message.
         */
        public void loadUserCoinFromSerVice() {
            startLoadingDialog();
            RequestParams paramsList = UKConstant.geturlParamsList(context);
            DataLoaderHelper.postJsonInfo(context, UKConstant.getUserCoinUrl(), paramsList, new DataLoaderHelper.OnDataLoadListener() {
                @Override
                public void onSuccess(int statusCode, Object data) {
                    stopLoadingDialog();
                    if (data != null) {
                        UserCoinInfo info = UserCoinInfo.parseToJson(data);
                        if (info.msgResult.getCode() == 200) {
                            mTvTotalCoin.setText(Html.fromHtml(getString(R.string.epay_coin_tv, info.android_coin)));
                        } else {
                            Toast.makeText(context, info.msgResult.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error, Object data) {
                    stopLoadingDialog();
                }
            });
        }

        /**
         * Maps Epay's status string to a toast. "9000" also reloads the balance, "8000" only shows
         * a pending note, and any other value, null included, shows a failure. The int argument is
         * not read.
         */
        private class PayResultCallBack implements Epay.OnPayResultCallBack {

            @Override
            public void onPayResultCallBack(int msg, String resultStatus) {
                if (TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                    loadUserCoinFromSerVice();
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                }
            }
        }

        private class HolderView {
            TextView mTvName;
            Button mBtnCoin;
        }

    }


}
