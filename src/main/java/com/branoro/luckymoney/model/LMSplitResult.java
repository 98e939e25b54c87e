package com.branoro.luckymoney.model;

/**
 * The answer to opening (splitting) a grabbed packet: the amount the user got and the jid of the
 * packet's sender, to whom the chat tells who opened it.
 */
public class LMSplitResult extends LMBase {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String jid;
        private double amount;

        public String getJid() {
            return jid;
        }

        public double getAmount() {
            return amount;
        }
    }
}
