package com.valrovex.spinwheel.playquiz.utils;

/** A row of the notification list. */
public class DataNotification extends DataRow {
}
