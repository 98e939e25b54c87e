/*
 * A response envelope that Gson fills from every portal endpoint; to-do calls read msg.message,
 * and email calls read the return fields.
 */
package com.branoro.waitdo;

public class ReqResult {
    public int returnCode;
    public String returnMessage;
    public String returnInfo;
    public ResponseBoday msg;
    public String code;
    public String result;

    public class ResponseBoday{
        public String message;
        public int returnState;
    }

}
