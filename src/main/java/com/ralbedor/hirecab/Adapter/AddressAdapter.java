/*
 * Feeds a list view with one row per Predictions entry, showing its description text. The
 * constructor reads an integer from the private user-settings preferences once, and getView uses
 * it to choose between two row layouts when a new row is inflated. Each new row's TextView is
 * cached in a holder that is kept as the view's tag, so recycled rows skip findViewById.
 */
package com.ralbedor.hirecab.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralbedor.hirecab.Module.Predictions;
import com.ralbedor.hirecab.R;
import com.ralbedor.hirecab.Utility.CommonConstants;

import java.util.ArrayList;

public class AddressAdapter extends BaseAdapter
{

	Context context;
	
	static class viewHolder
	{
		public TextView did, fare, date, dname;
		public TextView addressEdit;
	}
	int res, Resource;
	
	ArrayList<Predictions> arrayListPredictions; 
	
	LayoutInflater vi;
	
	/**
	 * Read once in the constructor and 0 when the setting is absent; only the value 2 selects the
	 * alternate row layout in getView.
	 */
	int locIconType;
	String hist;
	public AddressAdapter(Context context, ArrayList<Predictions> arrayListPredictions) 
	{
		this.arrayListPredictions = arrayListPredictions;
		this.context = context;
		// Needs context to be assigned first because it reads preferences through it, and it has
		// to run before getView, which relies on locIconType.
		GetValuesFromPreferences();
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}
	
	public int getCount() 
	{
		return arrayListPredictions.size();
	}

	
	public Object getItem(int position) 
	{
		return arrayListPredictions.get(position);
	}

	
	public long getItemId(int position) 
	{
		return position;
	}

	
	public View getView(final int position, View convertView, ViewGroup parent) 
	{

		final viewHolder holder;
		// Recycled rows are reused as they are, so a row keeps the layout chosen when it was first
		// inflated.
		if (convertView == null)
		{
			// Row layout depends on the location icon type stored in the user settings
			try
			{
				if(locIconType==2)
					 convertView = vi.inflate(R.layout.row1, null);
				else
					 convertView = vi.inflate(R.layout.row, null);
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			holder = new viewHolder();
			holder.addressEdit = (TextView) convertView.findViewById(R.id.list1);
						
			convertView.setTag(holder);
			 
		} else 
		{
			holder = (viewHolder) convertView.getTag();
		}
		
		
		// Runs for both new and recycled rows, so it replaces any text left from the row's earlier
		// position.
		holder.addressEdit.setText(arrayListPredictions.get(position).getDescription());
		
		return convertView;
	}
	
	
	void GetValuesFromPreferences()
	{
		SharedPreferences settings = context.getSharedPreferences(CommonConstants.USER_SETTINGS_PREFERENCE, Context.MODE_PRIVATE);
		try
		{
			
			locIconType=settings.getInt(CommonConstants.LOCATION_ICON_TYPE, 0);

			
		}

		
		catch (Exception e) {
			
			e.printStackTrace();
		}		
	
	}

}
