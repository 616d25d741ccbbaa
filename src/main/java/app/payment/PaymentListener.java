package app.payment;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Billing entry points called from the game and the test page; PaymentFlow implements them along
 * with PaymentCallback.
 */
public interface PaymentListener {
	
	/**
	 * 启动计费服务，补扣尚未支付的计费
	 */
	public void startService() ;
	
	
	/**
	 * MIDLET开始支付
	 * @param midlet 正在运行的MIDLET
	 * @param callBackDisplayable 回调的Displayable
	 * @param amount 支付的金额，以元为单位
	 * @param paymentCode 计费代码
	 * @return 是否支付成功
	 */
	public boolean pay(MIDlet midlet,Displayable callBackDisplayable,int amount,String paymentCode,int trackId);
	
	
	/**
	 * 将MIDLET交给控制器处理
	 * @param midlet 当前的MIDLET
	 */
	public void detachMidlet(MIDlet midlet);
	
	/**
	 * 将MIDLET交给控制器处理，测试页面的退出命令调用此函数
	 * @param midlet 当前的MIDLET
	 */
	public void attachMidlet(MIDlet midlet);
	
	/**
	 * 设置GameCanvas使用的字符串
	 * @param priorityCode 传给GameCanvas的字符串
	 */
	public void setPriorityCode(String priorityCode);
}
