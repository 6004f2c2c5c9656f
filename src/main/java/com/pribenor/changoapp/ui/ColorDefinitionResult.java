/*
 * Holds one color as red, green and blue integers plus a double alpha.
 */
package com.pribenor.changoapp.ui;

public class ColorDefinitionResult {
    public double Alpha;
    public int Blue;
    public int Green;
    public int Red;
}
