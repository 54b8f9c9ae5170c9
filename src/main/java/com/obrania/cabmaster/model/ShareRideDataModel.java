/*
 * Holds one shared ride as plain text fields, filled through the setters and read back through the
 * getters without checks or conversion. Every field is a String and reads as null until it is set.
 * Unlike the ride request model, the money field here is budget rather than approx_budget, and
 * there are no head counts.
 */
package com.obrania.cabmaster.model;

/**
 * One driver's shared ride, as user_get_driver_rides lists it.
 */
public class ShareRideDataModel {

    private String id;
    private String intrested;
    /**
     * ride_id is a separate value from id; nothing here ties them together.
     */
    private String ride_id;
    private String from_place;
    private String to_place;
    private String budget;
    private String description;
    /**
     * is_taxi and intrested are kept as text, so callers compare or parse the strings themselves.
     */
    private String is_taxi;
    private String ride_time;
    private String ride_date;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIntrested() {
        return intrested;
    }

    public void setIntrested(String intrested) {
        this.intrested = intrested;
    }

    public String getRide_id() {
        return ride_id;
    }

    public void setRide_id(String ride_id) {
        this.ride_id = ride_id;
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

    public String getBudget() {
        return budget;
    }

    public void setBudget(String budget) {
        this.budget = budget;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIs_taxi() {
        return is_taxi;
    }

    public void setIs_taxi(String is_taxi) {
        this.is_taxi = is_taxi;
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
}
