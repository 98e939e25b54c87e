/*
 * Stand-in for com.yunmai.cc.idcard.vo.IdCardInfo of a vendor OCR SDK that no package registry serves (the result
 * extra "idcardinfo" of its ID card camera screen). Written from its caller, ORCRecognitionPlugin: the recognised
 * fields as GBK-encoded JSON ({"Name": {"value": ...}, ...}) and the path of the photo.
 */
package com.yunmai.cc.idcard.vo;

import java.io.Serializable;

public class IdCardInfo implements Serializable {
    private final byte[] charInfo;
    private final String imgPath;

    public IdCardInfo(byte[] charInfo, String imgPath) {
        this.charInfo = charInfo;
        this.imgPath = imgPath;
    }

    public byte[] getCharInfo() {
        return charInfo;
    }

    public String getImgPath() {
        return imgPath;
    }
}
