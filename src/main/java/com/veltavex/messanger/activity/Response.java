/*
 * Server reply read by Gson: a status plus three string fields whose meaning each endpoint
 * decides.
 */
package com.veltavex.messanger.activity;

public class Response {
    Integer status;
    String dataOne;
    String dataTwo;
    String dataThree;

    public Integer getStatus() { return status; }
    public String getDataOne() { return dataOne; }
    public String getDataTwo() { return dataTwo; }
    public String getDataThree() { return dataThree; }
}
