package com.branoro.luckymoney.model;

/**
 * A user's red packets of one year: how many, how often the best luck, and the total amount.
 */
public class LMGetStatisticalByReceivedIdInfo extends LMBase {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private int quantity;
        private int bestLuckQuantity;
        private double totalAmount;

        public int getQuantity() {
            return quantity;
        }

        public int getBestLuckQuantity() {
            return bestLuckQuantity;
        }

        public double getTotalAmount() {
            return totalAmount;
        }
    }
}
