// Stand-in for the Weibo SDK's WeiboException (stubs/): an error of the Weibo service.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
	public WeiboException(String message) {
		super(message);
	}
}
