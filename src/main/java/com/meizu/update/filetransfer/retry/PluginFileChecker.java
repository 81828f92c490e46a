/*
 * Decides whether a downloaded plugin file is acceptable by comparing it with an expected length
 * and md5, choosing the checks through bits of a verify mode. A download is meant to call
 * checkHttpContentLength with the response's length first, then checkFileDataInfo with the saved
 * file's path. The first call records in mNoContentLength whether a length was missing, so the
 * second can fall back to measuring the file on disk. When both md5 bits are set, the whole-file
 * md5 is used, and the on-disk length fallback runs only when no md5 was computed. After
 * enableCheck(false), both checks succeed without inspecting anything.
 */
package com.meizu.update.filetransfer.retry;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.update.util.Loger;
import com.meizu.update.util.Md5Helper;
import com.meizu.update.util.Utility;

/**
 * This is a helper to judge downloaded file is valid.
 * It uses the expected size and md5 of the plugin file,
 * selected by the verify mode, to judge file is ok or not.
 *
 */
public class PluginFileChecker implements IFileChecker {

    private Context mContext = null;
    private int mVerifyMode = 0;
    private long mTargetLength;
    private String mMd5;

    /**
     * Bit flags tested against mVerifyMode; for example, a mode of 0x05 enables the length check
     * and the head-tail md5 check.
     */
    private static final int MASK_FILE_LENGTH = 0x01;
    private static final int MASK_WHOLE_MD5 = 0x02;
    private static final int MASK_HEAD_TAIL_MD5 = 0x04;
    private boolean mEnableCheck = true;
    
    /**
     * set when the http response gave no content length,
     * so the length is checked on the downloaded file instead
     */
    private boolean mNoContentLength = false;

    public PluginFileChecker(Context context, int verifyMode, long targetFileLength,
            String targetMd5) {
        mContext = context;
        mVerifyMode = verifyMode;
        mTargetLength = targetFileLength;
        mMd5 = targetMd5;
        logE("Checker limit:" + this.toString());
    }
    
    /* (non-Javadoc)
     * @see com.meizu.update.filetransfer.retry.IFileChecker#isFileLengthMatch(long)
     */
    public boolean isFileLengthMatch(long fileLength) {
        // Passes an offset of 0, so the response length alone must equal the whole target length.
        return checkHttpContentLength(0, fileLength).isMatch();
    }

    public boolean isFileDataMatch(String filePath) {
        return checkFileDataInfo(filePath).isMatch();
    }
    
    /* (non-Javadoc)
     * @see com.meizu.update.filetransfer.retry.IFileChecker#enableCheck(boolean)
     */
    public void enableCheck(boolean enableCheck) {
        mEnableCheck = enableCheck;
    }


    public FileCheckResult checkHttpContentLength(long startOffset, long httpContentLength) {
        if (!mEnableCheck)
            return FileCheckResult.instanceSuccessResult();
        // A missing or unknown length such as -1 sets the flag, which skips the length check here
        // and defers it to checkFileDataInfo.
        mNoContentLength = (httpContentLength <= 0);
        if (mTargetLength > 0 && !mNoContentLength) {
            if (isMaskEnable(MASK_FILE_LENGTH) ) {
                // For a resumed download the expected total is offset plus remaining bytes: an
                // offset of 1000 plus 500 matches a target of 1500.
                long fileLength = startOffset + httpContentLength;
                boolean matched = (fileLength == mTargetLength);
                if (!matched) {
                    String log = new StringBuilder().append("File length not") 
                      .append(" match(").append(mTargetLength)
                      .append("->").append(fileLength)
                      .append(")").toString();
                    logE(log);
                    return FileCheckResult.instanceErrorResult(log);
                }
            }
        }
        return FileCheckResult.instanceSuccessResult();
    }
    
