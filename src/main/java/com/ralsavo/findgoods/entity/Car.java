/*
 * Holds one vehicle record as plain serializable data: text details in String fields, several
 * boolean flags, an int and a list of strings. Each field has its own getter and setter, with "is"
 * getters for the booleans. No method validates or transforms anything, so every setter stores
 * exactly what it is given, null included, and the object has no call order of its own.
 */
package com.ralsavo.findgoods.entity;

import java.io.Serializable;
import java.util.List;

public class Car implements Serializable{

	/**
	 * Java serialization compares this number when reading a stored instance and rejects a
	 * mismatch, so keeping it at 1L lets data written before a field change still be read.
	 */
	private static final long serialVersionUID = 1L;
	private String carName;
	private String Head;
	private String PlateNumber;
	private String Province;
	private String plateAccording;
	/**
	 * The boolean flags from here on start as false until a setter runs, so an unset flag reads
	 * the same as one explicitly set to false.
	 */
	private boolean success;
	private boolean state;
	private String telephone;
	private String carModel;
	private String carLong;
	private String load;
	private String DrivingCard;
	/**
	 * Serializing a Car also serializes this list, so the list object stored here must itself be
	 * serializable or writing the Car fails.
	 */
	private List<String> Appearance;
	private boolean AppearanceState;
	private boolean DrivingState;
	private String IDPhoto;
	private String DrivePhoto;
	private String withcarPhone;
	/**
	 * Starts at 0 when never set.
	 */
	private int levles;
	private boolean ExamineState;
	private String comment;
	private boolean Vehiclestate;
	
	
	public String getIDPhoto() {
		return IDPhoto;
	}
	public void setIDPhoto(String iDPhoto) {
		IDPhoto = iDPhoto;
	}
	public String getDrivePhoto() {
		return DrivePhoto;
	}
	public void setDrivePhoto(String drivePhoto) {
		DrivePhoto = drivePhoto;
	}
	public String getWithcarPhone() {
		return withcarPhone;
	}
	public void setWithcarPhone(String withcarPhone) {
		this.withcarPhone = withcarPhone;
	}
	public  boolean isAppearanceState() {
		return AppearanceState;
	}
	public  void setAppearanceState(boolean appearanceState) {
		AppearanceState = appearanceState;
	}
	public  boolean isDrivingState() {
		return DrivingState;
	}
	public  void setDrivingState(boolean drivingState) {
		DrivingState = drivingState;
	}
	public String getProvince() {
		return Province;
	}
	public void setProvince(String province) {
		Province = province;
	}
	public String getPlateAccording() {
		return plateAccording;
	}
	public void setPlateAccording(String plateAccording) {
		this.plateAccording = plateAccording;
	}
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public boolean isState() {
		return state;
	}
	public void setState(boolean state) {
		this.state = state;
	}
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}	
	
	public String getCarModel() {
		return carModel;
	}
	public void setCarModel(String carModel) {
		this.carModel = carModel;
	}
	public String getCarLong() {
		return carLong;
	}
	public void setCarLong(String carLong) {
		this.carLong = carLong;
	}
	public String getLoad() {
		return load;
	}
	public void setLoad(String load) {
		this.load = load;
	}
	public String getDrivingCard() {
		return DrivingCard;
	}
	public void setDrivingCard(String drivingCard) {
		DrivingCard = drivingCard;
	}
	/**
	 * Hands back the stored list itself rather than a copy, so changes a caller makes to it show
	 * up in this Car.
	 */
	public List<String> getAppearance() {
		return Appearance;
	}
	public void setAppearance(List<String> appearance) {
		Appearance = appearance;
	}
	public String getCarName() {
		return carName;
	}
	public void setCarName(String carName) {
		this.carName = carName;
	}
	public String getHead() {
		return Head;
	}
	public void setHead(String head) {
		Head = head;
	}
	public String getPlateNumber() {
		return PlateNumber;
	}
	public void setPlateNumber(String plateNumber) {
		PlateNumber = plateNumber;
	}
	public int getLevles() {
		return levles;
	}
	public void setLevles(int levles) {
		this.levles = levles;
	}
	public boolean isExamineState() {
		return ExamineState;
	}
	public void setExamineState(boolean examineState) {
		ExamineState = examineState;
	}
	public boolean isVehiclestate() {
		return Vehiclestate;
	}
	public void setVehiclestate(boolean vehiclestate) {
		Vehiclestate = vehiclestate;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	
}
