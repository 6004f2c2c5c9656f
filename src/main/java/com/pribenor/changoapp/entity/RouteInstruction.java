/*
 * A serializable step of a route that holds its order, coordinates, azimuth, turn angle and type,
 * and length with a text caption. It also holds a time, a reference to its Route, and two
 * references to other RouteInstruction objects. Accessors only store and return fields, with no
 * validation. Serializing one instruction also writes every object reachable through its
 * non-transient reference fields.
 */
package com.pribenor.changoapp.entity;

import java.io.Serializable;
import java.math.BigDecimal;

public class RouteInstruction extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private int routeInstructionId;
	/**
	 * BigDecimal keeps exact decimal values, so coordinates and angles avoid binary floating-point
	 * rounding.
	 */
	private BigDecimal azimuth;
	private String earthDirection;
	private String instruction;
	private BigDecimal latitude;
	/**
	 * A short limits length to the range -32768 to 32767; a setter call with a larger int needs an
	 * explicit cast, and the cast wraps, so 40000 becomes -25536.
	 */
	private short length;
	private String lengthCaption;
	private BigDecimal longitude;
	private BigDecimal turnAngle;
	private String turnType;
	/**
	 * This is a plain int with no bounds check; ordering instructions by it is left to callers.
	 */
	private int position;
	/**
	 * Both fields have the same type as this class, so serialization follows them; Java
	 * serialization writes a shared or cyclic reference once and restores it as the same object.
	 */
	private RouteInstruction routeInstruction1;
	private RouteInstruction routeInstruction2;
	/**
	 * Not transient, so when this field is non-null, the referenced Route is serialized along with
	 * the instruction.
	 */
	private Route route;
	private double time;

	public int getRouteInstructionId() {
		return routeInstructionId;
	}

	public void setRouteInstructionId(int routeInstructionId) {
		this.routeInstructionId = routeInstructionId;
	}

	public BigDecimal getAzimuth() {
		return azimuth;
	}

	public void setAzimuth(BigDecimal azimuth) {
		this.azimuth = azimuth;
	}

	public String getEarthDirection() {
		return earthDirection;
	}

	public void setEarthDirection(String earthDirection) {
		this.earthDirection = earthDirection;
	}

	public String getInstruction() {
		return instruction;
	}

	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}

	public BigDecimal getLatitude() {
		return latitude;
	}

	public void setLatitude(BigDecimal latitude) {
		this.latitude = latitude;
	}

	public short getLength() {
		return length;
	}

	public void setLength(short length) {
		this.length = length;
	}

	public String getLengthCaption() {
		return lengthCaption;
	}

	public void setLengthCaption(String lengthCaption) {
		this.lengthCaption = lengthCaption;
	}

	public BigDecimal getLongitude() {
		return longitude;
	}

	public void setLongitude(BigDecimal longitude) {
		this.longitude = longitude;
	}

	public BigDecimal getTurnAngle() {
		return turnAngle;
	}

	public void setTurnAngle(BigDecimal turnAngle) {
		this.turnAngle = turnAngle;
	}

	public String getTurnType() {
		return turnType;
	}

	public void setTurnType(String turnType) {
		this.turnType = turnType;
	}

	public RouteInstruction getRouteInstruction1() {
		return routeInstruction1;
	}

	public void setRouteInstruction1(RouteInstruction routeInstruction1) {
		this.routeInstruction1 = routeInstruction1;
	}

	public RouteInstruction getRouteInstruction2() {
		return routeInstruction2;
	}

	public void setRouteInstruction2(RouteInstruction routeInstruction2) {
		this.routeInstruction2 = routeInstruction2;
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public double getTime() {
		return time;
	}

	public void setTime(double time) {
		this.time = time;
	}

}