    public FileCheckResult checkFileDataInfo(String downloadedFilePath) {
        if (!mEnableCheck)
            return FileCheckResult.instanceSuccessResult();
        boolean fileChecked = false;
        // An empty or null expected md5 skips both md5 checks, even when their bits are set in the
        // mode.
        if (!TextUtils.isEmpty(mMd5)) {
            // The whole-file check wins, so the head-tail branch is reached only when the
            // whole-md5 bit is clear.
            if (isMaskEnable(MASK_WHOLE_MD5)) {
                String realMd5 = Md5Helper.md5sum(downloadedFilePath);
                fileChecked = true;
                if (!mMd5.equalsIgnoreCase(realMd5)) {
                    String log = new StringBuilder().append("Whole md5 not") 
                        .append(" match(").append(mMd5)
                        .append("->").append(realMd5)
                        .append(")").toString();
                    logE(log);
                    return FileCheckResult.instanceErrorResult(log);
                }
            } else if (isMaskEnable(MASK_HEAD_TAIL_MD5)) {
                // 1 MiB is handed to md5sumHeadTail as the size of the head and tail regions that
                // are hashed.
                final int HEAD_TAIL_SIZE = 1024 * 1024;
                String realMd5 = Md5Helper.md5sumHeadTail(downloadedFilePath, HEAD_TAIL_SIZE);
                fileChecked = true;
                if (!mMd5.equalsIgnoreCase(realMd5)) {
                    String log = new StringBuilder().append("HeadTail md5 not") 
                        .append(" match(").append(mMd5)
                        .append("->").append(realMd5)
                        .append(")").toString();
                    logE(log);
                    return FileCheckResult.instanceErrorResult(log);
                }
            }
        }
        
        // no md5 check done and no content length was given: check the downloaded file's length once
        if (!fileChecked && mTargetLength > 0 && mNoContentLength &&
              isMaskEnable(MASK_FILE_LENGTH)) {
            // Cleared before measuring, so this fallback runs at most once until
            // checkHttpContentLength reports another missing length.
            mNoContentLength = false;
            long realLength = Utility.getFileLength(downloadedFilePath);
            // A non-positive measured length is not treated as a mismatch and falls through to
            // success.
            if (realLength > 0) {
                boolean matched = (realLength == mTargetLength);
                if (!matched) {
                    String log = new StringBuilder().append("Download File length not")
                        .append(" match(").append(mTargetLength)
                        .append("->").append(realLength)
                        .append(")").toString();
                    logE(log);
                    return FileCheckResult.instanceErrorResult(log);
                }
            }
        }
        return FileCheckResult.instanceSuccessResult();
    }
    
    /**
     * whole file md5 to check, if whole md5 check is enabled
     * @return
     */
    public String getCheckMd5() {
        if (!TextUtils.isEmpty(mMd5) && isMaskEnable(MASK_WHOLE_MD5))
            return mMd5;
        return null;
    }
    
    /**
     * This returns the md5 whenever the head-tail bit is set, even if the whole-md5 bit is also
     * set and checkFileDataInfo would compare whole-file md5 instead.
     */
    public String getCheckPartialMd5() {
        if (!TextUtils.isEmpty(mMd5)) {
            if (isMaskEnable(MASK_HEAD_TAIL_MD5))
                return mMd5;
        }
        return null;
    }
    
    public long getCheckFileSize() {
        if (mTargetLength > 0 && isMaskEnable(MASK_FILE_LENGTH))
            return mTargetLength;
        // A result of 0 means there is no size expectation to enforce.
        return 0;
    }
    
    private boolean isMaskEnable(int mask) {
        // Each mask is a single positive bit, so any nonzero AND means the mode enables it.
        return (mVerifyMode & mask) > 0;
    }
    
    public String toString() {
        // Labels are concatenated without separators after the first, so a mode of 0x07 prints
        // "size 1mmd5md5".
        String mode = "";
        if (isMaskEnable(MASK_FILE_LENGTH))
            mode += "size ";
        if (isMaskEnable(MASK_HEAD_TAIL_MD5))
            mode += "1mmd5";
        if (isMaskEnable(MASK_WHOLE_MD5))
            mode += "md5";
        StringBuilder sb = new StringBuilder()
          .append("verify_mode=").append(mode)
          .append(",size=").append(mTargetLength)
          .append(",md5=").append(mMd5);
        return sb.toString();
    }
    
    @Override
    public String getLogVersion() {
        // No log version is provided by this checker, so callers receive null.
        return null;
      }
    
    private void logE(String log) {
        Loger.e(log);
    }
}
