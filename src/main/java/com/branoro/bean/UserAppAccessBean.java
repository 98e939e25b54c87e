/*
 * Answers feature-permission and display questions from the access JSON that MapSDK.getAppAccess()
 * returns. Each query re-parses that JSON through getAccess into a PrivilegesInfo.AppAccessBean
 * and reads one string field. An exact "1" means yes, any other non-empty value means no, and a
 * missing bean or empty field gives that method's own default. A few methods return constants
 * without reading the config, and the last two read boolean resources instead. The class declares
 * no field but the singleton reference, so each answer reflects the stored JSON at the moment of
 * the call.
 */
package com.branoro.bean;

import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.branoro.commonui.CommonApplication;
import com.branoro.im.sdk.model.PrivilegesInfo;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.BaseBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserAppAccessBean extends BaseBean {
    /**
     * Package-private and set lazily by getInstance.
     */
    static UserAppAccessBean userAppAccessBean;

    private UserAppAccessBean() {
    }

    public static UserAppAccessBean getInstance() {
        if (userAppAccessBean == null) {
            userAppAccessBean = new UserAppAccessBean();
        }
        return userAppAccessBean;
    }

    /**
     * @return 是否拥有团队空间权限
     */
    public boolean hasTeamZoneAccess() {
        // Defaults to true when unset; "0" gives false, and so does "yes", since only an exact "1"
        // grants.
        PrivilegesInfo.AppAccessBean data = getAccess();
        if (data != null && !TextUtils.isEmpty(data.getTEAM_ZONE_ACCESS())) {
            return TextUtils.equals(data.getTEAM_ZONE_ACCESS(), "1");
        }
        return true;
    }

    /**
     * @return 是否拥有钱包权限
     */
    public boolean hasWalletAccess() {
        PrivilegesInfo.AppAccessBean data = getAccess();
        if (data != null && !TextUtils.isEmpty(data.getWALLET_ACCESS())) {
            return TextUtils.equals(data.getWALLET_ACCESS(), "1");
        }
        return true;
    }

    /**
     * @return 是否拥有组织架构圈子权限
     */
    public boolean hasEmployeeZoneAccess() {
        // Unlike most checks here, an unset value denies.
        PrivilegesInfo.AppAccessBean data = getAccess();
        if (data != null && !TextUtils.isEmpty(data.getEMPLOYEE_ZONE_ACCESS())) {
            return TextUtils.equals(data.getEMPLOYEE_ZONE_ACCESS(), "1");
        }
        return false;
    }

    /**
     * @return 是否拥有图片权限
     */
    public boolean hasImageAccess() {
        PrivilegesInfo.AppAccessBean data = getAccess();
        if (data != null && !TextUtils.isEmpty(data.getIMAGE_ACCESS())) {
            return TextUtils.equals(data.getIMAGE_ACCESS(), "1");
        }
        return true;
    }

    /**
     * Image-save permission; same rule as above, defaulting to true.
     */
    public boolean hasImageSaveAccess() {
        PrivilegesInfo.AppAccessBean data = getAccess();
        if (data != null && !TextUtils.isEmpty(data.getIMAGE_SAVE_ACCESS())) {
            return TextUtils.equals(data.getIMAGE_SAVE_ACCESS(), "1");
        }
        return true;
    }

    /**
     * @return 是否拥有文件权限
     */
    public boolean hasFileAccess() {
        PrivilegesInfo.AppAccessBean data = getAccess();
        if (data != null && !TextUtils.isEmpty(data.getFILE_ACCESS())) {
            return TextUtils.equals(data.getFILE_ACCESS(), "1");
        }
        return true;
    }

    /**
     * 文件大小限制，未配置时为0
     *
     * @return
     */
    public int getFileLimit() {
        // A missing or empty value gives 0; a non-numeric value makes Integer.parseInt throw
        // NumberFormatException to the caller.
        PrivilegesInfo.AppAccessBean data = getAccess();
        if (data != null && !TextUtils.isEmpty(data.getFILE_LIMIT())) {
            return Integer.parseInt(data.getFILE_LIMIT());
        }
        return 0;
    }

    /**
     * <p>Function:hasGroupWithDepartAccess</p>
     * <p>Description:全员群(组织架构群)创建权限 默认为true有权限</p>
     *
     * @return
     */
    public boolean hasGroupWithDepartAccess() {
        PrivilegesInfo.AppAccessBean data = getAccess();
        if (data != null && !TextUtils.isEmpty(data.getGROUP_WITH_DEPART_ACCESS())) {
            return TextUtils.equals(data.getGROUP_WITH_DEPART_ACCESS(), "1");
        }
        return true;
    }



    /**
     * 行业通拨号权限
     *
     * @return
     */
    public boolean hasMeixinPhoneAccess() {
        // Constant false; the config is not read.
        return false;
    }

    /**
     * 邮箱权限控制
     *
     * @return
     */
    public boolean hasEmailAccess() {
        PrivilegesInfo.AppAccessBean data = getAccess();
        if (data != null && !TextUtils.isEmpty(data.getEMAIL_ACCESS())) {
            return TextUtils.equals(data.getEMAIL_ACCESS(), "1");
        }
        return true;
    }

    /**
     * 建群人数限制，默认3000
     *
     * @return
     */
    public int getGroupLimit() {
        // Both unset and "0" give 3000, while "500" gives 500; a non-numeric value throws
        // NumberFormatException.
        PrivilegesInfo.AppAccessBean data = getAccess();
        if (data != null && !TextUtils.isEmpty(data.getGROUP_LIMIT())) {
            if (TextUtils.equals(data.getGROUP_LIMIT(), "0")) {
                return 3000;
            }
            return Integer.parseInt(data.getGROUP_LIMIT());
        }
        return 3000;
    }

    /**
     * 红包权限控制
     *
     * @return
     */
    public boolean hasRedPackageAccess() {
        PrivilegesInfo.AppAccessBean data = getAccess();
        if (data != null && !TextUtils.isEmpty(data.getRED_PACKAGE_ACCESS())) {
            return TextUtils.equals(data.getRED_PACKAGE_ACCESS(), "1");
        }
        return true;
    }


    /**
     * 是否显示图片水印
     *
     * @return
     */
    public boolean hasImageWaterMark() {
        // The watermark flags below all default to false when unset.
        PrivilegesInfo.AppAccessBean data = getAccess();
        if (data != null && !TextUtils.isEmpty(data.getIMAGE_WATER_MARK())) {
            return TextUtils.equals(data.getIMAGE_WATER_MARK(), "1");
        }
        return false;
    }

    /**
     * 是否显示水印
     *
     * @return
     */
    public boolean hasBGWaterMark() {
        PrivilegesInfo.AppAccessBean data = getAccess();
        if (data != null && !TextUtils.isEmpty(data.getIM_BG_WATER_MARK())) {
            return TextUtils.equals(data.getIM_BG_WATER_MARK(), "1");
        }
        return false;
    }

    /**
     * 是否显示水印
     *
     * @return
     */
    public boolean hasOrgWaterMark() {
        PrivilegesInfo.AppAccessBean data = getAccess();
        if (data != null && !TextUtils.isEmpty(data.getORG_BG_WATER_MARK())) {
            return TextUtils.equals(data.getORG_BG_WATER_MARK(), "1");
        }
        return false;
    }

    /**
     * 是否显示文件水印
     *
     * @return
     */
    public boolean hasDocWaterMark() {
        PrivilegesInfo.AppAccessBean data = getAccess();
        if (data != null && !TextUtils.isEmpty(data.getDOC_WATER_MARK())) {
            return TextUtils.equals(data.getDOC_WATER_MARK(), "1");
        }
        return false;
    }


    /**
     * 聊天设置页面权限控制(群聊)
     *
     * @return
     */
    public boolean hasGroupAccess() {
        PrivilegesInfo.AppAccessBean data = getAccess();
        if (data != null && !TextUtils.isEmpty(data.getGROUP_ACCESS())) {
            return TextUtils.equals(data.getGROUP_ACCESS(), "1");
        }
        return true;
    }


    /**
     * 视频权限控制
     *
     * @return
     */
    public boolean hasSmallVideoAccess() {
        // Checked before the config: a package name containing "alpha" or either test name returns
        // true. An exception here is swallowed and the method falls through to the config, which
        // defaults to false.
        try {
            if (CommonApplication.getAppContext().getPackageName().contains("alpha")) {//alpha版本 全开
                return true;
            }
            if (CommonApplication.getAppContext().getPackageName().contains("com.branoro.mission.test") || CommonApplication.getAppContext().getPackageName().contains("com.yczbgroup.test")) {//内部测试版本 全开
                return true;
            }
        } catch (Exception e) {
        }
        PrivilegesInfo.AppAccessBean data = getAccess();
        if (data != null && !TextUtils.isEmpty(data.getVIDEO_ACCESS())) {
            return TextUtils.equals(data.getVIDEO_ACCESS(), "1");
        }
        return false;
    }


    /**
     * 是否隐藏新闻
     *
     * @return true 隐藏, false 不隐藏
     */
    public boolean hasCNews() {
        // Returns true for "1" or when unset; per the javadoc, true means the news is hidden.
        PrivilegesInfo.AppAccessBean data = getAccess();
        if (data != null && !TextUtils.isEmpty(data.getC_NEWS())) {
            return TextUtils.equals(data.getC_NEWS(), "1");
        }
        return true;
    }

    /**
     * 是否隐藏我的电子工牌
     *
     * @return true 隐藏, false 不隐藏
     */
    public boolean hasCPAPER() {
        PrivilegesInfo.AppAccessBean data = getAccess();
        if (data != null && !TextUtils.isEmpty(data.getC_PAPER())) {
            return TextUtils.equals(data.getC_PAPER(), "1");
        }
        return true;
    }

    /**
     * 首页-我 我的电脑是否显示
     *
     * @return true显示 false隐藏
     */
    public boolean showMyPc() {
        // Shown by default when unset.
        PrivilegesInfo.AppAccessBean data = getAccess();
        if (data != null && !TextUtils.isEmpty(data.getMY_PC())) {
            return TextUtils.equals(data.getMY_PC(), "1");
        }
        return true;
    }

    /**
     * 首页-工作下 GPS打卡入口是否显示
     *
     * @return true显示 false隐藏
     */
    public boolean hasGpsC() {
        // Hidden by default when unset.
        PrivilegesInfo.AppAccessBean data = getAccess();
        if (data != null && !TextUtils.isEmpty(data.getGPS_C())) {
            return TextUtils.equals(data.getGPS_C(), "1");
        }
        return false;
    }

    /**
     * 首页-特色功能-工作协同 是否显示群助手
     *
     * @return true显示 false隐藏
     */
    public boolean hasGROUP_ASSIST() {
        PrivilegesInfo.AppAccessBean data = getAccess();
        if (data != null && !TextUtils.isEmpty(data.getGROUP_ASSIST())) {
            return TextUtils.equals(data.getGROUP_ASSIST(), "1");
        }
        return false;
    }

    /**
     * 普通工作群 是否显示视频会议入口
     *
     * @return true显示 false隐藏
     */
    public boolean hasMX_PHONE_VIDEO() {
        PrivilegesInfo.AppAccessBean data = getAccess();
        if (data != null && !TextUtils.isEmpty(data.getMX_PHONE_VIDEO())) {
            return TextUtils.equals(data.getMX_PHONE_VIDEO(), "1");
        }
        return false;
    }

    /**
     * 拨号是否显示VOIP拨打功能
     *
     * @return
     */
    public boolean hasMX_PHONE_VOIP() {
        // Constant false; the config is not read.
        return false;
    }

    /**
     * 拨号是否显示呼叫中心
     *
     * @return
     */
    public boolean hasMX_PHONE_DDN() {
        // Constant false; the config is not read.
        return false;
    }

    /**
     * 拨号是否显示DDN拨打功能
     *
     * @return
     */
    public boolean hasMX_PHONE_DIAL() {
        // Constant true; the config is not read.
        return true;
    }

    /**
     * 是否显示视频电话功能
     *
     * @return
     */
    public boolean hasMX_PHONE_VD_DDN() {
        PrivilegesInfo.AppAccessBean data = getAccess();
        if (data != null && !TextUtils.isEmpty(data.getMX_PHONE_VD_DDN())) {
            return TextUtils.equals(data.getMX_PHONE_VD_DDN(), "1");
        }
        return false;
    }

    /**
     * 聊天窗口是否显示位置消息
     *
     * @return
     */
    public boolean hasSEND_LOCATION_IN_MAP() {
        PrivilegesInfo.AppAccessBean data = getAccess();
        if (data != null && !TextUtils.isEmpty(data.getSEND_LOCATION_IN_MAP())) {
            return TextUtils.equals(data.getSEND_LOCATION_IN_MAP(), "1");
        }
        return true;
    }


    /**
     * 以逗号分隔的GROUP_CROSS_KEYLIST配置拆分后的列表
     *
     * @return
     */
    public List<String> getGroupCrossKeyList() {
        // Returns a new list on each call, empty when the config or the field is missing. "a,b"
        // gives [a, b] and "a" gives [a]; split drops trailing empties, so "a,b," gives [a, b]
        // while ",a" gives ["", a], and spaces are kept.
        List<String> list = new ArrayList<>();
        PrivilegesInfo.AppAccessBean bean = getAccess();
        if (bean != null) {
            String key = bean.getGROUP_CROSS_KEYLIST();
            if (!TextUtils.isEmpty(key)) {
                if (key.contains(",")) {
                    String[] keys = key.split(",");
                    Collections.addAll(list, keys);
                } else {
                    list.add(key);
                }
            }
        }
        return list;
    }

    private PrivilegesInfo.AppAccessBean getAccess() {
        // A new Gson per call. A null or empty string from MapSDK makes fromJson return null, so
        // the callers use their defaults; malformed JSON throws JsonSyntaxException into every
        // caller.
        return new Gson().fromJson(MapSDK.getAppAccess(), PrivilegesInfo.AppAccessBean.class);
    }

    public boolean getLocalAccessBool(int res) {
        // Reads a boolean resource; an id that does not name one throws
        // Resources.NotFoundException.
        return CommonApplication.getApp().getResources().getBoolean(res);
    }

    public boolean setLocalAccessBool(int res, View mView) {
        // Sets the view VISIBLE when the resource is true and GONE otherwise, which takes it out
        // of the layout, then returns the same flag.
        boolean isContain = CommonApplication.getApp().getResources().getBoolean(res);
        if (isContain)
            mView.setVisibility(View.VISIBLE);
        else
            mView.setVisibility(View.GONE);
        return isContain;
    }
}
