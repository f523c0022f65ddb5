/*
 * Connects the chat message queue, the local chat database and the user's alerts. The constructor
 * registers three broadcast receivers that call back into this object. Incoming messages reach
 * onMessageReceived, which stores them and then either alerts in the foreground or posts a
 * notification. Send results and read reports change stored message states. Outgoing messages are
 * stored, get a delayed timeout message, and are then sent through MessageQueueService. Each
 * change to stored messages is followed by a "chat_message_data_updated" broadcast so that
 * listening screens can reload.
 */
package com.taldatec.yueta.chatnotify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Message;
import android.os.Vibrator;

import com.taldatec.yueta.R;
import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.chat.ChatActivity;
import com.taldatec.yueta.chat.ChatController;
import com.taldatec.yueta.contact2.YuetaDatabaseHelper;
import com.taldatec.yueta.model.ChatMessage;
import com.taldatec.yueta.model.ContentType;
import com.taldatec.yueta.model.Direction;
import com.taldatec.yueta.model.Message2;
import com.taldatec.yueta.model.MessageState;
import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.model.ReadStatus;
import com.taldatec.yueta.service.MessageQueueService;
import com.taldatec.yueta.util.NotificationSettings;
import com.taldatec.yueta.util.Util;

// centralized chat message manager.
public class ChatMessageManager {
	/**
	 * Package-private because SendResultReceiver reads it directly for database access and
	 * broadcasts.
	 */
	Context context;
	
	/**
	 * Each receiver keeps a reference back to this manager, and registerReceivers binds each one
	 * to its action.
	 */
	private BroadcastReceiver chatReceiver = new ChatMessageReceiver(this);
	private BroadcastReceiver sendResultReceiver = new SendResultReceiver(this);
	private BroadcastReceiver readStateReceiver = new ReadStateReceiver(this);

	/**
	 * Delivers the delayed per-message timeouts that sendMessage schedules.
	 */
	private SendTimeoutHandler timeoutHandler;
	
	public ChatMessageManager(Context context) {
		this.context = context;
		registerReceivers();
		
		// SendTimeoutHandler uses Handler's no-argument constructor, so the constructing thread
		// must have a Looper, and timeouts run on that thread.
		timeoutHandler = new SendTimeoutHandler(this.context);
	}

	

    /**
     * Changes the notification's sound and vibrate fields to match the ringer mode and user
     * settings. Vibration is never left to the notification; vibrate2 runs it at once for 200 ms.
     * In normal mode with both settings off, no branch matches and the notification stays as
     * constructed.
     */
    private void applyRingerPolicy(Notification notification)
    {
    	AudioManager volMgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    	Util.logError("", "=====volMgr"+volMgr.getRingerMode());
		switch(volMgr.getRingerMode())
	    {
	    case AudioManager.RINGER_MODE_SILENT:
	    	 notification.sound = null;
		     notification.vibrate = null;
	    	break;
	    case AudioManager.RINGER_MODE_VIBRATE:
	    	notification.sound = null;  
	        vibrate2(context,200);  
	    	break;
	    case AudioManager.RINGER_MODE_NORMAL:
	       if(NotificationSettings.isSoundOn(context) && !NotificationSettings.isVibrateOn(context))
	       {
	    	   Util.logError("", "sound"); 
	    	   notification.defaults |= Notification.DEFAULT_SOUND;
			   notification.vibrate=null;	
	       } 
	       else if(!NotificationSettings.isSoundOn(context) && NotificationSettings.isVibrateOn(context))
	       {
	    	   Util.logError("", "vibrate");   
	    	   vibrate2(context,200);
	    	   notification.sound=null;	
	       }
	       else if(NotificationSettings.isSoundOn(context) && NotificationSettings.isVibrateOn(context))
	       {
	    	   notification.defaults |= Notification.DEFAULT_SOUND;
	       	   vibrate2(context,200);
	    	   Util.logError("", "sound+vibrate");   
	       }
	    	break;
	    default:
			break;
	    }
   
    }
    
    
    
