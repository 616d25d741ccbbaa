/*
 * Hands the text, number and sender to a BackgroundTask and runs it on a new thread.
 */
package unnamed;

public final class BackgroundRunner
{
  public final void runInBackground(String text, String number, PaymentSender sender)
  {
    new Thread(new BackgroundTask(this, number, text, sender)).start();
  }
}
