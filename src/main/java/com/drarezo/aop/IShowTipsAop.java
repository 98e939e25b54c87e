package com.drarezo.aop;

/**
 * A tab fragment that can show its first-use tips; CustomAspect advises showTips.
 */
public interface IShowTipsAop {
    void showTips(boolean rightNow);
}
