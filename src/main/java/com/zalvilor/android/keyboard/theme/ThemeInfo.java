/*
 * Theme record that adds an install-type code to the fields inherited from BaseInfo;
 * ThemeDbOperator stores it in the install_type column, and its menu and custom queries filter on
 * these constants.
 */
package com.zalvilor.android.keyboard.theme;

import com.zalvilor.android.keyboard.base.BaseInfo;

/**
 * 主题信息实体类
 */

public class ThemeInfo extends BaseInfo implements Cloneable {
    public static final int INSTALL_TYPE_AOSP = 0;
    public static final int INSTALL_TYPE_APP = 1;
    public static final int INSTALL_TYPE_DOWNLOAD = 2;
    public static final int INSTALL_TYPE_GP = 3;
    public static final int INSTALL_TYPE_CUSTOM = 4;
    public static final int INSTALL_TYPE_CUSTOM_DEFAULT = 5;
    /**
     * Starts at 0, equal to INSTALL_TYPE_AOSP, whenever no install type is set.
     */
    private int installType = 0;

    public int getInstallType() {
        return installType;
    }

    public void setInstallType(int installType) {
        this.installType = installType;
    }

    /**
     * Delegates to super.clone(), made public so callers can copy a ThemeInfo.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
