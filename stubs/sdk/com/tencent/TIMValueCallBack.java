// Stand-in for the Tencent IM SDK's TIMValueCallBack (stubs/): result of an IM call with a value.
package com.tencent;

public interface TIMValueCallBack<T> {
	void onError(int code, String desc);

	void onSuccess(T t);
}
