package unnamed;

public final class BackgroundRunner
{
  public final void runInBackground(String paramString1, String paramString2, PaymentSender paramPaymentSender)
  {
    // The two strings reach the task in swapped order, the second one first.
    new Thread(new BackgroundTask(this, paramString2, paramString1, paramPaymentSender)).start();
  }
}
