/*
 * BaseDialog implementation that shows a plain Dialog in showDialog and dismisses it in
 * closeDialog; the inherited text is only printed.
 */
package zc.android.utils.ui;

import android.app.Dialog;
import android.content.Context;

import zc.android.utils.base.BaseDialog;

public class UIDialog extends BaseDialog{

	/**
	 * Each instance closes the dialog that its own showDialog created.
	 */
	private Dialog loadingDialog;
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
		// Lets closeDialog run before any showDialog without failing.
		if(loadingDialog!=null){
			loadingDialog.dismiss();
		}
	}

}
