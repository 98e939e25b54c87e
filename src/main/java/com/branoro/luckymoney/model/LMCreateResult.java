package com.branoro.luckymoney.model;

/**
 * The answer to packing a red packet: the new packet's rid.
 */
public class LMCreateResult extends LMBase {
    private LMData data;

    public LMData getData() {
        return data;
    }
}
