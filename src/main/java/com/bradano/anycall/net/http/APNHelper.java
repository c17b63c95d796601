/*
 * Makes the telephony provider's carriers row whose apn equals the name field the preferred APN.
 * getAPN finds that row's _id, and getNowApn reads the _id of the current preferred row. updateApn
 * compares the two and writes apn_id to the preferapn URI only when they differ.
 */
package com.bradano.anycall.net.http;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class APNHelper{
	private Uri uriApn = Uri.parse("content://telephony/carriers");
	private Uri uriNowApn = Uri.parse("content://telephony/carriers/preferapn");
	/**
	 * Each apn column value is lowercased before it is compared with this field, so this field
	 * must itself be lowercase to ever match.
	 */
	public String name = "cmnet";
	public String current = "1";

	private String getAPN(Context context)
	{
		String apn = null;

		ContentResolver resolver = context.getApplicationContext().getContentResolver();
		// The LIKE clause only narrows the rows. The loop still requires an exact match, so a row
		// with apn 'cmnet2' passes the filter but is skipped.
		Cursor cursor = resolver.query(this.uriApn, null, "apn LIKE'%cmnet%' ", null, null);
		if (cursor != null)
		{
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				String apnName = cursor.getString(cursor.getColumnIndex("apn")).toLowerCase();
				if (this.name.equals(apnName))
				{
					int idIndex = cursor.getColumnIndex("_id");
					// The first exact match wins, and the cursor is closed before the early
					// return.
					apn = cursor.getString(idIndex);
					cursor.close();

					return apn;
				}
				cursor.moveToNext();
			}

			cursor.close();
		}

		return apn;
	}

	private String getNowApn(Context context)
	{
		String nowApn = null;

		ContentResolver resolver = context.getApplicationContext().getContentResolver();
		Uri uri = this.uriNowApn;
		Cursor cursor = resolver.query(uri, null, null, null, null);

		if ((cursor != null) && (cursor.moveToNext()))
		{
			int idIndex = cursor.getColumnIndex("_id");
			nowApn = cursor.getString(idIndex);
			System.out.println("getNowApn --> str1=" + nowApn);
		}
		if (cursor != null)
		{
			cursor.close();
		}
		return nowApn;
	}

	public boolean updateApn(Context context)
	{
		boolean haveSet = false;
		try
		{
			String apn = getAPN(context);
			String nowApn = getNowApn(context);

			System.out.println("apn---> " + apn + " & nowApn ---> " + nowApn);

			// A null id from getAPN makes this call throw. The catch below then returns false, and
			// nothing is written.
			if (!apn.equals(nowApn))
			{
				ContentResolver resolver = context.getApplicationContext().getContentResolver();
				ContentValues values = new ContentValues();
				String id = getAPN(context);
				values.put("apn_id", id);
				resolver.update(this.uriNowApn, values, null, null);
				haveSet = true;
			}
		}
		catch (Exception e)
		{
			Log.v("please set cmwap's apn", String.valueOf(e));
		}
		return haveSet;
	}
}
