/*
 * Binds PhoneContactsBean entries to selectable contact rows grouped under letter headers.
 * setContacts copies the given list and refreshes the view. getView then compares each row with
 * its neighbours to place a letter header and the index mark, fills the name and subtitle, and
 * starts an asynchronous avatar load. Views are recycled through a GroupedContactViewHolder kept
 * in each row's tag.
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
import bratelin.core.util.http.UrlUtil;
import bratelin.core.util.image.AsyncImageLoader;
import bratelin.core.view.imageview.CustomShapeImageView;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Changed only by setContacts; getView reads neighbouring entries from it to build the
	 * grouping.
	 */
	private List<PhoneContactsBean> contacts = new ArrayList<PhoneContactsBean>();
	private AsyncImageLoader imageLoader;
	
	public ContactAdapter(Context context){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		imageLoader = new AsyncImageLoader(context);
		imageLoader.setImageType(0);
	}
	
	/**
	 * Copies rather than keeps the caller's list, so later edits to that list appear only after
	 * another call.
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
		
		GroupedContactViewHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.contact_item_select, null);
			
			holder = new GroupedContactViewHolder(this);
			// The index mark is the row's bottom separator line.
			holder.indexMark = (ImageView) convertView.findViewById(R.id.imageView_line_contacts_phone);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.subtitle = (TextView) convertView.findViewById(R.id.position);
			holder.avatar = (CustomShapeImageView) convertView.findViewById(R.id.avatar);
			holder.divider = convertView.findViewById(R.id.divider);
			holder.letter = (TextView) convertView.findViewById(R.id.letter);
			holder.selectMark = (ImageView) convertView.findViewById(R.id.select_mark);
			
			convertView.setTag(holder);
		}else{
			holder = (GroupedContactViewHolder) convertView.getTag();
		}
		
		// Reset on every bind because a recycled row may have hidden it for an earlier position.
		holder.indexMark.setVisibility(View.VISIBLE);
		// A header shows only where the first character differs from the previous row's, compared
		// case-sensitively: for Anna, Alex, Bob it is A at 0, none at 1 and B at 2. The
		// first-letter value must be non-empty for substring(0, 1).
		if(position != 0 && contacts.get(position-1).getBean().getTrueNameFirstLetter().substring(0, 1).equals(bean.getBean().getTrueNameFirstLetter().substring(0, 1))){
			holder.divider.setVisibility(View.GONE);
		}else{
			// A leading digit gets no header, and the shown letter is upper-cased.
			if(!"1234567890".contains(bean.getBean().getTrueNameFirstLetter().substring(0, 1).toUpperCase())){
				holder.divider.setVisibility(View.VISIBLE);
				holder.letter.setText(bean.getBean().getTrueNameFirstLetter().substring(0, 1).toUpperCase());
			}else{
				holder.divider.setVisibility(View.GONE);
			}
		}
		
		// Hidden on the last row of each letter group, when the next row starts differently; the
		// list's final row keeps it.
		if(position + 1 < contacts.size() && !contacts.get(position+1).getBean().getTrueNameFirstLetter().substring(0, 1).equals(bean.getBean().getTrueNameFirstLetter().substring(0, 1))){
			holder.indexMark.setVisibility(View.GONE);
		}
		holder.name.setText(bean.getBean().getTrueName());
		
		// Organization and position are joined with a middle dot, and only the text after the last
		// hyphen is shown: Org-Sales plus Manager gives Sales·Manager. An empty result stays
		// empty.
		String unit = "";
		unit += StringUtil.isNullOrEmpty(bean.getBean().getOrganization())?"":bean.getBean().getOrganization();
		unit += StringUtil.isNullOrEmpty(bean.getBean().getPosition())?"":"·"+bean.getBean().getPosition();
		
		String[] parts = unit.split("-");
		String positionText = parts[parts.length-1];
		holder.subtitle.setText(positionText);
		
		// The placeholder is set first so a recycled row does not show the previous contact's
		// picture while the new one loads.
		holder.avatar.setImageResource(R.drawable.default_avatar);
		imageLoader.loadBitmap(context, false, UrlUtil.GetFullUrl(context, bean.getBean().getAvatarUrl()), holder.avatar, Bitmap.CompressFormat.JPEG);
		
		holder.selectMark.setSelected(bean.isCheck());
		
		return convertView;
	}
	
}
