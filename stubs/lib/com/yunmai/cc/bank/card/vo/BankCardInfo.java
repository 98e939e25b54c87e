/*
 * Stand-in for com.yunmai.cc.bank.card.vo.BankCardInfo of a vendor OCR SDK that no package registry serves (the
 * result extra "bankcardinfo" of its bank card camera screen). Written from its caller, ORCRecognitionPlugin.
 */
package com.yunmai.cc.bank.card.vo;

import java.io.Serializable;

public class BankCardInfo implements Serializable {
    private final String num;
    private final String bankName;
    private final String cardName;
    private final String cardType;
    private final String imgPath;

    public BankCardInfo(String num, String bankName, String cardName, String cardType, String imgPath) {
        this.num = num;
        this.bankName = bankName;
        this.cardName = cardName;
        this.cardType = cardType;
        this.imgPath = imgPath;
    }

    public String getNum() {
        return num;
    }

    public String getBankName() {
        return bankName;
    }

    public String getCardName() {
        return cardName;
    }

    public String getCardType() {
        return cardType;
    }

    public String getImgPath() {
        return imgPath;
    }
}
