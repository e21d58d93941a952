/*
 * Pairs a picture string with an optional decoded Bitmap; the setters store references without
 * copying.
 */
package com.renritix.monster.bean;

import android.graphics.Bitmap;

public class Pics {
	private String pic;

	private Bitmap bm;

	public Bitmap getBm() {
		return bm;
	}

	public void setBm(Bitmap bm) {
		this.bm = bm;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

}
