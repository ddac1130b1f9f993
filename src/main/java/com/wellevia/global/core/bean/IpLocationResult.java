/*
 * Holds the account server's IP lookup, read only through getters: the country's abbreviation and
 * name, the province, the city and the IP that was looked up.
 */
package com.wellevia.global.core.bean;

/**
 * Where the account server places the user by their IP address.
 */
public class IpLocationResult {
    private String countryAbbr;
    private String country;
    private String province;
    private String city;
    private String ip;

    public String getCountryAbbr() {
        return countryAbbr;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getIp() {
        return ip;
    }
}
