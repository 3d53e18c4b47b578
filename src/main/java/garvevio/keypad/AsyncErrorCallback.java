/*
 * Listener interface with one method that receives an error message string.
 */
package garvevio.keypad;

public interface AsyncErrorCallback {
    void onError(String message);
}
