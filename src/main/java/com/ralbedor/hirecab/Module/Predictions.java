/*
 * Holds one description string, which AddressAdapter shows as the text of a row.
 */
package com.ralbedor.hirecab.Module;

public class Predictions 
{

	String description;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}
	
}
