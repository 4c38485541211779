/*
 * ORMLite entity for the apps table. Each row records a package name, an app name, a timestamp and
 * an int status, and the database generates the id on insert. All fields except id are declared
 * non-null when persisted.
 */
package com.tellaro.datalayer.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.joda.time.DateTime;

@DatabaseTable(tableName = "apps")
public class Apps {
	/**
	 * The status column is stored as an int, not as this enum, and nothing in this class converts
	 * between the two.
	 */
	public enum AppStatus{
		REMOVED,
		ADDED
	}
	/**
	 * generatedId makes ORMLite fill this in on create, so it is left unset for new rows.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	
	@DatabaseField(canBeNull = false)
	private DateTime date;
	
	@DatabaseField(canBeNull = false)
	private String packageName;
	
	@DatabaseField(canBeNull = false)
	private String appName;
	
	@DatabaseField(canBeNull = false)
	private int status;
	
	
	//getter method
	public int getId(){
		return id;
	}
	
	public DateTime getDate(){
		return date;
	}
	
	public String getPackageName(){
		return packageName;
	}
	
	public String getAppName(){
		return appName;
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
	
	public void setPackageName(String packageName){
		this.packageName = packageName;
	}
	
	public void setAppName(String appName){
		this.appName = appName;
	}
	
	public void setStatus(int status){
		this.status = status;
	}

}
