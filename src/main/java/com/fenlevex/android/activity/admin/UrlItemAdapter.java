/*
 * Shows environments as list rows with env, URL and version text. A recycled row view is reused,
 * and the server_list_item layout is inflated only when none is given.
 */
package com.fenlevex.android.activity.admin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenlevex.android.domain.model.billing.admin.Environment;
import com.fenlevex.common.android.R;

import java.util.List;

public class UrlItemAdapter extends BaseAdapter {
	private final Context context;
	private final List<Environment> objects;

	public UrlItemAdapter(Context context, List<Environment> objects) {
		this.context = context;
		this.objects = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		// A recycled row keeps its inflated children, so only the texts are reset below.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.server_list_item, null);		
		}

		Environment environment = objects.get(position);

		if (environment != null) {
			TextView envTextView = (TextView) rowView.findViewById(R.id.server_list_env);
			TextView urlTextView = (TextView) rowView.findViewById(R.id.server_list_url);
			TextView versionTextView = (TextView) rowView.findViewById(R.id.server_list_version);
			
			// Each of the three text views is set only if the layout contains it.
			if (envTextView != null) {
				envTextView.setText("Env: "+environment.getEnv());	
			}
			
			if (urlTextView != null) {
				urlTextView.setText("Url: "+environment.getUrl());	
			}
			
			if (versionTextView != null) {
				versionTextView.setText("Version: "+environment.getVersion());	
			}
		}

		return rowView;

	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView and getItem are then never asked for a row.
		return (objects != null) ? objects.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows are identified by position alone.
		return position;
	}

}
