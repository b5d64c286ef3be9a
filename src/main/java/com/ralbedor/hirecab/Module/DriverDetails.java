/*
 * Plain data holder for a driver and the booking it is tied to, with getter and setter pairs and
 * no logic. It covers ids, state and heading angle, current and trip coordinates, contact fields,
 * an image string and trip timestamps kept as strings. Unlike SingleDriverDetails it has no
 * travel_type, distance, amount or vehicle_num fields.
 */
package com.ralbedor.hirecab.Module;

public class DriverDetails {
    /**
     * Ints read 0 until set, so a value of 0 cannot be told apart from one that was never filled.
     */
    int did, state, angle;
    /**
     * lat and lng are stored apart from the start and end pairs; all read 0.0 until set.
     */
    double start_lat, start_lng, lat, lng, end_lat, end_lng;
    /**
     * image is kept as plain text; nothing in this class loads or checks it.
     */
    String fname, lname, email, phone, pwd, start_add, end_add, image;
    int bid,cab_type,uid;
    /**
     * Timestamps stay as unparsed strings; no parsing happens in this class.
     */
    String picked_at,dropped_at,reached_at,created_dt, modified_dt;

    public int getAngle() {
        return angle;
    }

    /**
     * Any int is accepted; nothing wraps it into a 0 to 359 range.
     */
    public void setAngle(int angle) {
        this.angle = angle;
    }

    public int getBid() {
        return bid;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    public String getCreated_dt() {
        return created_dt;
    }

    public void setCreated_dt(String created_dt) {
        this.created_dt = created_dt;
    }

    public int getCab_type() {
        return cab_type;
    }

    public void setCab_type(int cab_type) {
        this.cab_type = cab_type;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEnd_add() {
        return end_add;
    }

    public void setEnd_add(String end_add) {
        this.end_add = end_add;
    }

    public double getEnd_lat() {
        return end_lat;
    }

    public void setEnd_lat(double end_lat) {
        this.end_lat = end_lat;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public double getEnd_lng() {
        return end_lng;
    }

    public void setEnd_lng(double end_lng) {
        this.end_lng = end_lng;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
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

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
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

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public double getStart_lng() {
        return start_lng;
    }

    public void setStart_lng(double start_lng) {
        this.start_lng = start_lng;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

}
