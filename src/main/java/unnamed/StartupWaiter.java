package unnamed;

/**
 * Polls once a second, up to getTimeout(owner) times, for connection state 1. On timeout with state
 * still 0, it marks failure and reports 0.
 */
final class StartupWaiter extends Thread
{
    private final PayFlowClient owner;
    StartupWaiter(PayFlowClient client)
    {
        owner = client;
    }

    @Override
	public final void run()
    {
        int index = 0;
        int max = PayFlowClient.getTimeout(owner);
        do
        {
            if(index < max && PayFlowClient.getConnState(owner) != 1)
            {
                index++;
                try
                {
                    Thread.sleep(1000L);
                }
                catch(InterruptedException ie)
                {
                }
            } else
            if(index >= max && PayFlowClient.getConnState(owner) == 0)
            {
                PayFlowClient.markConnFailed(owner);
                PayFlowClient.getCallback(owner).onResult(0);
                return;
            } else
            {
                return;
            }
        } while(true);
    }
}
