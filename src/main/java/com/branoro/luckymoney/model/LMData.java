package com.branoro.luckymoney.model;

/**
 * One red packet as the lists show it: who sent it, its kind, greeting and amount (the user's
 * share in the received list, the total in the sent list), when, and how much of it was taken.
 */
public class LMData {
    private int rid;
    private String sendId;
    private String sendName;
    private String type;
    private String greeting;
    private double amount;
    private double totalAmount;
    private int quantity;
    private int receivedQuantity;
    private String createTime;
    private boolean bestLuck;

    public int getRid() {
        return rid;
    }

    public String getSendId() {
        return sendId;
    }

    public String getSendName() {
        return sendName;
    }

    public String getType() {
        return type;
    }

    public String getGreeting() {
        return greeting;
    }

    public double getAmount() {
        return amount;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getReceivedQuantity() {
        return receivedQuantity;
    }

    public String getCreateTime() {
        return createTime;
    }

    public boolean isBestLuck() {
        return bestLuck;
    }
}
