package com.branoro.luckymoney.model;

import java.util.List;

/**
 * A page of the packets a user received (or sent): the rows and whether another page follows.
 */
public class LMGetRedEnvelopeByReceivedIdInfo extends LMBase {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<LMData> list;
        private boolean hasNextPage;

        public List<LMData> getList() {
            return list;
        }

        public boolean isHasNextPage() {
            return hasNextPage;
        }
    }
}
