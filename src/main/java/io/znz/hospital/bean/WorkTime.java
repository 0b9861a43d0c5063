/*
 * Holds one weekday row of the visiting schedule as three primitive flags. The setters take a
 * Boolean, so possibly-missing values from a parsed map can be passed in without a check.
 */
package io.znz.hospital.bean;

/**
 * One weekday row of the visiting schedule. A null flag (no saved value) counts as false.
 */
public class WorkTime {
    private String week;
    private boolean morning;
    private boolean afternoon;
    private boolean night;

    public WorkTime() {
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public boolean isMorning() {
        return morning;
    }

    public void setMorning(Boolean morning) {
        // Boolean.TRUE.equals turns both null and FALSE into false without unboxing, so a null
        // argument never throws.
        this.morning = Boolean.TRUE.equals(morning);
    }

    public boolean isAfternoon() {
        return afternoon;
    }

    public void setAfternoon(Boolean afternoon) {
        this.afternoon = Boolean.TRUE.equals(afternoon);
    }

    public boolean isNight() {
        return night;
    }

    public void setNight(Boolean night) {
        this.night = Boolean.TRUE.equals(night);
    }
}
