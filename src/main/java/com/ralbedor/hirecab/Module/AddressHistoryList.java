/*
 * Wraps a single address string with a plain getter and setter.
 */
package com.ralbedor.hirecab.Module;

public class AddressHistoryList 
{

	
	String addressList;

	public String getAddressList() {
		return addressList;
	}

	public void setAddressList(String addressList) {
		this.addressList = addressList;
	}
	
}
