/*
 * Binds PhoneContactsBean entries to selectable contact rows without letter grouping, using the
 * same row layout as the grouped contact list. setContacts copies the given list and refreshes the
 * view. Each getView recycles views through a ContactSimpleViewHolder, then sets the name, the
 * derived subtitle, the avatar and the selection mark.
 */
package bratelin.core.adapter;

import bratelin.core.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bratelin.core.bean.PhoneContactsBean;
import bratelin.core.util.StringUtil;
import bratelin.core.util.UserContext;
import bratelin.core.util.http.UrlUtil;
import bratelin.core.util.image.AsyncImageLoader;
import bratelin.core.view.imageview.CustomShapeImageView;

import java.util.ArrayList;
import java.util.List;

public class ContactSimpleAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private List<PhoneContactsBean> contacts = new ArrayList<PhoneContactsBean>();
	private AsyncImageLoader imageLoader;
	
	public ContactSimpleAdapter(Context context){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		imageLoader = new AsyncImageLoader(context);
		imageLoader.setImageType(0);
	}
	
	/**
	 * Copies rather than keeps the caller's list, so later edits to it appear only after another
	 * call.
	 */
	public void setContacts(List<PhoneContactsBean> contacts) {
		this.contacts.clear();
		this.contacts.addAll(contacts);
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhoneContactsBean bean = contacts.get(position);
		
		ContactSimpleViewHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.contact_item_select, null);
			
			holder = new ContactSimpleViewHolder(this);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.subtitle = (TextView) convertView.findViewById(R.id.position);
			holder.avatar = (CustomShapeImageView) convertView.findViewById(R.id.avatar);
			holder.selectMark = (ImageView) convertView.findViewById(R.id.select_mark);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ContactSimpleViewHolder) convertView.getTag();
		}
		
		bean.getBean().getUserId();
		UserContext.getUserBean(context).getUserId();
		holder.name.setText(bean.getBean().getTrueName());
		
		// Organization and position are joined with a middle dot, skipping empty parts, and only
		// the text after the last hyphen is kept: HQ-Support plus Lead shows Support·Lead.
		String unit = "";
		unit += StringUtil.isNullOrEmpty(bean.getBean().getOrganization())?"":bean.getBean().getOrganization();
		unit += StringUtil.isNullOrEmpty(bean.getBean().getPosition())?"":"·"+bean.getBean().getPosition();
		
		String[] parts = unit.split("-");
		String positionText = parts[parts.length-1];
		holder.subtitle.setText(positionText);
		
		// The default avatar is set before the asynchronous load so a recycled row never keeps an
		// older picture.
		holder.avatar.setImageResource(R.drawable.default_avatar);
		imageLoader.loadBitmap(context, false, UrlUtil.GetFullUrl(context, bean.getBean().getAvatarUrl()), holder.avatar, Bitmap.CompressFormat.JPEG);
		
		// The selection mark is set on every bind, so recycled rows take the current bean's check
		// flag.
		holder.selectMark.setSelected(bean.isCheck());
		
		return convertView;
	}
	
}
