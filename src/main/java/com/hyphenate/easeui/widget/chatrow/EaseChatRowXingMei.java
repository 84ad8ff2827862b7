/*
 * Inflates a received-row layout that shows the message text with smiley spans, plus action
 * buttons driven by two message attributes. When the views are found, msgType picks which buttons
 * appear, and msgData, parsed as JSON, supplies the ids and contact fields that their click
 * handlers pass on. Type 100 links to a repair order and to a chat with the other party, and type
 * 110 links to an event. A long press on the bubble offers copy and delete, and delete is sent as
 * a broadcast carrying the message id.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chatuidemo.db.DemoDBManager;
import com.hyphenate.chatuidemo.db.UserApiModel;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.exceptions.HyphenateException;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.ui.event.EventDetailAct;
import com.melvodor.client.android.ui.message.chat.ChatActivity;
import com.melvodor.client.android.ui.property.RepairOrderDetailAct;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EaseChatRowXingMei extends EaseChatRow{


	protected ClipboardManager clipboard;
	private TextView contentView;
	private TextView btn_1;
	private TextView btn_2;
	private Context mContext;
	private ViewGroup bubble;
	private String msgData;
	public EaseChatRowXingMei(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
		mContext=context;
	}

	@Override
	protected void onInflatView() {
		inflater.inflate(R.layout.ease_row_received_xingmei, this);
	}

	@Override
	protected void onFindViewById() {
		clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		contentView = (TextView) findViewById(R.id.tv_chatcontent);
		btn_1=(TextView) findViewById(R.id.btn_1);
		btn_2=(TextView) findViewById(R.id.btn_2);
		bubble=(ViewGroup) findViewById(R.id.bubble);
		try {
			// getStringAttribute without a default throws HyphenateException when it cannot return
			// msgType, which skips all button setup. msgData defaults to empty, and an empty value
			// also leaves the buttons as the layout defines them.
			final String msgType = message.getStringAttribute("msgType");
			msgData=message.getStringAttribute("msgData","");
			if(StringUtil.isNotEmpty(msgData)){
				// Malformed JSON throws a JSONException, which is swallowed. The long-click
				// handler is still attached because it is set after the try block.
				final JSONObject json=new JSONObject(msgData);
				if(json!=null){
					if(TextUtils.equals(msgType,"100")){
						btn_1.setVisibility(View.VISIBLE);
						btn_2.setVisibility(View.VISIBLE);
						btn_1.setText(getResources().getString(R.string.makerstar_repair_see_order));
						btn_2.setText(getResources().getString(R.string.makerstar_repair_letter_TA));
						btn_1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(mContext,RepairOrderDetailAct.class);
								intent.putExtra("type","xingmei");
								// optString returns an empty string for a missing key, so the
								// detail screen can receive an empty id.
								intent.putExtra("id", json.optString("handle_repair_id"));
								mContext.startActivity(intent);
							}
						});
						btn_2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// When the current user's Hyphenate name matches the target's, the
								// user gets an error toast instead of a chat. Otherwise the target
								// contact is written to the local database, with an empty
								// password, before ChatActivity opens.
								if(TextUtils.equals(App.getInstance().user.getHxUsername(),json.optString("to_hx_username"))){
									ToastUtil.show(mContext, mContext.getResources().getString(R.string.makerstar_repair_letter_error));
								}else{
									//跳聊天界面
									//存储到db
									UserApiModel apiModel=new UserApiModel();
									apiModel.setAvatar(json.optString("to_memberPhoto"));
									apiModel.setMemberid(json.optString("to_memberId"));
									apiModel.setNick(json.optString("to_memberName"));
									apiModel.setEaseMobPassword("");
									apiModel.setEaseMobUserName(json.optString("to_hx_username"));
									DemoDBManager.getInstance().createOrUpdate(apiModel);
									Intent in=new Intent(mContext, ChatActivity.class);
									in.putExtra("userId",json.optString("to_hx_username"));
									in.putExtra("nick",json.optString("to_memberName"));
									in.putExtra("avater",json.optString("to_memberPhoto"));
									mContext.startActivity(in);
								}
							}
						});
					}else if(TextUtils.equals(msgType,"110")){
						btn_1.setVisibility(View.VISIBLE);
						btn_2.setVisibility(View.GONE);
						btn_1.setText(getResources().getString(R.string.makerstar_message_see_event));
						btn_1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(mContext, EventDetailAct.class);
								intent.putExtra("id", json.optString("activity_id"));
								mContext.startActivity(intent);
							}
						});

					}
				}
			}

		} catch (JSONException e) {

		} catch (HyphenateException e) {
			e.printStackTrace();
		}
		bubble.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Item 0 copies the body, cast to a text message body, to the clipboard. Item 1
				// only broadcasts the message id under the app's action string, so removal is left
				// to whichever receiver listens for it. Returning true consumes the long press.
				ImageView mask = (ImageView)v.getTag();
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setItems(new String[]{"复制","删除"}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch(which){
							case 0:
								clipboard.setPrimaryClip(ClipData.newPlainText(null, ((EMTextMessageBody) message.getBody()).getMessage()));
								break;
							case 1:
								Intent delete=new Intent("com.melvodor.client.android.message");
								delete.putExtra("msg_id",message.getMsgId());
								context.sendBroadcast(delete);
								break;
						}
					}
				});
				builder.show();
				return true;
			}
		});
	}

	@Override
	protected void onUpdateView() {
		// Refreshes the whole list through the shared adapter, not just this row.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onSetUpView() {
		EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
		// Emoji codes in the text become image spans before the text is set.
		Spannable span = EaseSmileUtils.getSmiledText(context, txtBody.getMessage());
		// 设置内容
		contentView.setText(span, TextView.BufferType.SPANNABLE);

	}

	@Override
	protected void onBubbleClick() {
	}

	/**
	 * Only item id 0 shows a toast, and returning true reports every item as handled.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 0:
				Toast.makeText(context, "添加", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
		}

		return true;
	}

	/**
	 * Fetches the blacklist from the server on a background thread. A HyphenateException is
	 * printed, and the task completes with null either way.
	 */
	class AsyncTaskUtil extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				List<String> mList = EMClient.getInstance().contactManager().getBlackListFromServer();
				if(mList != null && !mList.isEmpty()){

					for(int i = 0; i < mList.size(); i ++){
					}
				}
			} catch (HyphenateException e) {
				e.printStackTrace();
			}
			return null;
		}

	}

}
