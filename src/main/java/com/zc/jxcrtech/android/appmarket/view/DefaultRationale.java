/*
 * Supplies the permission library's rationale step as a dialog that the back key can't dismiss.
 * The request therefore stays pending until the user presses one of the two buttons. "授予" resumes
 * the request through the executor, and "拒绝" cancels it.
 */
package com.zc.jxcrtech.android.appmarket.view;

import android.content.Context;
import android.content.DialogInterface;

import com.yanzhenjie.alertdialog.AlertDialog;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

/**
 * <p>默认的显示Rationale。</p>
 */
public final class DefaultRationale implements Rationale {
    @Override
    public void showRationale(Context context, Object data, final RequestExecutor executor) {
        AlertDialog.newBuilder(context)
                .setCancelable(false)
                .setTitle("友好提醒")
                .setMessage("你已经拒绝必要的权限,为了更好的体验清理授予权限，否则无法正常使用")
                .setPositiveButton("授予", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 如果用户继续：
                        executor.execute();
                    }
                })
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 如果用户中断：
                        executor.cancel();
                    }
                })
                .show();
    }
}
