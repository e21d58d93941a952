/*
 * Serializable holder for one banner's image, link, url and content strings, filled by
 * BannerBodyInfo.
 */
package com.renritix.monster.bean;

import java.io.Serializable;

public class BannerInfo implements Serializable{
//	"content": "2016-04-18 18:00 为你揭开窃贼身份~~",
//	"img": "",
//	"link": "",
//	"url": ""
	public String img;
	public String link;
	public String url;
	public String content;
}
