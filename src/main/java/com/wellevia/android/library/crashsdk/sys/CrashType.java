package com.wellevia.android.library.crashsdk.sys;

/**
 * CrashType<br>
 * Description: 错误类型枚举<br>
 * 包含内容： <br>
 *       1、JAVACRASH ， 错误为 "javaCrash" ， 文件后缀名是".crash" ， 错误状态为0x02 ； <br>
 *       2、NATIVECRASH ， 错误为 "nativeCrash" ， 文件后缀名是".dmp" ， 错误状态为0x04 ； <br>
 *       3、BLOCKCRASH ， 错误为 "anrCrash" ， 文件后缀名是".anr" ， 错误状态为0x01 ； <br>
 *       4、SIGQUITCRASH ， 错误为 "sigQuitCrash" ， 文件后缀名是".anr" ， 错误状态为0x0a ； <br>
 */
public enum CrashType {
    /**
     * "错误目录信息"，"文件后缀名" ， "标志位"
     */
    JAVACRASH("javaCrash", ".crash", 0x02)
    , NATIVECRASH("nativeCrash", ".dmp", 0x04)
    , BLOCKCRASH("anrCrash", ".anr", 0x01)
    , SIGQUITCRASH("sigQuitCrash", ".anr", 0x0a)
    ;

    /**
     * 错误目录名
     */
    private String mCrashDirName;

    /**
     * 文件后缀名
     */
    private String mCrashSuffix;

    /**
     * 标志位
     */
    private int mCrashType;

    /**
     * 构造方法
     *
     * @param name   错误目录信息
     * @param suffix 文件后缀名
     * @param type   标志位
     */
    CrashType(String name, String suffix, int type) {
        // 0x0a also sets the 0x02 bit of JAVACRASH, so a mask test on 0x02 matches both. Compare
        // whole values to tell them apart.
        mCrashDirName = name;
        mCrashSuffix = suffix;
        mCrashType = type;
    }

    /**
     * 获取值，包括JAVACRASH、NATIVECRASH 、BLOCKCRASH、SIGQUITCRASH
     *
     * @return 返回步骤是 1、定义 CrashType[] 数组，把 JAVACRASH、NATIVECRASH、BLOCKCRASH、SIGQUITCRASH 放到其中 ;   <br>
     * 2、返回数组。 <br>
     */
    public static CrashType[] asArray() {
        // Same order as declared.
        return new CrashType[]{JAVACRASH, NATIVECRASH, BLOCKCRASH, SIGQUITCRASH};
    }

    /**
     * 获取 mCrashDirName
     *
     * @return 返回mCrashDirName
     */
    public String getCrashDirName() {
        return mCrashDirName;
    }

    /**
     * 获取 mCrashSuffix
     *
     * @return 返回mCrashSuffix
     */
    public String getCrashSuffix() {
        // BLOCKCRASH and SIGQUITCRASH share ".anr", so only the directory name tells their files
        // apart.
        return mCrashSuffix;
    }


    public int getCrashType() {
        return mCrashType;
    }
}
