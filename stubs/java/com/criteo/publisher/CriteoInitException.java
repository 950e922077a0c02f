package com.criteo.publisher;

/** Stand-in for the Criteo Publisher SDK's init failure (an ad service; see Criteo). */
public class CriteoInitException extends Exception {

    public CriteoInitException(String message) {
        super(message);
    }
}
