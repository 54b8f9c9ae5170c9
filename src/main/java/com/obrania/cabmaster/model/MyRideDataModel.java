/*
 * Holds one ride request as plain text fields: callers fill it through the setters and read it
 * back through the getters, with no checks, conversions or links between fields. Every field is a
 * String, even the head counts, the budget and the completion flag, so any arithmetic or
 * comparison is up to the caller. A field that was never set reads as null.
 */
package com.obrania.cabmaster.model;

/**
 * One of the user's own ride requests, as dashboard_data lists it.
 */
public class MyRideDataModel {

    private String id;
    /**
     * request_id is kept apart from id, and nothing in this class relates the two.
     */
    private String request_id;
    private String user_id;
    private String from_place;
    private String to_place;
    private String ride_time;
    private String ride_date;
    private String approx_budget;
    private String description;
    private String car_type;
    /**
     * Head counts stay as the text they were given, so adding total_male and total_female means
     * parsing both first; an empty or non-numeric value makes that parse throw.
     */
    private String total_male;
    private String total_female;
    /**
     * is_complete is text as well, so callers compare it as a string rather than test it as a
     * boolean.
     */
    private String is_complete;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRequest_id() {
        return request_id;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getFrom_place() {
        return from_place;
    }

    public void setFrom_place(String from_place) {
        this.from_place = from_place;
    }

    public String getTo_place() {
        return to_place;
    }

    public void setTo_place(String to_place) {
        this.to_place = to_place;
    }

    public String getRide_time() {
        return ride_time;
    }

    public void setRide_time(String ride_time) {
        this.ride_time = ride_time;
    }

    public String getRide_date() {
        return ride_date;
    }

    public void setRide_date(String ride_date) {
        this.ride_date = ride_date;
    }

    public String getApprox_budget() {
        return approx_budget;
    }

    public void setApprox_budget(String approx_budget) {
        this.approx_budget = approx_budget;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCar_type() {
        return car_type;
    }

    public void setCar_type(String car_type) {
        this.car_type = car_type;
    }

    public String getTotal_male() {
        return total_male;
    }

    public void setTotal_male(String total_male) {
        this.total_male = total_male;
    }

    public String getTotal_female() {
        return total_female;
    }

    public void setTotal_female(String total_female) {
        this.total_female = total_female;
    }

    public String getIs_complete() {
        return is_complete;
    }

    public void setIs_complete(String is_complete) {
        this.is_complete = is_complete;
    }
}
