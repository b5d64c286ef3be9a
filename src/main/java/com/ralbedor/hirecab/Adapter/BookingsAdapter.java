/*
 * Supplies a list view with one row per BookingsDetails entry, showing the booking's date and, in
 * a second text, its time followed by the decoded start address. New rows are inflated from one
 * layout, and their views are cached in a holder kept as the view's tag; recycled rows reuse that
 * holder. Both displayed values come from Utility conversions of the same created_dt string.
 */
package com.ralbedor.hirecab.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbedor.hirecab.Module.BookingsDetails;
import com.ralbedor.hirecab.R;
import com.ralbedor.hirecab.Utility.Utility;

import java.net.URLDecoder;
import java.util.ArrayList;

public class BookingsAdapter extends BaseAdapter
{

	Context context;


	static class viewHolder
	{
		public TextView bookingDate, bookingTime;

         public ImageView goGray;
	}
	int res, Resource;
	
	ArrayList<BookingsDetails> arrayListDriverDetails; 
	
	LayoutInflater vi;
	
	public BookingsAdapter(Context context, ArrayList<BookingsDetails> arrayListDriverDetails) 
	{
		this.arrayListDriverDetails = arrayListDriverDetails;
		this.context = context;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}
	
	public int getCount() 
	{
		return arrayListDriverDetails.size();
	}


	public Object getItem(int position) 
	{
		return arrayListDriverDetails.get(position);
	}

	
	public long getItemId(int position) 
	{
		return position;
	}

	
	public View getView(final int position, View convertView, ViewGroup parent) 
	{

		final viewHolder holder;
		if (convertView == null)
		{
            convertView = vi.inflate(R.layout.bookinglist, null);
			holder = new viewHolder();
			holder.bookingDate = (TextView) convertView.findViewById(R.id.booking_date);
			holder.bookingTime = (TextView) convertView.findViewById(R.id.booking_time);
			holder.goGray = (ImageView) convertView.findViewById(R.id.go_gray);
			
			convertView.setTag(holder);
			 
		} else 
		{
			holder = (viewHolder) convertView.getTag();
		}



		// Builds one string: the converted time, then " from ", then the start address passed
		// through URLDecoder, which turns "+" into a space and %XX sequences into characters.
		// String.valueOf turns a null address into the text "null" before decoding.
		holder.bookingTime.setText(Utility.ConvertTime(arrayListDriverDetails.get(position).getCreated_dt())
                + " from " + URLDecoder.decode(String.valueOf(
                        arrayListDriverDetails.get(position).getStart_add())));
		
		// Runs on every call, new or recycled, so stale dates from an earlier position are
		// overwritten.
		holder.bookingDate.setText(Utility.ConvertDate(arrayListDriverDetails.get(position).getCreated_dt()));
		
		return convertView;
	}
	
	
}
