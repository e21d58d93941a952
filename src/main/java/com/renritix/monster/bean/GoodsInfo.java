package com.renritix.monster.bean;

/**
 * One purchasable item; coin and price are doubles, though sample values are whole.
 */
public class GoodsInfo {
	// "id": 1,
	// "name": "30 金币",
	// "description": "30 金币,价值6元",
	// "coin": 500,
	// "price": 6,
	// "appleProductID": "ts001"
	// "notify_url": "",
	// "orderID": "555a5f675c23d65989b829fa"
	public int id;
	public String name;
	public String description;
	public double coin;
	public double price;
	public String appleProductID;
	public String notify_url;
	public String orderID;
}
