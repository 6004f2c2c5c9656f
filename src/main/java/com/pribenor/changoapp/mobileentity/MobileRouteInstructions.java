/*
 * Stores one instruction of a route as a row of the ORMLite table "routeInstructions", copied from
 * the shared RouteInstruction entity. Rows refer to their route by the plain int routeId rather
 * than an object link. The string setters store "" for null, but the constructor assigns fields
 * directly, so strings copied from a source with null values stay null.
 */
package com.pribenor.changoapp.mobileentity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pribenor.changoapp.entity.RouteInstruction;

import java.math.BigDecimal;

@DatabaseTable(tableName = "routeInstructions")
public class MobileRouteInstructions {
	
	
	
	/**
	 * An ordinary column, not marked as the table's id. The constructor copies its value from the
	 * source.
	 */
	@DatabaseField
	private int routeInstructionId;
	
	@DatabaseField
	private String instruction;
	
	@DatabaseField
	private String lengthCaption;
	
	@DatabaseField
	private String earthDirection;
	
	@DatabaseField
	private String turnType;
	
	@DatabaseField
	private int routeId;
	
	/**
	 * BigDecimal keeps the source's exact decimal value instead of rounding it through a double.
	 */
	@DatabaseField
	private BigDecimal turnAngle;
	
	@DatabaseField
	private BigDecimal azimuth;
	
	@DatabaseField
	private double length;
	
	@DatabaseField
	private double time;
	
	@DatabaseField
	private int position;
	
	/**
	 * No-arg constructor for ORMLite, which builds rows read from the table and then fills the
	 * fields.
	 */
	public MobileRouteInstructions() {}
	
	public MobileRouteInstructions(RouteInstruction routeInstruction) {
		this.azimuth = routeInstruction.getAzimuth();
		this.earthDirection = routeInstruction.getEarthDirection();
		this.instruction = routeInstruction.getInstruction();
		this.length = routeInstruction.getLength();
		this.lengthCaption = routeInstruction.getLengthCaption();
		this.position = routeInstruction.getPosition();
		// Flattens the route link to its id. The source must have a non-null route, or this line
		// throws NullPointerException.
		this.routeId = routeInstruction.getRoute().getRouteId();
		this.routeInstructionId = routeInstruction.getRouteInstructionId();
		this.time = routeInstruction.getTime();
		this.turnAngle = routeInstruction.getTurnAngle();
		this.turnType =  routeInstruction.getTurnType();
	}

	public String getInstruction() {
		return instruction;
	}

	public void setInstruction(String instruction) {
		// A null becomes "", so values set here never read back as null.
		if(instruction == null)
			this.instruction ="";
		else
			this.instruction = instruction;
	}

	public String getLengthCaption() {
		return lengthCaption;
	}

	public void setLengthCaption(String lengthCaption) {
		if(lengthCaption == null)
			this.lengthCaption ="";
		else
			this.lengthCaption = lengthCaption;
	}

	public String getEarthDirection() {
		return earthDirection;
	}

	public void setEarthDirection(String earthDirection) {
		if(earthDirection == null)
			this.earthDirection ="";
		else
			this.earthDirection = earthDirection;
	}

	public String getTurnType() {
		return turnType;
	}

	public void setTurnType(String turnType) {
		if(turnType == null)
			this.turnType ="";
		else
			this.turnType = turnType;
	}

	public int getRouteId() {
		return routeId;
	}

	public void setRouteId(int routeId) {
		this.routeId = routeId;
	}

	public BigDecimal getTurnAngle() {
		return turnAngle;
	}

	public void setTurnAngle(BigDecimal turnAngle) {
		this.turnAngle = turnAngle;
	}

	public BigDecimal getAzimuth() {
		return azimuth;
	}

	public void setAzimuth(BigDecimal azimuth) {
		this.azimuth = azimuth;
	}

	public double getLength() {
		return length;
	}

	public void setLength(double length) {
		this.length = length;
	}

	public double getTime() {
		return time;
	}

	public void setTime(double time) {
		this.time = time;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getRouteInstructionId() {
		return routeInstructionId;
	}

	public void setRouteInstructionId(int routeInstructionId) {
		this.routeInstructionId = routeInstructionId;
	}

}
