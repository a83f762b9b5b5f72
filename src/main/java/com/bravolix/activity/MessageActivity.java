/*
 * Lists the messages stored in MessageDB and lets the user select and delete them. Opening the
 * screen resets the "JpushNum" count in the inherited preferences editor. The right header button
 * switches between view and edit mode through isVisible. The adapter reads isVisible and each
 * item's selected flag to show checkboxes. Leaving edit mode deletes every selected item from both
 * the database and the in-memory list. Back, by button or key, reopens MainActivity when the
 * screen was started with extras, otherwise it just finishes.
 */
package com.bravolix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velriro.bravolix.R;
import com.velriro.bravolix.db.MessageDB;
import com.bravolix.data.MessageItem;

import java.util.List;

public class MessageActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_back_image;
	private TextView tv_title_text, tv_compile, tv_inform_none;
	private ListView lv_inform;
	private List<MessageItem> list;
	private boolean isVisible;
	private MessageDB db;
	private InformAdapter informAdapter;
	private Bundle mBundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inform);
		mBundle = getIntent().getExtras();
		initview();
		setListener();
		initdata();
	}

	private void initview() {
		iv_back_image = (ImageView) findViewById(R.id.iv_back_image);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		tv_compile = (TextView) findViewById(R.id.tv_right);
		tv_inform_none = (TextView) findViewById(R.id.tv_inform_none);
		lv_inform = (ListView) findViewById(R.id.lv_inform);
	}

	private void setListener() {
		iv_back_image.setOnClickListener(this);
		tv_compile.setOnClickListener(this);
	}

	private void initdata() {
		// Zeroes the stored message count on every open; commit writes it synchronously before the
		// list loads.
		editor.putInt("JpushNum", 0);
		editor.commit();
		tv_title_text.setText("消息通知");
		tv_compile.setText("编辑");
		tv_compile.setOnClickListener(this);

		db = new MessageDB(this);
		list = db.getAllInform();
		// The adapter is created and the edit button shown only when at least one message exists;
		// otherwise the empty-state text is shown.
		if (list.size() > 0) {
			informAdapter = new InformAdapter();
			lv_inform.setAdapter(informAdapter);
			tv_compile.setVisibility(View.VISIBLE);
		} else {
			tv_inform_none.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_image:
			gotoMainActivity();
			break;
		case R.id.tv_right:
			// Second press, while checkboxes are shown and the button reads 删除: commit deletion
			// and return to view mode.
			if (isVisible) {
				tv_compile.setText("编辑");
				isVisible = false;
				// index advances only when the current item was kept
				int i = 0;
				// Example: with [A selected, B selected, C], i stays 0 while A and then B are
				// removed. C is then kept and i becomes 1, which ends the loop with [C].
				while (i < list.size()) {
					MessageItem item = list.get(i);
					if (item.isSelected()) {
						// The row is removed from the database by its id parsed as an int; a
						// non-numeric id throws NumberFormatException, leaving earlier deletions
						// already applied.
						db.deleteInform(Integer.parseInt(item.getId()));
						list.remove(i);
						continue;
					}
					i++;
				}
				informAdapter.notifyDataSetChanged();
			} else {
				// First press: label becomes 删除 and a redraw makes getView show the checkboxes.
				tv_compile.setText("删除");
				isVisible = true;
				informAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	private class InformAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the MessageItem; rows read list directly instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row already carries its ViewHolder in the tag, so the lookups are done
			// only when a row is first inflated.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = View.inflate(MessageActivity.this,
						R.layout.item_inform, null);
				holder.content = (TextView) convertView
						.findViewById(R.id.tv_message_content);
				holder.time = (TextView) convertView
						.findViewById(R.id.tv_message_date);
				holder.iv_delete = (ImageView) convertView
						.findViewById(R.id.iv_delete);
				convertView.setTag(holder);
			}
			final MessageItem messageItem = list.get(position);
			holder.content.setText(messageItem.getContent());
			holder.time.setText(messageItem.getTime());
			// Rebound on every getView because recycled rows move between items; the listener
			// captures this position's item and toggles its selected flag, then redraws to swap
			// the check image.
			holder.iv_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (messageItem.isSelected()) {
						messageItem.setSelected(false);
					} else {
						messageItem.setSelected(true);
					}
					InformAdapter.this.notifyDataSetChanged();
				}
			});
			if (isVisible) {
				holder.iv_delete.setVisibility(View.VISIBLE);
				if (messageItem.isSelected()) {
					holder.iv_delete
							.setImageResource(R.drawable.check_on_ic);
				} else {
					holder.iv_delete
							.setImageResource(R.drawable.check_off_ic);
				}
			} else {
				holder.iv_delete.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	static class ViewHolder {
		TextView content, time;
		ImageView iv_delete;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 reacts only to the first back event, not to auto-repeats while the
		// key is held.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			gotoMainActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void gotoMainActivity() {
		
		// Extras present means a caller passed data in. MainActivity is then started with
		// CLEAR_TOP and NEW_TASK so an existing instance is brought forward rather than stacked.
		if (mBundle!=null) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}else {
			finish();
		}
	}
}
