/*
 * Wraps a list of MobileRoutePoint as one Serializable object. The constructor keeps the given
 * list by reference rather than copying it.
 */
package com.pribenor.changoapp.mobileentity;

import java.io.Serializable;
import java.util.ArrayList;

public class DataWrapper implements Serializable {
	  private ArrayList<MobileRoutePoint> mobileRoutePoints;
	  public DataWrapper(ArrayList<MobileRoutePoint> data) {
	    this.mobileRoutePoints = data;
	  }
	  public ArrayList<MobileRoutePoint> getMobileRoutePoints()
	  {
		  return mobileRoutePoints;
	  }
}
