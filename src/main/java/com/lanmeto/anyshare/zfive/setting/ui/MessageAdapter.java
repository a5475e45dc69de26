/*
 * Shows a list of sharing and reminder messages, one row per Five_MessageInfo, and lets the user
 * mark a message read. getView recycles rows through ViewHolder and hands each one to bindView.
 * bindView fills text and visibility from the message type, permissions and dates, wires the read
 * button to MessageClient and starts an asynchronous thumbnail load. The unread count is stored in
 * AppPreferences under "unread_message_num" and is shared by getUnreadCount, the read callback and
 * the app badge.
 */
package com.lanmeto.anyshare.zfive.setting.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;
import com.lanmeto.anyshare.zfive.global.TransportConfig;
import com.lanmeto.anyshare.zfive.inner.bean.Five_OwnerAndPermInfo;
import com.lanmeto.anyshare.zfive.util.FileCacheManager;
import com.lanmeto.anyshare.zfive.util.ImageUtils;
import com.lanmeto.anyshare.zfive.util.NetworkUtils2;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.docapi.FileClient;
import com.lanmeto.libcommon.docapi.MessageClient;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.bean.Five_MessageInfo;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.utils.BadgeUtil;
import com.lanmeto.libcommon.zfive.util.DateUtils;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class MessageAdapter  extends BaseAdapter{
	public Context context;
	public ArrayList<Five_MessageInfo> messages;
	private FileClient imageLoader;
	private FileCacheManager keyGenerator;
	public MessageClient messageApi;

	/**
	 * The thumbnail FileClient is built once, from the user id, token, domain and "efast" port
	 * read from AppPreferences at construction time; the port falls back to
	 * TransportConfig.DEFAULT_SECURE_PORT when none is stored.
	 */
	public MessageAdapter(Context context,ArrayList<Five_MessageInfo> messages,MessageClient messageApi){
		this.context = context;
		this.messages = messages;
		this.messageApi=messageApi;
		imageLoader = new FileClient(context, AppPreferences.getUserId(context), AppPreferences.getTokenId(context),
				AppPreferences.getDomain(context), AppPreferences.getStringValue("efast",
				TransportConfig.DEFAULT_SECURE_PORT,context));
		keyGenerator = new FileCacheManager(context);
	}

	/**
	 * Only swaps the reference, so the list does not redraw until notifyDataSetChanged is called.
	 */
	public void setMessages(ArrayList<Five_MessageInfo> messages) {
		this.messages = messages;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	/**
	 * The position doubles as the id, so ids are not stable across list changes.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A row is inflated and its child views are cached in a ViewHolder tag only when no recycled
	 * view is offered. A recycled row keeps the text, visibility and listeners of its previous
	 * message until bindView overwrites them.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = View.inflate(context, R.layout.zfive_message_adapter_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		bindView(holder, messages.get(position));
		return convertView;
	}

	public void bindView(final ViewHolder holder ,final Five_MessageInfo message){
		// The shown name is the part of the url after the last slash: "docs/a/report.pdf" gives
		// "report.pdf". A url with no slash is shown whole.
		String docname = message.getUrl();

		if(message.getUrl().lastIndexOf("/") != -1){
			docname = message.getUrl().substring(message.getUrl().lastIndexOf("/")+1);
		}

		holder.fileName.setText(docname);
		holder.icon.setImageResource(message.getDrawable(docname, message.isIsdir()));
		holder.redPoint.setVisibility(message.isIsread() ? View.GONE:View.VISIBLE);
		holder.readMessage.setVisibility(message.isIsread() ?View.GONE:View.VISIBLE);
		// getTime is divided by 1000 before building a Date, which takes milliseconds, so the
		// stored value is read as microseconds: 1700000000000000 becomes 1700000000000 ms.
		holder.fileTime.setText(DateUtils.formatDateTime(new Date(message.getTime()/1000)));//设置消息发送时间
		holder.highLevelFile.setVisibility(SharedPreference.getBoolean("institute707", false)?View.VISIBLE:View.GONE);

		String sendStr = "";

		if(message.getType() == 28){
			// For type 28 the day count is the result of DateUtils.daysBetween plus one, so a
			// result of 0 is shown as 1. Both times get the same divide-by-1000 as the send time.
			sendStr = String.format(ResourceUtil.getString(R.string.message_remind_days_from_due_date, context), DateUtils.daysBetween(message.getTime()/1000, message.getDuedate()/1000) + 1);
		}else if(message.getType()%2 == 0){//取消分享
			if("user".equals(message.getAccessortype())){
				sendStr = String.format(ResourceUtil.getString(R.string.send_to_you_cancle_share, context), message.getSender());
			}else{
				sendStr = String.format(ResourceUtil.getString(R.string.send_to_access_cancle_share, context), message.getSender(),message.getAccessorname());
			}
		}else{
			if("user".equals(message.getAccessortype())){
				sendStr = String.format(ResourceUtil.getString(R.string.send_to_you_share_file, context), message.getSender());
			}else{
				sendStr = String.format(ResourceUtil.getString(R.string.send_to_access_share_file, context), message.getSender(),message.getAccessorname());
			}
		}
		holder.fileSend.setText(sendStr);

		String allowPermStr = ResourceUtil.getString(R.string.message_perm_allow, context);
		String denyPermStr = ResourceUtil.getString(R.string.message_perm_refuse, context);
		// Types below 3 show the allow and deny rows only when their value is positive. Types 3
		// and 4 always show the owner permission text in the allow row and hide deny. Type 28
		// hides both rows just after this chain.
		if(message.getType() < 3){
			//允许权限
			if(message.getAllowvalue() > 0) {
				holder.allowPerm.setVisibility(View.VISIBLE);
				allowPermStr = String.format(allowPermStr, Five_OwnerAndPermInfo.getAllowPermStr(message.getAllowvalue(), context));
				holder.allowPerm.setText(allowPermStr);
			}else{
				holder.allowPerm.setVisibility(View.GONE);
			}
			//拒绝权限
			if(message.getDenyvalue() > 0) {
				holder.denyPerm.setVisibility(View.VISIBLE);
				denyPermStr = String.format(denyPermStr, Five_OwnerAndPermInfo.getRefusePermStr(message.getDenyvalue(),-1, context));
				holder.denyPerm.setText(denyPermStr);
			}else{
				holder.denyPerm.setVisibility(View.GONE);
			}
		}else if(message.getType() < 5){
			holder.allowPerm.setVisibility(View.VISIBLE);
			holder.denyPerm.setVisibility(View.GONE);
			allowPermStr = String.format(allowPermStr, ResourceUtil.getString(R.string.inner_owner_perm,context));
			holder.allowPerm.setText(allowPermStr);
		}

		if(message.getType() ==  28){
			holder.allowPerm.setVisibility(View.GONE);
			holder.denyPerm.setVisibility(View.GONE);
		}

		String reminderContentStr = ResourceUtil.getString(R.string.message_reminder_content, context);
		if(message.getType() ==  28){
			holder.reminderContent.setVisibility(View.VISIBLE);
			reminderContentStr = String.format(reminderContentStr, message.getReminderContent());
			holder.reminderContent.setText(reminderContentStr);
		}else{
			holder.reminderContent.setVisibility(View.GONE);
		}

		// The expiry line works three ways. Type 28 shows its due date, an end of -1 shows the
		// forever text, and any other end is shown as a date after the same divide-by-1000.
		String endPermStr = ResourceUtil.getString(R.string.message_expiration_date, context);
		if(message.getType() ==  28){
			endPermStr = String.format(ResourceUtil.getString(R.string.message_expiration_date_to, context), DateUtils.formatDate(new Date(message.getDuedate()/(1000))));
			holder.fileEnd.setText(endPermStr);
		}else if(message.getEnd() == -1){
			endPermStr = String.format(endPermStr, ResourceUtil.getString(R.string.inner_perm_date_forever, context));
			holder.fileEnd.setText(endPermStr);
		}else{
			endPermStr = String.format(ResourceUtil.getString(R.string.message_expiration_date_to, context), DateUtils.formatDate(new Date(message.getEnd()/(1000))));
			holder.fileEnd.setText(endPermStr);
		}

		// Without a network the tap does nothing, and the row stays unread.
		holder.readMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(NetworkUtils2.isNetworkAvailable(context)) {
					JSONArray messageIds = new JSONArray();
					try {
						// The request sends a one-element array holding only this message id.
						messageIds.put(0,message.getId());
						messageApi.markMessagesRead(messageIds, new MessageClient.MessageReadCallback() {
							@Override
							public void onSuccess() {
								// On success the message is flagged read locally. The stored
								// unread count drops by one but never below zero, and the badge
								// gets the re-read value: a count of 3 becomes 2 and the badge
								// shows 2. notifyDataSetChanged then hides the red point and the
								// read button.
								message.setIsread(true);
								if(getUnreadCount() >0) {
									AppPreferences.setIntValue("unread_message_num", getUnreadCount() - 1, context);
								}
								BadgeUtil.setBadgeCount(getUnreadCount());
								MessageAdapter.this.notifyDataSetChanged();
							}

							@Override
							public void onFailure(FileInfo fileInfo) {
								ToastUtils2.showToast(context, fileInfo.name);
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		});

		// The icon view is tagged with this row's thumbnail path. The asynchronous callback uses
		// it to tell whether the row was recycled for another message before the image arrived.
		final String thumbnailPath = keyGenerator.getMessageThumbnailRoot(message.getId(),docname);
		holder.icon.setTag(thumbnailPath);

		Five_ANObjectItem item = new Five_ANObjectItem();
		item.docid = message.getGns();
		item.docname = docname;
		item.mIsDirectory = message.isIsdir();

		ImageUtils.loadThumbnail(context, imageLoader,item, thumbnailPath,50, 150, 150, new ImageUtils.ThumbnailCallback() {
			@Override
			public void getSuccess(Bitmap bitmap) {
				try {
					// A late bitmap for a recycled row is dropped here. A null bitmap leaves the
					// type icon set earlier in bindView.
					if(thumbnailPath.equals(holder.icon.getTag())){// 防止listView数据更新
						if (bitmap != null) {
							holder.icon.setImageBitmap(bitmap);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void getFailure() {
			}
		});
	}

	/**
	 * Holds a row's child views, looked up once per inflated layout, so that binding avoids
	 * repeated findViewById calls.
	 */
	public class ViewHolder{
		public ImageView icon;
		public ImageView redPoint;
		public Five_ASTextView fileName;
		public Five_ASTextView fileTime;
		public Five_ASTextView fileSend;
		public Five_ASTextView allowPerm;
		public Five_ASTextView denyPerm;
		public Five_ASTextView fileEnd;
		public Five_ASTextView reminderContent;
		public ImageView readMessage;
		public Five_ASTextView  highLevelFile;

		public ViewHolder(View rootView){
			icon = (ImageView) rootView.findViewById(R.id.iv_icon);
			redPoint = (ImageView) rootView.findViewById(R.id.iv_message_red_point);
			fileName = (Five_ASTextView) rootView.findViewById(R.id.tv_file_name);
			fileTime = (Five_ASTextView) rootView.findViewById(R.id.tv_file_time);
			fileSend = (Five_ASTextView) rootView.findViewById(R.id.tv_file_send);
			allowPerm = (Five_ASTextView) rootView.findViewById(R.id.tv_file_allow_perm);
			denyPerm = (Five_ASTextView) rootView.findViewById(R.id.tv_file_deny_perm);
			reminderContent = (Five_ASTextView) rootView.findViewById(R.id.tv_reminder_content);
			fileEnd = (Five_ASTextView) rootView.findViewById(R.id.tv_file_end);
			readMessage = (ImageView) rootView.findViewById(R.id.iv_read_message);
			highLevelFile =(Five_ASTextView) rootView.findViewById(R.id.tv_filter_high_level_file);
		}
	}

	/**
	 * Reads the shared unread counter, which defaults to 0 when none is stored.
	 */
	public int getUnreadCount(){
		return AppPreferences.getIntValue("unread_message_num", 0, context);
	}
}
