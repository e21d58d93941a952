package com.renritix.monster.bean;

/**
 * An uploaded picture: the "data" of the upload reply, {"id":int,"path":String}.
 */
public class Cover {

	private int id;
	private String path;

	public int getId() {
		return id;
	}

	public String getPath() {
		return path;
	}
}
