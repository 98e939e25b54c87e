package com.branoro.luckymoney.model;

import java.util.List;

/**
 * A red packet with the shares taken so far (who, how much, when).
 */
public class LMDetailInfo extends LMBase {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data extends LMData {
        private List<Share> shares;
        /** For a Direct packet: the people it is meant for. */
        private List<String> members;

        public List<Share> getShares() {
            return shares;
        }

        public List<String> getMembers() {
            return members;
        }
    }

    public static class Share {
        private String uid;
        private String name;
        private double amount;
        private String time;
        private boolean bestLuck;

        public String getUid() {
            return uid;
        }

        public String getName() {
            return name;
        }

        public double getAmount() {
            return amount;
        }

        public String getTime() {
            return time;
        }

        public boolean isBestLuck() {
            return bestLuck;
        }
    }
}
