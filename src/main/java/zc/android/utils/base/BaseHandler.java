package zc.android.utils.base;

import android.os.Handler;

/**
 * HANDLER公共部分
 */
public class BaseHandler extends Handler {
}
