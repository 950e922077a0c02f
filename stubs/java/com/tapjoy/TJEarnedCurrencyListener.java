package com.tapjoy;

/** Stand-in for Tapjoy's TJEarnedCurrencyListener (an ad service; see Tapjoy). */
public interface TJEarnedCurrencyListener {
    void onEarnedCurrency(String currencyName, int amount);
}
