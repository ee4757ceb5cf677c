package com.sb.sdk.aeroprobe.storing;

import com.sb.sdk.aeroprobe.Type;

/**
 * Abstract class for type of data to store.
 */
abstract public class Storable {

    /**
     * Both fields are final and set only by the constructor, so they never change afterwards.
     */
    public final Type type;
    public final String apiEndPoint;


    /**
     * @param type     type of storable object
     * @param endPoint API endpoint to store Storable
     */
    protected Storable(Type type, String endPoint) {
        this.type = type;
        this.apiEndPoint = endPoint;
    }

    /**
     * @return Json string of derived class
     */
    abstract public String toJsonString();
}
