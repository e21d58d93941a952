// Stand-in for the Weibo SDK's WeiboMultiMessage (stubs/): the content of a Weibo share.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public ImageObject imageObject;
}
