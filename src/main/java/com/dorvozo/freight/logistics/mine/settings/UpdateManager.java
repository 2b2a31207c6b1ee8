/*
 * Checks the server for a newer build of the app and, depending on the returned state, shows a
 * forced or optional upgrade prompt, downloads the package behind a progress dialog, stores it on
 * external storage and opens the system installer only when its package name and signing
 * certificates match the installed app. checkUpdateHttp starts the flow, which then runs through
 * showNoticeDialog, showDownloadDialog, downloadApk, saveFile and installApk in that order. These
 * steps share state through fields: updateManagerBean, mSavePath, mProgress, downloadDialog and
 * httpClient. The failure, no-update, cancel and missing-storage paths call the UpStateListener,
 * and installApk calls it on entry, so a caller can carry on with its own work.
 */
package com.dorvozo.freight.logistics.mine.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.dorvozo.freight.bean.BaseBean;
import com.dorvozo.freight.http.RequestInfo;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.base.BaseActivity;
import com.dorvozo.freight.logistics.options.Constants;
import com.dorvozo.freight.logistics.common.callback.PResponseCallBack;
import com.dorvozo.freight.logistics.mine.settings.bean.UpdateManagerBean;
import com.dorvozo.freight.logistics.utils.FormUtils;
import com.dorvozo.freight.logistics.utils.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.http.Header;

/**
 * 更新管理
 */

public class UpdateManager {
    /**
     * Must be a BaseActivity, because checkUpdateHttp casts it to use the progress spinner and
     * request helpers; it is also the parent for the dialogs and the source of the package
     * manager.
     */
    Context context;

    /**
     * Response of the last check, set in onSuccess; showNoticeDialog, downloadApk and saveFile
     * read its databody, so they may only run after a successful check.
     */
    private UpdateManagerBean updateManagerBean;

    /**
     * Target path without the ".apk" suffix; downloadApk and saveFile both append it, so the two
     * must build the same file name.
     */
    private String mSavePath;
    // 下载进度条
    private ProgressBar mProgress;
    // 下载对话框
    private AlertDialog downloadDialog;

    /**
     * Created only when a download really starts, so it stays null when a cached package is
     * installed; the cancel button of the download dialog uses it to abort the transfer.
     */
    private AsyncHttpClient httpClient;

    // 是否显示进度条dialog
    public boolean isShowLoading = true;

    private UpStateListener mUpListener;

    /**
     * Fired on failure, cancel and no-update as well as before installation, so it signals that
     * the update flow no longer holds the caller, not that an update succeeded.
     */
    public interface UpStateListener {
        void onUpDateSuccess();
    }

    public void setUpstateListener(UpStateListener mUpListener) {
        this.mUpListener = mUpListener;
    }

    public UpdateManager(Context context) {
        this.context = context;
    }

    public void setIsLoadingShow(boolean isShowLoading) {
        this.isShowLoading = isShowLoading;
    }

    /**
     * 检查更新接口
     */
    public void checkUpdateHttp() {
        // Passing false to setIsLoadingShow allows a silent background check; the callbacks below
        // still dismiss the spinner in either case.
        if (isShowLoading) {
            ((BaseActivity) context).showProgress(false);
        }
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // Sends the installed versionCode, or -1 when getCurrentVersion cannot read it, so the
        // server decides whether a newer build exists.
        paramsMap.put("version_number", getCurrentVersion()+"");
        paramsMap.put("app_id", "1");
        RequestInfo info = ((BaseActivity) context).postRequestInfo(Constants.CHECKUPDATE, paramsMap);
        info.setRequestCallBack(new PResponseCallBack(UpdateManagerBean.class, false, context) {
            @Override
            public void onRequestFailure(String error) {
                //加载失败
                if (mUpListener != null) {
                    mUpListener.onUpDateSuccess();
                }
                ((BaseActivity) context).dissmissProgress();
            }

            @Override
            public void onSuccess(BaseBean baseBean) {
                ((BaseActivity) context).dissmissProgress();
                updateManagerBean = (UpdateManagerBean) baseBean;
                // The flow continues to the state switch only when the response carries a download
                // URL; otherwise it is treated like "no update" and only the listener is told.
                if (updateManagerBean != null && updateManagerBean.databody != null && !TextUtils.isEmpty(updateManagerBean.databody.download_url)) {
                    // 升级的.0强升级，1提示升级，2不升级
                    int state = Integer.parseInt(FormUtils.getNum(updateManagerBean.databody.state));
                    // Example: state "0" shows the prompt with no cancel button, "1" shows it with
                    // one, "2" toasts that the app is current, and any other number just releases
                    // the listener.
                    switch (state) {
                        case 0:
                            showNoticeDialog(true);
                            break;
                        case 1:
                            showNoticeDialog(false);
                            break;
                        case 2:
                            ToastUtils.showShortToast("已是新版本");
                            if (mUpListener != null) {
                                mUpListener.onUpDateSuccess();
                            }
                            break;
                        default:
                            if (mUpListener != null) {
                                mUpListener.onUpDateSuccess();
                            }
                            break;
                    }
                } else {
                    if (mUpListener != null) {
                        mUpListener.onUpDateSuccess();
                    }
                }
            }

            @Override
            public void onError(String code, String error) {
                //加载失败
                if (mUpListener != null) {
                    mUpListener.onUpDateSuccess();
                }
                ((BaseActivity) context).dissmissProgress();
            }
        });
        ((BaseActivity) context).sendVolleyRequest(info);
    }

