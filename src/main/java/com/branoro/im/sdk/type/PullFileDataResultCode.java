/*
 * Integer codes to compare a pull reply's resultCode against: 0 is success, 1 and 2 are failures.
 */
package com.branoro.im.sdk.type;

/**
 * resultCode of an IMFilePullDataRsp.
 */
public class PullFileDataResultCode {
    public static final int SUCCESS = 0;
    public static final int ERR_FILE_NOT_FOUND = 1;
    public static final int ERR_FILE_IO = 2;
}
