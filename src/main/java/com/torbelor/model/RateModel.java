/*
 * Holds a Score and a Times value with no status fields, unlike the response models.
 */
package com.torbelor.model;

/**
 * Score and Times are both text and must be parsed before any arithmetic.
 */
public class RateModel {
private String Score;
private String Times;
public String getScore() {
	return Score;
}
public void setScore(String score) {
	Score = score;
}
public String getTimes() {
	return Times;
}
public void setTimes(String times) {
	Times = times;
}
}
