package app.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import app.payment.PaymentListener;
import flow.PaymentFlowProvider;
import unnamed.AppContext;
import unnamed.Channel;

/**
 * Test page that shows the SMS channel in use and the priority code, then starts charging unpaid
 * pending payments.
 */
public class PaymentMidlet extends MIDlet{

	public void startApp() {
		try{
		
			Display display = Display.getDisplay(this);
			Form form = new Form("测试页面");
			// At most two characters are accepted, so the amount sent to pay has at most two
			// digits.
			TextField amountField = new TextField("要支付的金额：","1",2,TextField.NUMERIC);
			StringItem resultItem = new StringItem("","");
			form.append(amountField);
			form.append(resultItem);
			Command payCommand = new Command("支付",Command.OK,1);
			Command exitCommand = new Command("退出",Command.CANCEL,1);
			form.addCommand(payCommand);
			form.addCommand(exitCommand);
			Channel channel = AppContext.getInstance().getSmsChannel();
			// The default channel is used only for the text shown on this form.
			if(channel == null){
				form.append("找不到对应的通道，使用默认的通道\n");
				channel = AppContext.getInstance().getDefaultChannel();
			}
			form.append("通道：" + channel.getName());
			form.append("\n是否免提：" + (channel.getType()  ==   3));
			form.append("优先码为:"+ AppContext.getInstance().getPriorityCode());
			form.setCommandListener(new PaymentCommandListener(this,payCommand,this,form,amountField,resultItem,exitCommand));
			display.setCurrent(form);
			PaymentListener listener = PaymentFlowProvider.instance();
			listener.setPriorityCode("/title.png");
			listener.startService();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}
}
