package com.tellaro.datalayer.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.joda.time.DateTime;

@DatabaseTable(tableName = "services")
public class Services {
	@DatabaseField(generatedId = true)
	private int id;
	
	@DatabaseField(canBeNull = false)
	private DateTime date;
	
	@DatabaseField(canBeNull = false)
	private String name;
	
	@DatabaseField(canBeNull = false)
	private int stackindex;
	
	@DatabaseField(canBeNull = false)
	private int runningtotal;
	
	// no-argument constructor for ORMLite
	public Services(){
	}
	
	public Services(DateTime date, String name, int stackindex, int runningtotal){
		this.date = date;
		this.name = name;
		this.stackindex = stackindex;
		this.runningtotal = runningtotal;
	}
	
	//getter method
	public int getId(){
		return id;
	}
	
	public DateTime getDate(){
		return date;
	}
	
	public String getName(){
		return name;
	}
	
	public int getStackindex(){
		return stackindex;
	}
	
	public int getRunningtotal(){
		return runningtotal;
	}
	
	//setter method
	
	public void setId(int id){
		this.id = id;
	}
	
	public void setDate(DateTime date){
		this.date = date;
	}
	
	public void setName(String name){
		this.name = name;
	}
	
	public void setStackindex(int stackindex){
		this.stackindex = stackindex;
	}
	
	public void setRunningtotal(int runningtotal){
		this.runningtotal = runningtotal;
	}
}
