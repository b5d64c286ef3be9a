/*
 * Response holder pairing an ErrorObject with one SingleDriverDetails record; both stay null until
 * set, and nothing here checks them.
 */
package com.ralbedor.hirecab.Module;

public class GetBookingDetailsResponse 
{


	ErrorObject err;
	
	SingleDriverDetails drivers;
	

	public ErrorObject getErr()
	{
		return err;
	}


	public void setErr(ErrorObject err) 
	{
		this.err = err;
	}


	public SingleDriverDetails getDrivers() {
		return drivers;
	}


	public void setDrivers(SingleDriverDetails drivers) {
		this.drivers = drivers;
	}


}
