/*
 * Turns auth failure events and HTTP error codes into display text. getErrorMsg looks a code up in
 * the HTTP message properties and falls back to the given text, or to "Unknown error" when that
 * text is empty. getAuthErrMsg hands the event to around advice that builds the text itself:
 * kicked events map to a kick reason and others to a "[code] message" string.
 */
package com.branoro.bean;

import android.text.TextUtils;

import com.drarezo.aop.CustomAspect;
import com.drarezo.http.error.HttpMessage;
import com.drarezo.http.util.PropertiesUtil;
import com.branoro.ConnectApplication;
import com.branoro.im.sdk.events.AuthEvent;
import com.branoro.im.sdk.type.AuthType;
import com.branoro.utils.KickedReasonUtil;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ErrorTipBean {

    private static JoinPoint.StaticPart ajc$tjp_0 = null;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory;
        ajc$tjp_0 = (factory = new Factory("ErrorTipBean.java", ErrorTipBean.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("9", "getAuthErrMsg", "com.branoro.bean.ErrorTipBean",
                "com.branoro.im.sdk.events.AuthEvent", "authEvent", "", "java.lang.String"), 24);
    }

    public static String getAuthErrMsg(AuthEvent authEvent) {
        // Static method, so the this and target slots are null; authEvent is the only argument,
        // and the advice reads it back through getArgs()[0].
        JoinPoint point = Factory.makeJP(ajc$tjp_0, null, null, authEvent);
        return getAuthErrMsg_aroundBody1$advice(authEvent, point, CustomAspect.aspectOf(), (ProceedingJoinPoint) point);
    }

    private static final String getAuthErrMsg_aroundBody0(AuthEvent authEvent, JoinPoint point) {
        PropertiesUtil properties = HttpMessage.getInstance(ConnectApplication.getAppContext()).getHttpProperties();
        if (TextUtils.equals(authEvent.getFailedCode(), "12001")) {
            // For code 12001 the real code sits in parentheses in the message: "failed (40101)"
            // gives left 7 and right 13, so substring(8, 13) is "40101", and the event's code is
            // overwritten with it.
            int left = authEvent.getFailedMsg().indexOf("(");
            int right = authEvent.getFailedMsg().indexOf(")");
            if (left > -1 && right > -1) {
                String code = authEvent.getFailedMsg().substring(left + 1, right);
                authEvent.setFailedCode(code);
            }
        }
        // Uses the failed code as the property key and returns the original message when no entry
        // exists.
        return properties.getString(authEvent.getFailedCode(), authEvent.getFailedMsg());
    }

    public static String getErrorMsg(String failedCode, String failedErrorMsg) {
        PropertiesUtil properties = HttpMessage.getInstance(ConnectApplication.getAppContext()).getHttpProperties();
        // Null or empty message becomes "Unknown error" as the default for codes missing from the
        // properties.
        return properties.getString(failedCode, TextUtils.isEmpty(failedErrorMsg) ? "Unknown error" : failedErrorMsg);
    }

    private static final String getAuthErrMsg_aroundBody1$advice(AuthEvent authEvent, JoinPoint thisJoinPoint,
            CustomAspect ajc$aspectInstance, ProceedingJoinPoint joinPoint) {
        // 切点的唯一参数即为 AuthEvent
        AuthEvent argEvent = (AuthEvent) joinPoint.getArgs()[0];
        if (argEvent.getAuthType() == AuthType.KICKED) {
            return KickedReasonUtil.getReason(argEvent.getKickedReason());
        } else {
            StringBuilder msg = new StringBuilder();
            if (!TextUtils.isEmpty(argEvent.getFailedCode())) {
                // E.g. code "401" and message "Token expired" give "[401] Token expired"; when
                // both are empty the result is "".
                msg.append("[" + argEvent.getFailedCode() + "] ");
            }

            if (!TextUtils.isEmpty(argEvent.getFailedMsg())) {
                msg.append(argEvent.getFailedMsg());
            }
            return msg.toString();
        }
    }
}
