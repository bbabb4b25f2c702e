/*
 * Pairs a points total with a list of Score records; both are filled through setters.
 */
package com.ralsavo.findgoods.entity;

import java.util.List;

/**
 * 积分总数和一页积分记录
 */
public class ScoreInfo {
	private int scoreTotal;
	private List<Score> scoresList;

	public int getScoreTotal() {
		return scoreTotal;
	}
	public void setScoreTotal(int scoreTotal) {
		this.scoreTotal = scoreTotal;
	}
	public List<Score> getScoresList() {
		return scoresList;
	}
	public void setScoresList(List<Score> scoresList) {
		this.scoresList = scoresList;
	}
}
