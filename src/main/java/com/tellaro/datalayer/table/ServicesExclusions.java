/*
 * ORMLite entity for the services_exclusions table. Each row pairs a package name with a
 * timestamp, plus an id the database generates on insert.
 */
package com.tellaro.datalayer.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.joda.time.DateTime;

@DatabaseTable(tableName = "services_exclusions")
public class ServicesExclusions {
	@DatabaseField(generatedId = true)
	private int id;
	
	@DatabaseField(canBeNull = false)
	private DateTime date;
	
	/**
	 * The column is not declared unique, so the same package can appear in several rows.
	 */
	@DatabaseField(canBeNull = false)
	private String pkg_name;
	
	//getter method
	public int getId(){
		return id;
	}

	public DateTime getDate(){
		return date;
	}

	public String getPkg_name(){
		return pkg_name;
	}

	//setter method

	public void setId(int id){
		this.id = id;
	}

	public void setDate(DateTime date){
		this.date = date;
	}

	public void setPkg_name(String pkg_name){
		this.pkg_name = pkg_name;
	}
}
