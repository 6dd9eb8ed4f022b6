/*
 * Checks a server for a newer app build and offers it to the user. checkUpdate fetches update.json
 * under UPDATE_URL and compares its versionCode with the installed one. When the server's is
 * newer, showUpdateDialog lets the user download the package into the download directory, checks
 * that it has this app's package name and signing certificates, and hands it to the system
 * installer. The background flag hides the progress dialog and the check's toasts, though not the
 * download's. The static downHandler and pd hold the latest download and progress dialog, so a
 * second check or download replaces the reference to the first.
 */
package com.valvalio.tcm.hffw.android.common.model;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.tcm.R;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.entity.UpdateInfo;
import com.valvalio.tcm.hffw.android.common.network.HttpUtil;
import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Arrays;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class VersionModel {

    /**
     * Set when a download starts, and read by the cancel_down button to stop it.
     */
    static HttpHandler<?> downHandler;
    private static ProgressDialog pd;
    /**
     * A separate client from MyApplication.httpUtil, with a 30 s connect timeout set in the static
     * block.
     */
    static HttpUtil httpUtil = new HttpUtil();
    static {
        httpUtil.configTimeout(30 * 1000);
    }

    public static void checkUpdate(final Context context,
                                   final boolean background) {
        if (!background) {
            pd = new ProgressDialog(context);
            pd.setMessage("正在检查更新...");
            pd.show();
        }
        // The current time is appended as the query string, so each request has a distinct URL and
        // is not answered from a cache.
        httpUtil.get(MyApplication.UPDATE_URL + "/update.json?"
                + System.currentTimeMillis(),
                new AjaxCallBack<String>() {
                    @Override
                    public void onSuccess(String response) {
                        // pd exists only when background is false, so every access to it is
                        // guarded by that flag.
                        if (!background) {
                            pd.dismiss();
                        }
                        try {
                            UpdateInfo updateInfo = JSON.parseObject(response,
                                    UpdateInfo.class);
                            PackageInfo packageInfo = context
                                    .getPackageManager().getPackageInfo(
                                            context.getPackageName(), 0);
                            // An update is offered only when the server versionCode is strictly
                            // greater. A body that is not JSON, or a null updateInfo, throws here
                            // and falls into the error toast.
                            if (updateInfo.getVersionCode() > packageInfo.versionCode) {
                                showUpdateDialog(context, updateInfo);
                            } else {
                                if (!background) {
                                    Toast.makeText(context, "当前已是最新版本",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            if (!background) {
                                Toast.makeText(context, "检查更新出错",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t,
                                          int errorNo,
                                          String strMsg) {
                        if (!background) {
                            pd.dismiss();
                        }
                        if (!background) {
                            Toast.makeText(context, "检查更新出错",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @SuppressLint("CutPasteId")
    private static void showUpdateDialog(final Context context,
                                         final UpdateInfo updateInfo) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_update);
        final TextView titleView = (TextView) dialog.findViewById(R.id.title);
        final String appName = context.getString(R.string.app_name);
        titleView.setText("检查到新版本的" + appName);
        TextView noteView = (TextView) dialog.findViewById(R.id.note);
        noteView.setText(updateInfo.getNote());
        noteView.setMovementMethod(ScrollingMovementMethod.getInstance());

        final View progressContainer = dialog.findViewById(R.id.progress_container);
        final ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progress);

        final View btnsContainer = dialog.findViewById(R.id.btn_container);
        Button cancelBtn = (Button) dialog.findViewById(R.id.cancel);
        Button okBtn = (Button) dialog.findViewById(R.id.ok);
        final Button cancelDownBtn = (Button) dialog.findViewById(R.id.cancel_down);

        // A forced update cannot be dismissed with back and hides the cancel button, which leaves
        // only the update action.
        dialog.setCancelable(updateInfo.isForceUpdate() ? false : true);
        if (updateInfo.isForceUpdate()) {
            cancelBtn.setVisibility(View.GONE);
        }

        OnClickListener btnClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.cancel:
                        dialog.dismiss();

                        MobclickAgent.onEvent(MyApplication.getInstance(), "event111");

                        break;
                    case R.id.ok:
                        // Once the download starts, the dialog can no longer be cancelled; it
                        // closes through the download callbacks below.
                        dialog.setCancelable(false);
                        btnsContainer.setVisibility(View.GONE);
                        progressContainer.setVisibility(View.VISIBLE);
                        cancelDownBtn.setVisibility(View.VISIBLE);

                        titleView.setText("正在下载更新，请稍候...");

                        // The download goes into a .apk.temp file, which is renamed to the .apk
                        // target only after the signature check. Example: with download path
                        // /x/tcm_download/ and app name App, the target is
                        // /x/tcm_download/App.apk.
                        final String target = MyApplication.getInstance().DOWNLOAD_STORE_PATH
                                + appName + ".apk";
                        final String tempTarget = MyApplication.getInstance().DOWNLOAD_STORE_PATH
                                + appName + ".apk.temp";

                        // The true argument lets the downloader resume into an existing temp file.
                        downHandler = httpUtil.download(MyApplication.UPDATE_URL + "/"
                                        + updateInfo.getPackageName(), tempTarget, true,
                                new AjaxCallBack<File>() {
                                    @Override
                                    public void onLoading(long count,
                                                          long current) {
                                        // Example: 1500000 of 3000000 bytes gives 0.5, which shows
                                        // as 50 on the progress bar.
                                        double progress = (double) current
                                                / count;
                                        progressBar
                                                .setProgress((int) (progress * 100));
                                    }

                                    @Override
                                    public void onSuccess(File t) {
                                        File targetFile = new File(target);
                                        try {
                                            // The file is rejected unless it parses as a package
                                            // with this app's package name and the installed app's
                                            // signing certificates. Any failure jumps to the
                                            // catch, which deletes the temp file and shows a
                                            // failure toast.
                                            if (!hasInstalledSignature(context, t)) {
                                                throw new IllegalStateException("package signature mismatch");
                                            }
                                            // Deleting first removes an older package at the
                                            // target name before the rename.
                                            targetFile.delete();
                                            t.renameTo(targetFile);

                                            Intent intent = new Intent();
                                            // NEW_TASK is needed because context is not
                                            // necessarily an activity.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.setAction(Intent.ACTION_VIEW);
                                            intent.setDataAndType(
                                                    Uri.fromFile(targetFile),
                                                    "application/vnd.android.package-archive");
                                            context.startActivity(intent);
                                        } catch (Exception e) {
                                            File tempTargetFile = new File(tempTarget);
                                            try {
                                                tempTargetFile.delete();
                                            } catch (Exception ex) {
                                                // ignore
                                            }
                                            Toast.makeText(context, "应用更新失败",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                        // The dialog closes on both success and failure, and any
                                        // error from dismiss is ignored.
                                        try {
                                            dialog.dismiss();
                                        } catch (Exception e2) {
                                            // ignore
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable t,
                                                          int errorNo,
                                                          String strMsg) {
                                        // A failure whose message is exactly user stop download
                                        // thread shows no toast, while other failures do; the
                                        // dialog closes in both cases.
                                        if (!"user stop download thread"
                                                .equals(strMsg)) {
                                            Toast.makeText(context,
                                                    "下载更新包失败，请稍后重试",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                        dialog.dismiss();
                                    }
                                });

                        MobclickAgent.onEvent(MyApplication.getInstance(), "event112");

                        break;
                    case R.id.cancel_down:
                        try {
                            // This branch only stops the download and records the event; it does
                            // not close the dialog itself.
                            downHandler.stop();
                        } catch (Exception e) {
                            // ignore
                        }
                        MobclickAgent.onEvent(MyApplication.getInstance(), "event113");

                        break;
                }
            }
        };
        cancelBtn.setOnClickListener(btnClickListener);
        // The package size appears as the server sent it, followed by M.
        okBtn.setText("立即更新（" + updateInfo.getPackageSize() + "M）");
        okBtn.setOnClickListener(btnClickListener);
        cancelDownBtn.setOnClickListener(btnClickListener);
        dialog.show();
    }

    /**
     * Returns true only when the archive parses, its package name equals this app's, it carries at
     * least one signature, and its signature array equals the installed one element by element in
     * order. Any exception yields false.
     */
    private static boolean hasInstalledSignature(Context context, File apk) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
                    PackageManager.GET_SIGNATURES);
            if (archive == null || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            return archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }
}
