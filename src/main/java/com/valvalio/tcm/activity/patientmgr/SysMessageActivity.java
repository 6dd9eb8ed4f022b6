/*
 * Shows the system messages of one session for the current doctor, read from the local database in
 * a background task and listed newest first. onCreate wires the list, its adapter and the back
 * button, then initMsgList queries with the sessionId extra. The task's result callback either
 * puts the result into messageList and refreshes the adapter or shows the empty label. The adapter
 * reads messageList directly, so the list stays empty until that callback runs. Tapping a row
 * marks its message read in memory at once, writes it to the database in the background, and greys
 * the row.
 */
package com.valvalio.tcm.activity.patientmgr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.tcm.R;
import com.valvalio.tcm.cache.UserCache;
import com.valvalio.tcm.entity.vo.Message;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.utils.SimpleTaskUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.List;

public class SysMessageActivity extends Activity {
	
	private ListView messageListView;	
	private MessageAdapter adapter;
	private TextView noTextView;
	private List<Message> messageList;
	private View itemView;

	private String sessionId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MyApplication.getInstance().onActivityCreate(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_message_fragment);

		// A missing extra leaves sessionId null, and String.valueOf then binds the text "null" in
		// the query below.
		sessionId = getIntent().getStringExtra("sessionId");
		noTextView = (TextView) findViewById(R.id.noTextView);
		messageListView=(ListView) findViewById(R.id.messageListView);		
		adapter = new MessageAdapter();		
		messageListView.setAdapter(adapter);
		messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only positions inside the adapter's current count are marked read, but the
				// analytics event below is sent for every click.
				if (position >= 0 && position < (parent.getAdapter().getCount())) {
					Message msg = (Message) parent.getAdapter().getItem(position);
					// setReaded flips the in-memory flag first, so getView already renders this
					// message grey before the database write finishes.
					setReaded(msg);
					
					// Greys the tapped row's text directly, so no notifyDataSetChanged is needed;
					// false keeps earlier tapped rows grey.
					itemBackChanged(view,false);
				}
		  		MobclickAgent.onEvent(MyApplication.getInstance(), "event286");
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SysMessageActivity.this.finish();
			}
		});
		initMsgList();
	}

	/**
	 * 设置信息为已读
	 */
	private void setReaded(final Message msg) {
		// Already-read messages skip the write, so repeated taps on one row cost no database work.
		if (!msg.isReaded()) {
			msg.setReaded(true);
			
			SimpleTaskUtil.postTask(new SimpleTaskUtil.BackTask<Object>(){

				@Override
				public Object run() {
					// Writes the whole message back, matched by its id; there is no foreground
					// callback, so a failed write goes unnoticed.
					MyApplication.finalDb.update(msg, "id=" + msg.getId());
					return null;
				}

			}, null);
		}
	}

	private void initMsgList() {

		SimpleTaskUtil.postTask(new SimpleTaskUtil.BackTask<List<Message>>(){

			@Override
			public List<Message> run() {
				// Filters on the cached doctor's id as receiver and on the bound session id,
				// ordering by newest send time, with unread before read when times are equal.
				return MyApplication.finalDb.findAllByWhere(Message.class,
						"receiverId='" + UserCache.me.getDoctorId() + "' and localSessionId=?", 
						"sendTime desc,readed asc", new String[] { String.valueOf(sessionId) });
			}
			
		}, new SimpleTaskUtil.ForeTask<List<Message>>(){

			@Override
			public void run(List<Message> result, Exception e) {
				
				// A null result, an empty list or a failure (e is not read) all show the empty
				// label, and messageList stays null so the adapter counts zero rows.
				if (result != null && !result.isEmpty()) {
					messageList = result;
					adapter.notifyDataSetChanged();
				} else {
					noTextView.setVisibility(View.VISIBLE);
				}
			}
			
		});
	}
	
	class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// messageList is null until the load callback sets it, which gives zero rows here.
			return messageList == null ? 0 : messageList.size();
		}

		@Override
		public Object getItem(int position) {
			return messageList == null ? null : messageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return messageList == null ? 0 : position;
		}
		@SuppressLint({ "SimpleDateFormat", "NewApi" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (messageList == null)
				return null;
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(SysMessageActivity.this).inflate(R.layout.system_message_listviewitem, null);
				holder.timeTextView = (TextView)convertView.findViewById(R.id.time);
				holder.contentTextView = (TextView)convertView.findViewById(R.id.content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			Message message = messageList.get(position);
			// The pattern gives minute precision on a 24-hour clock.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// Both branches set the colours because recycled row views keep the colour of the
			// message they showed before.
			if(message.isReaded()){
				holder.timeTextView.setTextColor(getResources().getColor(R.color.light_gray));
				holder.contentTextView.setTextColor(getResources().getColor(R.color.light_gray));
			}else{
				holder.timeTextView.setTextColor(getResources().getColor(R.color.item_text_color));
				holder.contentTextView.setTextColor(getResources().getColor(R.color.item_text_color));
			}
			holder.timeTextView.setText(sdf.format(message.getSendTime()));
			holder.contentTextView.setText(message.getMessage());
			return convertView;
		}
		class ViewHolder{
			private TextView timeTextView;
			private TextView contentTextView;
		}
	}
	/**
	 * Remembers the last tapped row in itemView and always greys the tapped row's text; only when
	 * singleTag is true and another row was tapped before does that row's text go back to the
	 * normal colour.
	 */
	@SuppressLint("ResourceAsColor")
	private void itemBackChanged(View v,boolean singleTag) {
		TextView conetentTextView = (TextView)v.findViewById(R.id.content);
		TextView timeTextView = (TextView)v.findViewById(R.id.time);
		conetentTextView.setTextColor(getResources().getColor(R.color.light_gray));
		timeTextView.setTextColor(getResources().getColor(R.color.light_gray));
		// On the first tap this seeds itemView with v, so the comparison below finds no previous
		// row.
		if(itemView == null){
			itemView = v;
		}
		if (itemView != v && singleTag) {
			TextView conetentTextView1 = (TextView)itemView.findViewById(R.id.content);
			TextView timeTextView1 = (TextView)itemView.findViewById(R.id.time);
			conetentTextView1.setTextColor(getResources().getColor(R.color.item_text_color));
			timeTextView1.setTextColor(getResources().getColor(R.color.item_text_color));
			
		}
		itemView.setBackgroundColor(android.R.color.transparent);
		itemView = v;
  }
	
	@Override
	protected void onResume() {
		MyApplication.getInstance().onActivityResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause(){
		MyApplication.getInstance().onActivityPause(this);
		super.onPause();
	}
	
  @Override
  protected void onDestroy() {
  	MyApplication.getInstance().onActivityDestroy(this);
  	super.onDestroy();
  }
}
