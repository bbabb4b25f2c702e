/*
 * Holds one points record: the order it came from, the points earned and the time as a string.
 */
package com.ralsavo.findgoods.entity;

/**
 * 一条积分记录
 */
public class Score {
	private int orderid;
	private int score;
	private String datetime;

	public int getOrderid() {
		return orderid;
	}
	public void setOrderid(int orderid) {
		this.orderid = orderid;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public String getDatetime() {
		return datetime;
	}
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
}
