package com.criteo.publisher.model;

/** Stand-in for the Criteo SDK's internal banner template (an ad service; see Criteo): a page that loads the display URL. */
public class d {

    /** The placeholder in the template that the display URL replaces. */
    public static String b() {
        return "%%displayUrl%%";
    }

    public static String c() {
        return "<html><body style=\"margin:0\"><script src=\"%%displayUrl%%\"></script></body></html>";
    }
}
