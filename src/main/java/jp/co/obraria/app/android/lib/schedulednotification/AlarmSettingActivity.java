/*
 * Shows every stored alarm as a list row with its settings description and an on/off toggle.
 * onCreate first drops expired one-time alarms, then copies each alarm's description, enabled flag
 * and key into mData, which the adapter renders. A toggle tap updates AlarmStore and mData
 * together, and onPause writes the store to file, because updateAlarm itself does not save.
 */
package jp.co.obraria.app.android.lib.schedulednotification;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmSettingActivity extends ListActivity {

	/**
	 * Snapshot taken once in onCreate; alarms added to AlarmStore later do not appear until the
	 * activity is created again.
	 */
	private List<Map<String, Object>> mData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setContext(this);
		mData = prepareData();
		AlarmAdapter adapter = new AlarmAdapter(this);
		setListAdapter(adapter);
	}

	@Override
	protected void onPause(){
		super.onPause();
		// Persists toggle changes made through updateAlarm, which only changes memory and
		// AlarmManager.
		AlarmStore.getInstance(this).saveAlarms();
	}

	@Override
	protected void onListItemClick(ListView lv, View v, int position, long id) {
		Utils.d("#onListItemClick()");
	}

	private List<Map<String, Object>> prepareData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;

		AlarmStore.getInstance(this).removeExpiredOnTimeAlarms();
		ArrayList<Alarm> alarms = AlarmStore.getInstance(this).getAlarms();
		for (Alarm al : alarms) {
			map = new HashMap<String, Object>();
			map.put("alarm_desc", al.getSettingDescription());
			map.put("isValid", al.isIsEnabled());
			map.put("key", al.getKey());
			list.add(map);
		}
		return list;
	}

	// ---------------------------------------------------------------------
	// AlarmAdapter
	// ---------------------------------------------------------------------
	public class AlarmAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public AlarmAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();

				// Layout and view ids are resolved by name at runtime from the app package, so the
				// host app must supply a row layout with alarm_desc and toggle_alarm views.
				int layoutID = getResources().getIdentifier("row", "layout",
						getPackageName());
				convertView = mInflater.inflate(layoutID, null);

				// desc
				layoutID = getResources().getIdentifier("alarm_desc", "id",
						getPackageName());
				holder.desc = (TextView) convertView.findViewById(layoutID);

				// isValid
				layoutID = getResources().getIdentifier("toggle_alarm", "id",
						getPackageName());
				holder.tb = (ToggleButton) convertView.findViewById(layoutID);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.desc.setText((String) mData.get(position).get(
					"alarm_desc"));

			holder.tb.setChecked((Boolean) mData.get(position).get("isValid"));
			// The key rides on the button's tag, so the listener finds the right alarm even after
			// the row view is recycled for another position.
			holder.tb.setTag((String) mData.get(position).get("key"));
			// set OnClickListener
			holder.tb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String key = (String) v.getTag();
					ToggleButton tb = (ToggleButton) v;
					AlarmStore.getInstance(AlarmSettingActivity.this)
							.updateAlarm(key, tb.isChecked());
					mData.get(position).put("isValid", tb.isChecked());
					Utils.d("#onClick key = " + key);
				}

			});
			return convertView;
		}
	}

	public final class ViewHolder {
		public TextView desc;
		public ToggleButton tb;
	}

}
