package com.valrovex.spinwheel.playquiz.utils;

/** A row of the referral history: the user who used the code, and the coins it earned. */
public class DataReferral extends DataCoins {
}