    /**
     * Each call makes its own MediaPlayer for the default notification sound and prepares it
     * synchronously on the calling thread.
     */
    public static void playDefaultRingtone(Context mContext){  
        
        MediaPlayer mMediaPlayer =  new MediaPlayer();  
        try{  
            mMediaPlayer.reset();  
            
            //设置播放内容；  
            Uri url= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);   
            mMediaPlayer.setDataSource(mContext,url);  
            
            mMediaPlayer.prepare();  
            
            // Frees the player once playback ends, because the caller holds no reference to it.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mMediaPlayer.start();  
            }  
         catch (Exception e) {  
             e.printStackTrace();  
             // If setup fails, the player is released here, since the completion listener will
             // never fire.
             mMediaPlayer.release();
         }  
    }  


    
    /**
     * Runs one vibration lasting the given number of milliseconds.
     */
    public static void vibrate2(Context mContext,long milliseconds)
   	{
   		Vibrator mVibrator = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
   		mVibrator.vibrate(milliseconds);
   	}
	
	// update the state of the message the send result refers to
	void saveIncomingMessage(MsgValues message) {
		// Field "n" carries the sequence; -1 is used when the field is absent and is passed on
		// unchanged.
		long sequence = message.getLong("n", -1);
		// mark state as unread
		MessageState state = MessageState.NotRead;

		YuetaDatabaseHelper.getInstance(context).updateChatMessageState(sequence, state);
		
		// let chat activity know
		broadcastDataUpdated();
	}
	
	/**
	 * These actions must match the ones passed to MessageQueueService in subscribeChatQueues and
	 * sendMessage.
	 */
	private void registerReceivers() {
		context.registerReceiver(chatReceiver, new IntentFilter("com.taldatec.action.receive_chat_message"));
		context.registerReceiver(sendResultReceiver, new IntentFilter("com.taldatec.action.receive_send_chat_message"));
		context.registerReceiver(readStateReceiver, new IntentFilter("com.taldatec.action.receive_message_read"));
	}
	
	/**
	 * Minutes are written only when nonzero, e.g. 75 becomes 1'15" and 42 becomes 42".
	 */
	private String formatDuration(int sec) {
		int minutes = sec / 60;
		int seconds = sec % 60;
		
		StringBuilder builder = new StringBuilder();
		if (minutes > 0) {
			builder.append(minutes).append('\'');
		}
		builder.append(seconds).append('"');
		
		return builder.toString();
	}
	
	
	
	private void broadcastDataUpdated() {
		context.sendBroadcast(new Intent("com.taldatec.action.chat_message_data_updated"));
	}
	
	// notify new message:
	// 1. in foreground, just make a sound or vibrate, or both.
	// 2. in background, post a notification.
	private void notifyNewMessage(ChatMessage msg) {
		// In the foreground only a sound or vibration is given, and no Message2 or notification is
		// built.
		YuetaApp app = YuetaApp.getInstance();
		if (app.isAppForeground()) {
			alertInForeground();
		}
		else {
			// in background, show notification
			int uid ;
			int owner;
			// uid is always the other party and owner the local user, so for a sent message the
			// roles of from and to are swapped.
			if (msg.getDirection() == Direction.Send) {
				uid = (int) msg.getToUid();
				owner = (int) msg.getFromUid();
			}
			else {
				uid = (int) msg.getFromUid();
				owner = (int) msg.getToUid();
			}
			
			// Builds the contact record that ChatActivity receives as an extra when the
			// notification is tapped.
			Message2 contact = new Message2();
			contact.setContent(msg.getContent());
			contact.setContentType(msg.getContentType());
			contact.setDistance((float) msg.getDistance());
			contact.setHeaderImg(msg.getHeadImg());
			contact.setLastTime(System.currentTimeMillis());
			contact.setNick(msg.getNick());
			contact.setOwner(owner);
			contact.setRecordTime(msg.getRecordTime());
			contact.setSex(msg.getSex());
			contact.setUid(uid);
			// Messages we sent count as answered; received ones stay NotRead.
			ReadStatus hasResponse = msg.getDirection() == Direction.Send ?
					ReadStatus.Responsed : ReadStatus.NotRead;
					
			contact.setHasResponse(hasResponse);
			contact.setGateway(msg.getGateway());
			contact.setFriend(msg.isRelation());
			
			// get the notification manager
	        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

	        // instantiate the notification
	        Notification n = new Notification(R.drawable.ic_launcher, "收到短消息", System.currentTimeMillis());
	        // If the ring policy calls for vibration, it has already run here, even if isReceiveOn
	        // later suppresses the notification.
	        applyRingerPolicy(n);
	        // Plain assignment replaces any existing flags instead of adding to them.
	        n.flags = Notification.FLAG_AUTO_CANCEL;
			
	        // define the intent to launch chat activity
	        Intent i = new Intent(context, ChatActivity.class);
			i.putExtra("com.taldatec.yueta.key.to_uid", uid);
			i.putExtra("com.taldatec.yueta.key.contact", contact);
			i.putExtra("com.taldatec.yueta.key.is_friend", contact.isFriend());
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

	        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and swaps in the
	        // latest extras, so a tap opens the most recent sender's chat.
	        PendingIntent pi = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
	        // The preview text comes from buildMessagePreview, so audio and picture messages show
	        // labels rather than raw content.
	        n.setLatestEventInfo(context, "暖暖", contact.getNick() + ": " + buildMessagePreview(contact), pi);

	        // The fixed id R.string.app_name makes each new notification replace the previous one.
	        if( NotificationSettings.isReceiveOn(context))//只有收到通知开
	        nm.notify(R.string.app_name, n);
		}
	}
	
	// play sound or vibrate, depending on ringer mode and user preference
	private void alertInForeground() {
		// Follows the same ringer and settings rules as applyRingerPolicy but plays the sound
		// directly. Silent mode, or normal mode with both settings off, produces nothing.
		AudioManager volMgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	    switch(volMgr.getRingerMode())
	    {
	    case AudioManager.RINGER_MODE_SILENT:
	    	break;
	    case AudioManager.RINGER_MODE_VIBRATE:
	    	vibrate2(context,200);   
	    	break;
	    case AudioManager.RINGER_MODE_NORMAL:
	       if(NotificationSettings.isSoundOn(context) && !NotificationSettings.isVibrateOn(context))
	       {
	    	   Util.logError("", "sound");  
	    	   playDefaultRingtone(context);
	       } 
	       else if(!NotificationSettings.isSoundOn(context) && NotificationSettings.isVibrateOn(context))
	       {
	    	   Util.logError("", "vibrate");   
	    	   vibrate2(context,200);
	    	  
	       }
	       else if(NotificationSettings.isSoundOn(context) && NotificationSettings.isVibrateOn(context))
	       {
	    	   playDefaultRingtone(context);
	       		vibrate2(context,200);
	    	   Util.logError("", "sound+vibrate");   
	       }
	    	break;
	    }
	}


    //接到服务器推送的聊天信息保存到本地数据库
	final void onMessageReceived(ChatMessage msg) {
		// add message to database
		YuetaDatabaseHelper.getInstance(context).insertChatMessage(msg);
		// Refreshes the latest-contact data after the insert, so that it includes this message.
		YuetaApp.getInstance().getWishManager().updateLatestContact();

		context.sendBroadcast(new Intent("com.taldatec.action.chat_message_data_updated"));
		
		broadcastDataUpdated();
		YuetaApp.getInstance().notifyContactMessageUpdated(true);
		// notifyNewMessage shows a notification, or just vibrates or sounds the alert.
		notifyNewMessage(msg);
		
		// The new-message flag is set only when the chat screen is not on top and the message's
		// to-uid differs from ChatController's current uid.
		if (!YuetaApp.getInstance().isTopActivity(ChatActivity.class)
				&& msg.getToUid() != ChatController.getCurrentUid())
		{
			YuetaApp.getInstance().setHasNewMessage(true);
		}

	}
	
	/**
	 * Audio gives a bracketed label with the formatted length, e.g. recordTime 75 shows 1'15".
	 * Picture gives a fixed label. Any other type keeps the text content.
	 */
	protected String buildMessagePreview(Message2 contact) {
		ContentType type = contact.getContentType();
		String preview = contact.getContent();
		
		int recordTime = contact.getRecordTime();
		
		switch (type) {			
		case Audio:
			preview = String.format("[语音 %s]",
			formatDuration(recordTime));
			break;
			
		case Picture:
			preview = "[图片]";
			break;
		}
		
		return preview;
	}
	
	
	
	/**
	 * Registers two named queue handlers so that the service rebroadcasts chat messages and read
	 * reports under the actions the receivers listen for.
	 */
	public void subscribeChatQueues() {
		// We subscribe the queue for receiving chat messages. 
		MessageQueueService.registerNamedHandler(context, false, "receive_mssage",
			"chat", "com.taldatec.action.receive_chat_message");
		
		// ...and the queue for receiving read state
		MessageQueueService.registerNamedHandler(context, false, "change_message_read",
				"chat", "com.taldatec.action.receive_message_read");
	}
	
	
	// notify the server that all messages sent by the given user are read by me
	public void notifyMessagesRead(int fromUid) {
		// The request is named notify_message_read under tag "chat", and its parameters are nested
		// under key "p".
		MsgValues notify = new MsgValues();
		notify.setName("notify_message_read");
		notify.setTag("chat");
		
		MsgValues params = new MsgValues();
		
		// notify the owner: my uid
		YuetaApp app = YuetaApp.getInstance();
		params.putInteger("my_uid", app.getLoginUid());
		
		// the owner: the other end where the message is sent to
		params.putInteger("to_uid", fromUid);
		
		notify.putMap("p", params);
		MessageQueueService.sendMessage(context, notify);
		
		// change read status in local db
		YuetaDatabaseHelper helper = YuetaDatabaseHelper.getInstance(context);
		// The local read marking runs right after sendMessage, without waiting for a server reply.
		helper.markReceivedMessagesRead(fromUid);
	}

	/**
	 * Nothing is deleted; the row is marked as a send error, and the broadcast goes out only if
	 * the helper reports success.
	 */
	public void removeMessage(long sequence) {
		boolean success = YuetaDatabaseHelper.getInstance(context).markChatMessageSendError(sequence);
		if (success) {
			context.sendBroadcast(new Intent("com.taldatec.action.chat_message_data_updated"));
		}
	}
	
	/**
	 * Order matters here: the message is stored with all fields first, then the timeout is
	 * scheduled, then display-only keys are stripped, then the result handler is registered and
	 * the message is sent.
	 */
	public void sendMessage(ChatMessage chat) {
		// store to database
		YuetaDatabaseHelper.getInstance(context).insertChatMessage(chat);
		
		// we handle send timeouts
		Message timeoutMsg = new Message();
		// The sequence is boxed as a Long, which is the only obj type SendTimeoutHandler acts on.
		timeoutMsg.obj = chat.getSequence();
		// Messages with a file get 300 seconds before being marked failed; others get 120.
		int delay = chat.hasFile() ? 300 * 1000 : 120 * 1000;
		timeoutHandler.sendMessageDelayed(timeoutMsg, delay);
		
		// send via message queue
		MsgValues messageToSend = chat.getMap("p");
		// removes some unused parameters in the message to send
		messageToSend.remove("created_at");
		messageToSend.remove("nick");
		messageToSend.remove("head_img");
		messageToSend.remove("sex");
		messageToSend.remove("distance");
		messageToSend.remove("relation");
		// Registers a per-message handler so that the send result comes back as a
		// receive_send_chat_message broadcast to SendResultReceiver.
		MessageQueueService.registerMessageHandler(context, false,
				chat, "com.taldatec.action.receive_send_chat_message");
		MessageQueueService.sendMessage(context, chat);
		
		broadcastDataUpdated();
	}

	/**
	 * Called by ReadStateReceiver; listeners are notified only when the helper reports success.
	 */
	public void clearMessagesFrom(int uid) {
		boolean success = YuetaDatabaseHelper.getInstance(context).markMessagesReadFrom(uid);
		if (success) {
			context.sendBroadcast(new Intent("com.taldatec.action.chat_message_data_updated"));
		}
	}



	/**
	 * The old row is marked as a send error, and the message is then sent again under a new
	 * sequence.
	 */
	public void resendMessage(ChatMessage chat) {
		long sequence = chat.getSequence();
		
		YuetaDatabaseHelper.getInstance(context).markChatMessageSendError(sequence);
		broadcastDataUpdated();
		
		chat.refreshSequence();
		chat.setState(MessageState.Sending);
		// Removing "_id" and refreshing the sequence lets insertChatMessage store the resend as
		// its own row instead of reusing the old one.
		chat.remove("_id");
		chat.setName("send_message_p2p");
		chat.setTag("chat");
		// The creation time is stored in whole seconds since the epoch.
		chat.setCreatedAt((int) (System.currentTimeMillis() / 1000));
		
		sendMessage(chat);

	}
}
