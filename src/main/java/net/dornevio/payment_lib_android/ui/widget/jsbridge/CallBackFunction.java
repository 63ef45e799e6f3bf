/*
 * Receives a handler's reply string, which the bridge passes on to the page.
 */
package net.dornevio.payment_lib_android.ui.widget.jsbridge;

public interface CallBackFunction {

	void onCallBack(String data);

}
