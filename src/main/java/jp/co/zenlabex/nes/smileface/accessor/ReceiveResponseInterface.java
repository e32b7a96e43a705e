/*
 * Callback for a textual result and an int error status.
 */
package jp.co.zenlabex.nes.smileface.accessor;

public interface ReceiveResponseInterface {
	public void receiveResult(String result);
	public void receiveResponseStatus(int error);
}
