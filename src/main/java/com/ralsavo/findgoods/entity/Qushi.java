/*
 * Pairs a city name with a double count; the no-argument constructor leaves City null and count
 * 0.0, while the two-argument one sets both.
 */
package com.ralsavo.findgoods.entity;

public class Qushi {
	    private String City;
	    private double count;
		public String getCity() {
			return City;
		}
		public void setCity(String city) {
			City = city;
		}
		public double getCount() {
			return count;
		}
		public void setCount(double count) {
			this.count = count;
		}
	    
		public Qushi() {
			
		}
		public Qushi(String city, double count) {
			super();
			City = city;
			this.count = count;
		}
	    
}
