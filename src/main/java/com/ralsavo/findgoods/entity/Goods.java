/*
 * Holds one goods record as plain serializable data reached only through getters and setters, with
 * no checks or derived values. Several attributes appear twice, as an int id and as a String name
 * (goods type, car length, car model). The two copies are set independently, so nothing here keeps
 * them matching. Times, weight and freight are kept as raw strings and the location as two
 * doubles.
 */
package com.ralsavo.findgoods.entity;

import java.io.Serializable;

public class Goods implements Serializable {

	/**
	 * Java serialization checks this number on reading and rejects a stored instance whose number
	 * differs.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Int ids start at 0 when never set, so this class alone cannot tell 0 apart from an
	 * unassigned id.
	 */
	private int Id;
	/**
	 * Time values are stored as unparsed strings; this class never parses or compares them, so
	 * their format and ordering are up to whoever sets them.
	 */
	private String ReleaseTime;
	private String ArriveTime;
	private String Name;
	private String EndAddress;
	private String StartAddress;
	private String State;
	/**
	 * Weight, like Freight below, is text, so any arithmetic on it needs parsing by the caller
	 * first.
	 */
	private String Weight;
	//用户Id
	private int UserId;
	//车长ID
	private int CarLongId;
	//车型ID
	private int CarModelId;
	private String Remarks;
	private String Description;
	//货物类型Id
	private int GoodsTypeId;
	private String GoodsPicture;
	private String Freight;
	private String ActualArriveTime;
	private String ContactPhone;
	
	//货物类型
	private String GoodsType;
	//车长
	private String CarLong;
	//车型
	private String CarModel;
	//车名
	private String carName;
	/**
	 * carId and levels are plain ints defaulting to 0; nothing here ties carId to the carName
	 * field.
	 */
	private int carId;
	private int levels;
	private String goodsname;
	private String telephone;
	private String PlaceOrderTime;
	/**
	 * Latitude and Longitude default to 0.0, which is itself a valid coordinate, so an unset
	 * position looks like a real point at latitude 0, longitude 0.
	 */
	private double Latitude;
	private double Longitude;
	private String ShipmentsTime;
	
	
	
	public String getShipmentsTime() {
		return ShipmentsTime;
	}
	public void setShipmentsTime(String shipmentsTime) {
		ShipmentsTime = shipmentsTime;
	}
	public double getLatitude() {
		return Latitude;
	}
	public void setLatitude(double latitude) {
		Latitude = latitude;
	}
	public double getLongitude() {
		return Longitude;
	}
	public void setLongitude(double longitude) {
		Longitude = longitude;
	}
	public String getPlaceOrderTime() {
		return PlaceOrderTime;
	}
	public void setPlaceOrderTime(String placeOrderTime) {
		PlaceOrderTime = placeOrderTime;
	}
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public String getGoodsname() {
		return goodsname;
	}
	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}
	public int getLevels() {
		return levels;
	}
	public void setLevels(int levels) {
		this.levels = levels;
	}
	public int getCarId() {
		return carId;
	}
	public void setCarId(int carId) {
		this.carId = carId;
	}
	public String getCarName() {
		return carName;
	}
	public void setCarName(String carName) {
		this.carName = carName;
	}
	public int getId() {
		return Id;
	}
	public void setId(int id) {
		Id = id;
	}
	public String getReleaseTime() {
		return ReleaseTime;
	}
	public void setReleaseTime(String releaseTime) {
		ReleaseTime = releaseTime;
	}
	
	public String getArriveTime() {
		return ArriveTime;
	}
	public void setArriveTime(String arriveTime) {
		ArriveTime = arriveTime;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getEndAddress() {
		return EndAddress;
	}
	public void setEndAddress(String endAddress) {
		EndAddress = endAddress;
	}
	public String getStartAddress() {
		return StartAddress;
	}
	public void setStartAddress(String startAddress) {
		StartAddress = startAddress;
	}
	public String getState() {
		return State;
	}
	public void setState(String state) {
		State = state;
	}
	public String getWeight() {
		return Weight;
	}
	public void setWeight(String weight) {
		Weight = weight;
	}
	public int getUserId() {
		return UserId;
	}
	public void setUserId(int userId) {
		UserId = userId;
	}
	public int getCarModelId() {
		return CarModelId;
	}
	public void setCarModelId(int carModelId) {
		CarModelId = carModelId;
	}
	public int getCarLongId() {
		return CarLongId;
	}
	public void setCarLongId(int carLongId) {
		CarLongId = carLongId;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public String getRemarks() {
		return Remarks;
	}
	public void setRemarks(String remarks) {
		Remarks = remarks;
	}
	public int getGoodsTypeId() {
		return GoodsTypeId;
	}
	public void setGoodsTypeId(int goodsTypeId) {
		GoodsTypeId = goodsTypeId;
	}
	public String getGoodsPicture() {
		return GoodsPicture;
	}
	public void setGoodsPicture(String goodsPicture) {
		GoodsPicture = goodsPicture;
	}
	public String getFreight() {
		return Freight;
	}
	public void setFreight(String freight) {
		Freight = freight;
	}
	public String getActualArriveTime() {
		return ActualArriveTime;
	}
	public void setActualArriveTime(String actualArriveTime) {
		ActualArriveTime = actualArriveTime;
	}
	public String getContactPhone() {
		return ContactPhone;
	}
	public void setContactPhone(String contactPhone) {
		ContactPhone = contactPhone;
	}
	public String getGoodsType() {
		return GoodsType;
	}
	public void setGoodsType(String goodsType) {
		GoodsType = goodsType;
	}
	public String getCarLong() {
		return CarLong;
	}
	public void setCarLong(String carLong) {
		CarLong = carLong;
	}
	public String getCarModel() {
		return CarModel;
	}
	public void setCarModel(String carModel) {
		CarModel = carModel;
	}
	
}
