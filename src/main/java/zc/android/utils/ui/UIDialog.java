package zc.android.utils.ui;

import android.app.Dialog;
import android.content.Context;

import zc.android.utils.base.BaseDialog;

public class UIDialog extends BaseDialog{

	/**
	 * Static, so all instances share one dialog; closeDialog dismisses whichever one showDialog
	 * created last.
	 */
	private static Dialog loadingDialog;
	@Override
	public void showDialog(Context context) {
		loadingDialog = new Dialog(context);
		System.out.println("loadingDialog = "+loadingDialog +" , text = " +text);
		if(loadingDialog!=null){
			loadingDialog.show();
		}
	}

	@Override
	public void closeDialog() {
		if(loadingDialog!=null){
			loadingDialog.dismiss();
		}
	}

}
