/*
 * Holds a list of AddressHistoryList entries behind a plain getter and setter; the list is null
 * until set and is stored as given.
 */
package com.ralbedor.hirecab.Module;

import java.util.ArrayList;

public class AddressHistory
{

	ArrayList<AddressHistoryList> addressHistoryLists;

	public ArrayList<AddressHistoryList> getAddressHistoryLists() {
		return addressHistoryLists;
	}

	public void setAddressHistoryLists(
			ArrayList<AddressHistoryList> addressHistoryLists) {
		this.addressHistoryLists = addressHistoryLists;
	}
	
	
	
}
