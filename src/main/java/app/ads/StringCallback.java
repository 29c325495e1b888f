/*
 * Callback that receives a single string result.
 */
package app.ads;

public interface StringCallback {

	public void onResult(String text);

}