    /**
     * 获取当前版本号
     */
    public int getCurrentVersion() {
        // Stays -1 when the package lookup throws, and that value is what the check request then
        // sends.
        int currentVersion = -1;
        try {
            String pkName = context.getPackageName();
            currentVersion = context.getPackageManager().getPackageInfo(pkName, 0).versionCode;
        } catch (Exception e) {
            return currentVersion;
        }
        return currentVersion;
    }

    /**
     * 显示弹框
     *
     * @param forced 是否强制升级
     */
    private void showNoticeDialog(boolean forced) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("发现新版本");
        builder.setMessage(updateManagerBean.databody.context + "");
        // Back and outside taps are ignored, so in forced mode the only way out of this dialog is
        // to start the update.
        builder.setCancelable(false);
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // 更新
                showDownloadDialog();
            }
        });
        // A forced upgrade omits the cancel button, so the listener is not released until the
        // install step.
        if (!forced) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (mUpListener != null) {
                        mUpListener.onUpDateSuccess();
                    }
                    dialogInterface.dismiss();
                }
            });
        }
        builder.show();
    }

    /**
     * 显示下载进度条
     */
    private void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("正在更新");
        builder.setCancelable(false);
        final LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.update_progress, null);
        // Kept in a field so onProgress in downloadApk can move this bar while the dialog is
        // showing.
        mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
        builder.setView(v);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if (mUpListener != null) {
                    mUpListener.onUpDateSuccess();
                }
                // httpClient is still null if downloadApk found a cached package;
                // cancelAllRequests(true) interrupts a transfer that is still running.
                if (httpClient != null) {
                    httpClient.cancelAllRequests(true);
                }
            }
        });
        downloadDialog = builder.create();
        downloadDialog.show();
        // The dialog is shown before the download starts because the download callbacks dismiss
        // downloadDialog and update mProgress.
        downloadApk();
    }

    /**
     * 下载apk文件
     */

    public void downloadApk() {
        // 判断是否有SD卡
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // Example: root "/storage/emulated/0/" and version_number "25" give mSavePath
            // ".../download/freight_logist/25" and the package file "25.apk".
            String sdpath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + "/";
            mSavePath = sdpath + "download/freight_logist/" + updateManagerBean.databody.version_number;
            File dir = new File(sdpath + "download/freight_logist");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(mSavePath + ".apk");

            // A package saved by an earlier run is reused without downloading; if it fails the
            // signature check, installApk deletes it so the next run downloads again.
            if (file.exists() && !file.isDirectory()) {
                installApk(file);
            } else {
                httpClient = new AsyncHttpClient();
                httpClient.get(updateManagerBean.databody.download_url, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // The whole body arrives as one byte array in memory and is written out
                        // only after the dialog closes.
                        downloadDialog.dismiss();
                        saveFile(responseBody);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                        downloadDialog.dismiss();
                        ToastUtils.showShortToast("下载失败");
                        if (mUpListener != null) {
                            mUpListener.onUpDateSuccess();
                        }
                    }

                    // 百分比
                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                        super.onProgress(bytesWritten, totalSize);
                        // Percent of bytes received, e.g. 512000 of 2048000 bytes gives 25.
                        mProgress.setProgress((int) (bytesWritten * 100 / totalSize));
                    }
                });
            }
        } else {
            ToastUtils.showShortToast("sd卡不可用");
            if (mUpListener != null) {
                mUpListener.onUpDateSuccess();
            }
        }
    }

    /**
     * Writes the downloaded bytes to mSavePath plus ".apk" and hands the file to installApk; any
     * exception is only logged, so on that path the listener is not called here.
     */
    private void saveFile(byte[] responseBody) {
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        File file = null;
        try {
            file = new File(mSavePath + ".apk");
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(responseBody);

            installApk(file);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Static helper that creates savePath if needed and writes the bytes to savePath/fileName;
     * write errors are only printed, and the caller gets no result.
     */
    public static void getFile(byte[] responseBody, String savePath, String fileName) {
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        File file = null;
        try {
            File dir = new File(savePath);
            if (!dir.exists()) {//判断文件目录是否存在
                dir.mkdirs();
            }
            file = new File(savePath + File.separator + fileName);
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(responseBody);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 安装apk
     */
    private void installApk(File file) {
        // The listener is released first, so the caller continues whether or not the installer is
        // opened.
        if (mUpListener != null) {
            mUpListener.onUpDateSuccess();
        }

        if (!file.exists()) {
            return;
        }
        // A package whose name or signatures differ from the running app is deleted rather than
        // installed, and the user sees a toast.
        if (!isSignedAsCurrentApp(file)) {
            file.delete();
            ToastUtils.showShortToast("安装包校验失败");
            if (downloadDialog != null) {
                downloadDialog.dismiss();
            }
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
        // The installer is opened as a new task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
        downloadDialog.dismiss();
    }

    /**
     * 校验安装包的包名和签名与当前应用一致
     */
    private boolean isSignedAsCurrentApp(File file) {
        try {
            PackageManager pm = context.getPackageManager();
            String pkName = context.getPackageName();
            // Reads the package name and signatures straight from the archive file;
            // getPackageArchiveInfo returns null when the file is not a readable package, which
            // counts as a failed check.
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || !pkName.equals(archiveInfo.packageName)
                    || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
                return false;
            }
            PackageInfo installedInfo = pm.getPackageInfo(pkName, PackageManager.GET_SIGNATURES);
            // The signatures are compared as sets, so their order does not matter but both must be
            // non-empty and equal; e.g. archive {A} against installed {A, B} fails.
            return installedInfo.signatures != null && installedInfo.signatures.length > 0
                    && new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
        } catch (Exception e) {
            // Any exception during parsing or lookup is treated as a failed check.
            return false;
        }
    }
}
