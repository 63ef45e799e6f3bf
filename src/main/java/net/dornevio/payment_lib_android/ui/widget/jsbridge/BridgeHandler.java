/*
 * Receives one bridge call's data and a function for replying to the page.
 */
package net.dornevio.payment_lib_android.ui.widget.jsbridge;

public interface BridgeHandler {

	void handle(String data, CallBackFunction function);

}
