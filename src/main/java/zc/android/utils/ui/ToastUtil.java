/*
 * Shows a short toast. On API levels up to Lollipop it also centres the toast and inserts an empty
 * ImageView at the top of the toast's view.
 */
package zc.android.utils.ui;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class ToastUtil
{
    private ToastUtil()
    {
        
    }

    public static void showMsg(Context context, String msg)
    {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
        {
            toast.show();
        }
        else
        {
            toast.setGravity(Gravity.CENTER, 0, 0);
            // The cast expects the default toast view to be a LinearLayout; any other view type
            // throws ClassCastException.
            android.widget.LinearLayout layout = (LinearLayout) toast.getView();
            ImageView img = new ImageView(context);
            layout.addView(img, 0);
            toast.show();
        }
        
    }
    
}
