package com.drasano.marsproxy.bean;

/**
 * The geo-IP lookup's answer for the Locals page. Fields keep the wire names; a missing key stays
 * null.
 */
public class LocalBean {
    public LocalInfoFromMain localInfoFromMain;

    public static class LocalInfoFromMain {
        public String ip;
        public String country_code;
        public String city;
        public String region;
        public String latitude;
        public String longitude;
    }
}
