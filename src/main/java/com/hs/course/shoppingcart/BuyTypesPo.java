/*
 * Checkout option with its ID, name and amount; all values are strings as the server sent them.
 */
package com.hs.course.shoppingcart;

/**
 * 购物车的结算方式(个人订单/企业订单)及其金额
 */
public class BuyTypesPo {
	private String ID;// 即OrderType
	private String BuyTypeName;
	private String PayAmount;

	public String getID() {
		return ID;
	}

	public String getBuyTypeName() {
		return BuyTypeName;
	}

	public String getPayAmount() {
		return PayAmount;
	}
}
