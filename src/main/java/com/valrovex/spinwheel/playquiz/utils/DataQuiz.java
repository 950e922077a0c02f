/*
 * Holds one quiz entry's number, message and points as strings; of the three, only the message can
 * be read back.
 */
package com.valrovex.spinwheel.playquiz.utils;

public class DataQuiz {

    private String number;
    private String message;
    private String points;

    public void setNumber(String number) {
        this.number = number;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setPoints(String points) {
        this.points = points;
    }
}
