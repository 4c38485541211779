/*
 * ORMLite entity for the measure table, with one row per sample. A row holds a timestamp, an app
 * count, airplane and charging flags, a battery figure, a cpu value and an int status. The
 * database assigns id on insert, every other column is declared non-null, and the class is a plain
 * holder with a getter and setter per field.
 */
package com.tellaro.datalayer.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.joda.time.DateTime;

@DatabaseTable(tableName = "measure")
public class Measure {
	@DatabaseField(generatedId = true)
	private int id;
	
	@DatabaseField(canBeNull = false)
	private DateTime date;
	
	/**
	 * The column name follows the field name, so this is stored as app_number.
	 */
	@DatabaseField(canBeNull = false)
	private int app_number;
	
	@DatabaseField(canBeNull = false)
	private boolean airplane;
	
	@DatabaseField(canBeNull = false)
	private int battery;
	
	/**
	 * This class sets no unit or range for cpu, so any double is stored as given.
	 */
	@DatabaseField(canBeNull = false)
	private double cpu;
	
	@DatabaseField(canBeNull = false)
	private boolean charging;
	
	/**
	 * A plain int with no enum mapping or range check here.
	 */
	@DatabaseField(canBeNull = false)
	private int status;
	
	//getter method
	public int getId(){
		return id;
	}
	
	public DateTime getDate(){
		return date;
	}
	
	public int getApp_number(){
		return app_number;
	}
	
	public boolean isAirplane(){
		return airplane;
	}
	
	public int getBattery(){
		return battery;
	}
	
	public double getCpu(){
		return cpu;
	}
	
	public boolean isCharging(){
		return charging;
	}
	
	public int getStatus(){
		return status;
	}
	
	//setter method
	
	public void setId(int id){
		this.id = id;
	}
	
	public void setDate(DateTime date){
		this.date = date;
	}
	
	public void setApp_number(int app_number){
		this.app_number = app_number;
	}
	
	public void setAirplane(boolean airplane){
		this.airplane = airplane;
	}
	
	public void setBattery(int battery){
		this.battery = battery;
	}
	
	public void setCpu(double cpu){
		this.cpu = cpu;
	}
	
	public void setCharging(boolean charging){
		this.charging = charging;
	}
	
	public void setStatus(int status){
		this.status = status;
	}
}
