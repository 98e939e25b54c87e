/*
 * Stand-in for com.huawei.hms.support.api.push.HuaweiPush of Huawei Mobile Services push, which no
 * package registry serves. Written from its caller (push/bean/HuaweiBean). No token is ever
 * issued: the push service is not there.
 */
package com.huawei.hms.support.api.push;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

public final class HuaweiPush {
    /** Name of the push API for HuaweiApiClient.Builder.addApi. */
    public static final String PUSH_API = "HuaweiPush.API";

    private HuaweiPush() {
    }

    public static final class HuaweiPushApi {
        private HuaweiPushApi() {
        }

        /** Asks for a token; the answer carries none, so no HuaweiTokenEvent follows. */
        public static PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            return new PendingResult<>(new TokenResult());
        }
    }
}
