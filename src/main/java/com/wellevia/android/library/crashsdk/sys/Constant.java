/*
 * Holds the SDK's fixed values: directory names, buffer and size limits, the extra-file error
 * codes, the initialization states that CrashCore moves through, and the disk storage limits.
 */
package com.wellevia.android.library.crashsdk.sys;

/**
 * Constant<br>
 * Description: 常量（包括枚举、接口以及使用到的固定值）<br>
 * 包含内容： <br>
 *       1、平台名称<br>
 *       2、操作系统名称<br>
 *       3、dump文件的文件名<br>
 *       4、额外文件的文件名<br>
 *       5、state状态，值为0，该值表示程序正常<br>
 *       6、读写缓存区，值为2048，大小是2k<br>
 *       7、最大文件大小，值为5242880，大小为5M<br>
 *       8、保存未上传文件名，限制大小为 50 个文件；<br>
 *       9、堆栈信息最大长度为 200<br>
 */

public final class Constant {

    /**
     * sdk 版本号
     */
    public static final String sdkVersion = "2.8.9.0";
    /**
     * 平台名称
     */
    public static final String platformName = "android";
    /**
     * 操作系统名称
     */
    public static final String osName = "android";
    /**
     * dump文件的文件名
     */
    public static final String dumpDirName = "dump";
    /**
     * 额外文件的文件名
     */
    public static final String extraFileDirName = "extraFile";
    /**
     * 读写缓存区，值为2048，大小是2k
     */
    public static final int bufferSize = 2048;
    /**
     * 最大文件大小，值为5242880，大小为5M
     */
    public static final int maxFileSize = 1024 * 1024 * 5;
    /**
     * 保存未上传记录的个数
     */
    public static final int maxRecords = 50;
    /**
     * 堆栈信息最大长度
     */
    public static final int maxTraceLength = 200;
    /**
     * 额外信息键值对的最大个数
     */
    public static final int maxExtraInfoCount = 10;


    /**
     * Error codes for the extra file. Each constant carries a fixed numeric state, 0 through 7,
     * plus 128 for kOther, read through getState.
     */
    public enum ExtraFileErrorState {
        /**
         * 状态说明为0，程序正常
         */
        kNormal(0), kNotFile(1), kNoSet(2), kNoExist(3), kBadCopy(4), kBadSize(5),
        kBadUpload(6),
        kBadAccess(7),
        kOther(128)

        ;

        private int state ;
        ExtraFileErrorState(int state){
            this.state = state ;
        }

        /**
         * Returns the number given in the constructor, not ordinal(); kOther yields 128 although
         * its ordinal is 8.
         */
        public int getState() {
            return state;
        }

        /**
         * Builds a new array on each call, in declaration order, so callers can change it without
         * touching the enum.
         */
        public static ExtraFileErrorState [] asArray(){
            return new ExtraFileErrorState[]{kNormal , kNotFile , kNoSet , kNoExist , kBadCopy, kBadSize , kBadUpload , kBadAccess , kOther};
        }
    }


    /**
     * 注意:初始化异步过程
     */
    public enum InitState {
        /**
         * CrashCore starts at NO, sets RUNNING when init begins, and ends at SUCCESS, FAILED or
         * SWITCH_OFF; init goes ahead again only from NO or FAILED.
         */
        NO,RUNNING, SUCCESS,FAILED,SWITCH_OFF;

        public static InitState[] asArray(){
            return new InitState[]{NO, RUNNING, SUCCESS, FAILED, SWITCH_OFF};
        }
    }

    /**
     * Interface fields are implicitly public static final. Sizes are in bytes, for example
     * maxDiskUsage = 600 × 1024 × 1024 = 629,145,600, while retentionDays counts days.
     */
    public interface StorageLimits {
        /** 文件最大存储上限（总量）*/
        long maxDiskUsage = 600L * 1024 * 1024;     // 600MB
        /** 预留最小空闲空间*/
        long minFreeSpace = 20L * 1024 * 1024;      // 20MB
        /** 文件保留天数 */
        long retentionDays = 30L;                   // 30天
        /** 最大重试次数 */
        int maxRetryCount = 3;
        /**
         * 单次上传最大文件大小限制
         */
        long maxUploadSize = 200L * 1024 * 1024;    // 200MB
    }    
}
