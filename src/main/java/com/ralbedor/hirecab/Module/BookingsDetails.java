/*
 * Plain data holder for one booking record, with a getter and setter per field and no validation
 * or conversion. Identifiers, state codes, distance and flags are ints, coordinates are doubles,
 * and addresses, timestamps and the amount are kept as strings. BookingsAdapter reads created_dt
 * for a row's date and time and start_add for its decoded address, and GetBookingResponse carries
 * a list of these records.
 */
package com.ralbedor.hirecab.Module;

public class BookingsDetails {
    /**
     * Int fields read 0 until they are set, so a missing value looks the same as a real 0.
     */
    int bid, uid, did, state, travel_type, angle, time_diff, distance, is_future;
    int otp;
    /**
     * Separate from the start and end pairs, lat and lng hold a single further position; all six
     * read 0.0 until set.
     */
    double start_lat, start_lng, end_lat, end_lng, lat, lng;
    /**
     * String fields stay null until set; amount is text here, unlike the double in
     * SingleDriverDetails, so numeric use needs parsing.
     */
    String payment_type, fname, lname, email, phone, pwd, start_add, end_add, picked_at, dropped_at, created_dt, modified_dt, amount;

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getTime_diff() {
        return time_diff;
    }

    public void setTime_diff(int time_diff) {
        this.time_diff = time_diff;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * Stores the text as given, with no check that it is a number.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public int getBid() {
        return bid;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    /**
     * BookingsAdapter passes this value unchanged to both Utility.ConvertDate and
     * Utility.ConvertTime.
     */
    public String getCreated_dt() {
        return created_dt;
    }

    public void setCreated_dt(String created_dt) {
        this.created_dt = created_dt;
    }

    public int getDid() {
        return did;
    }

    public void setDid(int did) {
        this.did = did;
    }

    public String getDropped_at() {
        return dropped_at;
    }

    public void setDropped_at(String dropped_at) {
        this.dropped_at = dropped_at;
    }

    public String getEnd_add() {
        return end_add;
    }

    public void setEnd_add(String end_add) {
        this.end_add = end_add;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public double getEnd_lat() {
        return end_lat;
    }

    public void setEnd_lat(double end_lat) {
        this.end_lat = end_lat;
    }

    public double getEnd_lng() {
        return end_lng;
    }

    public void setEnd_lng(double end_lng) {
        this.end_lng = end_lng;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    /**
     * Kept as an int rather than a boolean, so any integer is accepted and stored.
     */
    public int getIs_future() {
        return is_future;
    }

    public void setIs_future(int is_future) {
        this.is_future = is_future;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public String getModified_dt() {
        return modified_dt;
    }

    public void setModified_dt(String modified_dt) {
        this.modified_dt = modified_dt;
    }

    public int getOtp() {
        return otp;
    }

    public void setOtp(int otp) {
        this.otp = otp;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public void setPayment_type(String payment_type) {
        this.payment_type = payment_type;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPicked_at() {
        return picked_at;
    }

    public void setPicked_at(String picked_at) {
        this.picked_at = picked_at;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getReached_at() {
        return reached_at;
    }

    public void setReached_at(String reached_at) {
        this.reached_at = reached_at;
    }

    /**
     * BookingsAdapter URL-decodes this value before showing it, so the stored text can carry
     * percent-encoded characters.
     */
    public String getStart_add() {
        return start_add;
    }

    public void setStart_add(String start_add) {
        this.start_add = start_add;
    }

    public double getStart_lat() {
        return start_lat;
    }

    public void setStart_lat(double start_lat) {
        this.start_lat = start_lat;
    }

    public double getStart_lng() {
        return start_lng;
    }

    public void setStart_lng(double start_lng) {
        this.start_lng = start_lng;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getTravel_type() {
        return travel_type;
    }

    public void setTravel_type(int travel_type) {
        this.travel_type = travel_type;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * Declared after the accessors that use it; field order has no effect in Java, and like the
     * other strings it is null until set.
     */
    String reached_at;
}
