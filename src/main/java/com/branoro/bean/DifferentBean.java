/*
 * Per-build feature flags queried across the app: most return fixed values, and showOrgWaterMark
 * reads the current user's access. showDocMark is routed through around advice: it builds a
 * JoinPoint from the static part prepared in ajc$preClinit and passes it, with the CustomAspect
 * instance, to showDocMark_aroundBody1$advice, whose value becomes the result. The static block
 * runs ajc$preClinit before it creates the singleton, so ajc$tjp_0 is set before any instance can
 * call showDocMark.
 */
package com.branoro.bean;

import android.content.Context;
import android.content.res.Resources;

import com.drarezo.aop.CustomAspect;
import com.branoro.commonui.CommonApplication;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * 版本差异
 * 根据版本定制不同功能
 */
public class DifferentBean {

    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    private static DifferentBean diffBean;
    private Context context;
    private Resources resources;
    private String packageName;

    static {
        ajc$preClinit();
        diffBean = new DifferentBean();
    }

    private static void ajc$preClinit() {
        Factory factory;
        ajc$tjp_0 = (factory = new Factory("DifferentBean.java", DifferentBean.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "showDocMark", "com.branoro.bean.DifferentBean", "", "", "", "boolean"), 83);
    }

    private DifferentBean() {
        // Runs during static initialization, so CommonApplication.getApp() must return the
        // application before DifferentBean is first referenced, or class loading fails.
        context = CommonApplication.getApp().getBaseContext();
        resources = context.getResources();
        packageName = context.getPackageName();
    }

    public static DifferentBean getInstance() {
        return diffBean;
    }

    /**
     * 是否显示反馈
     */
    @Pointcut
    public boolean showFeedback() {
        return true;
    }

    /**
     * 是否调整屏幕方向
     */
    @Pointcut
    public boolean adjustScreenOrientation() {
        return false;
    }

    /**
     * 是否显示大图
     */
    @Pointcut
    public boolean showBigImage() {
        return false;
    }

    /**
     * 是否支持音频重播
     */
    public boolean replayAudio() {
        return true;
    }


    /**
     * 显示组织水印
     */
    public boolean showOrgWaterMark() {
        // Delegates on every call rather than caching, so the result follows the current user's
        // access and can change between calls.
        return UserAppAccessBean.getInstance().hasOrgWaterMark();
    }


    /**
     * 显示文档水印，经切面织入后结果由切面决定（恒为 true）
     */
    public boolean showDocMark() {
        JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this);
        // The same point is passed both as a JoinPoint and cast to ProceedingJoinPoint, and
        // Conversions.booleanValue unboxes the Boolean that the advice returns.
        return Conversions.booleanValue(showDocMark_aroundBody1$advice(this, point, CustomAspect.aspectOf(),
                (ProceedingJoinPoint) point));
    }

    private static final boolean showDocMark_aroundBody0(DifferentBean ajc$this, JoinPoint point) {
        // Body that proceeding would run: it reads the document watermark right from
        // UserAppAccessBean.
        return UserAppAccessBean.getInstance().hasDocWaterMark();
    }

    private static final Boolean showDocMark_aroundBody1$advice(DifferentBean ajc$this, JoinPoint thisJoinPoint,
            CustomAspect ajc$aspectInstance, ProceedingJoinPoint joinPoint) {
        // Returns without calling joinPoint.proceed(), so on this path showDocMark_aroundBody0
        // does not run and user access has no effect.
        return true;
    }

    /**
     * 是否显示扫一扫
     */
    public boolean showScan() {
        return true;
    }

    /**
     * 支持群文件分享
     */
    @Pointcut
    public boolean supportGroupShareFile() {
        return false;
    }

    /**
     * 支持转发给多人
     */
    @Pointcut
    public boolean supportForwardMultiUser() {
        return false;
    }

    /**
     * 支持指纹
     */
    @Pointcut
    public boolean supportFingerprint() {
        return false;
    }

    /**
     * 切换状态栏亮色模式
     */
    @Pointcut
    public boolean changeStatusBarLightMode() {
        return false;
    }

    /**
     * 是否显示Coco任务
     */
    @Pointcut
    public boolean showCocoTask() {
        return false;
    }

    /**
     * 是否开启IDM token
     */
    @Pointcut
    public boolean openIdmToken() {
        return false;
    }
}
