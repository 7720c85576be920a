/*
 * Lists SIM contacts with an avatar, a letter section header, the name and the first phone number.
 * getView reuses rows through a ViewHolder tag. The avatar is decoded from the contact's photo URI
 * when one exists; otherwise a text avatar shows the name's first character upper-cased. The
 * section header appears only on the first row of each run of equal first-spell values, so the
 * list must arrive grouped by that value.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralrano.modules.SIMContact;
import com.ralrano.phone.dayu.R;

import ralrano.core.component.RoundedImageView;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;

public class SIMContactAdapter extends ArrayAdapter<SIMContact> {

	private LayoutInflater mInflater;
	/**
	 * The same list given to the superclass; getView reads the previous element from it to decide
	 * header visibility.
	 */
	private List<SIMContact> mList;
	
	public SIMContactAdapter(Context context, List<SIMContact> list) {
		super(context, 0, list);
		this.mList = list;
		mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {

		SIMContact smsContact = getItem(position);
		
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = mInflater.inflate(R.layout.sim_contact_item, null);
			viewHolder.photo = (RoundedImageView) view.findViewById(R.id.contact_photo);
			viewHolder.defaultPhoto = (TextView) view.findViewById(R.id.contact_photo_default);
			viewHolder.firstSpell = (TextView) view.findViewById(R.id.contact_first_spell);
			viewHolder.displayname = (TextView) view.findViewById(R.id.contact_displayname);
			viewHolder.phone = (TextView) view.findViewById(R.id.contact_phone);

			view.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		try {
			Uri uri = smsContact.getPhotoUri();
			if(uri!=null){
				viewHolder.photo.setVisibility(View.VISIBLE);
				viewHolder.defaultPhoto.setVisibility(View.GONE);
				InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(getContext().getContentResolver(), uri);
				Bitmap contactPhoto = BitmapFactory.decodeStream(input);
				// The photo stream is closed right after decoding, before the bitmap is set on the
				// view.
				if (input != null) input.close();
				viewHolder.photo.setImageBitmap(contactPhoto);
			}else{
				viewHolder.defaultPhoto.setVisibility(View.VISIBLE);
				viewHolder.photo.setVisibility(View.GONE);
				String namechar = smsContact.getName().substring(0, 1).toUpperCase(Locale.getDefault());
				viewHolder.defaultPhoto.setText(namechar);
			}
			
			viewHolder.firstSpell.setText(smsContact.getFirstSpell());
			// Compares with the preceding contact: for spells A, A, B the header shows on rows 0
			// and 2 and is hidden on row 1.
			if(position==0){
				viewHolder.firstSpell.setVisibility(View.VISIBLE);
			}else{
				String preSpell = mList.get(position-1).getFirstSpell();
				if(smsContact.getFirstSpell().equals(preSpell)){
					viewHolder.firstSpell.setVisibility(View.GONE);
				}else{
					viewHolder.firstSpell.setVisibility(View.VISIBLE);
				}
			}
			
			viewHolder.displayname.setText(smsContact.getName());
			// Only the first phone number is shown; an empty phone list or an empty name throws
			// and is caught below, leaving later fields from the recycled row.
			viewHolder.phone.setText(smsContact.getPhones().get(0));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	private class ViewHolder {
		RoundedImageView photo;
		TextView defaultPhoto;
		TextView firstSpell;
		TextView displayname;
		TextView phone;
	}
}
