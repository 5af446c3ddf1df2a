/*
 * Handles two broadcasts. On ChatActi's sent result, it marks the stored outgoing row as sent when
 * sending succeeded. On an incoming SMS, it stores each part as an unread received message, but
 * only when the sender is a registered friend.
 */
package kr.eltaria.hider;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * 친구의 SMS 수신 저장, ChatActi 가 보낸 SMS 의 발신 결과 처리
 */
public class SmsReceiver extends BroadcastReceiver 
{
	public static final String ACTION_SENT = "kr.eltaria.hider.SMS_SENT";

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		if (ACTION_SENT.equals(intent.getAction()))
		{
			// 발신 완료: 35 -> 36
			if (getResultCode() == Activity.RESULT_OK)
			{
				MsgDBHandler msgDBHandler = MsgDBHandler.open(context);
				// The default of -1 is used only when the extra is missing, and it matches no row.
				msgDBHandler.updateWhoread(intent.getLongExtra("rowId", -1), 36);
				msgDBHandler.close();
			}
			return;
		}

		// A long message can arrive in several parts; each part is checked and stored as its own
		// row.
		for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent))
		{
			String number = sms.getOriginatingAddress();
			ContactDBHandler dbHandler = ContactDBHandler.open(context);

			// 등록된 친구의 메시지만 보관 (수신, 미확인)
			if (dbHandler.getStateByPhone(number) > 0)
			{
				MsgDBHandler msgDBHandler = MsgDBHandler.open(context);
				// Type 1 marks the row as received and 10 as unread.
				msgDBHandler.insertMsg(number, sms.getMessageBody(), System.currentTimeMillis(), 1, 10);
				msgDBHandler.close();
				dbHandler.touchContactByPhone(number);
			}
			dbHandler.close();
		}
	}
}
