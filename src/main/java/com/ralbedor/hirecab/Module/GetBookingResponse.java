/*
 * Response holder pairing an ErrorObject with a list of BookingsDetails, the kind of list
 * BookingsAdapter displays; the list is stored and returned as given, without a copy.
 */
package com.ralbedor.hirecab.Module;

import java.util.ArrayList;

public class GetBookingResponse {


    ErrorObject err;

    ArrayList<BookingsDetails> bookings;

    public ArrayList<BookingsDetails> getBookings() {
        return bookings;
    }

    public void setBookings(ArrayList<BookingsDetails> bookings) {
        this.bookings = bookings;
    }

    public ErrorObject getErr() {
        return err;
    }


    public void setErr(ErrorObject err) {
        this.err = err;
    }


}
