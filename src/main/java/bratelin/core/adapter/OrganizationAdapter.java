/*
 * Lists organizations as rows under letter headers, with each row showing a logo and a name that
 * may wrap. setOrganizations copies the given list and refreshes the view. getView compares each
 * row's organization first letter with the previous row to decide on a header, and recycles views
 * through an OrganizationViewHolder.
 */
package bratelin.core.adapter;

import bratelin.core.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bratelin.core.bean.UserBean;
import bratelin.core.util.http.UrlUtil;
import bratelin.core.util.image.AsyncImageLoader;
import bratelin.core.view.imageview.CustomShapeImageView;

import java.util.ArrayList;
import java.util.List;

public class OrganizationAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private AsyncImageLoader imageLoader;

	private List<UserBean> organizations = new ArrayList<UserBean>();	
	
	public OrganizationAdapter(Context context){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = new AsyncImageLoader(this.context);
		this.imageLoader.setImageType(0);
	}
	
	/**
	 * Copies the caller's list; getView reads neighbours from this copy.
	 */
	public void setOrganizations(List<UserBean> organizations){
		this.organizations.clear();
		this.organizations.addAll(organizations);
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return organizations.size();
	}

	@Override
	public Object getItem(int position) {
		return organizations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserBean bean = organizations.get(position);
		
		OrganizationViewHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.organization_item, null);
			
			holder = new OrganizationViewHolder(this);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.divider = convertView.findViewById(R.id.divider);
			holder.letter = (TextView) convertView.findViewById(R.id.letter);
			holder.logo = (CustomShapeImageView) convertView.findViewById(R.id.avatar);
			
			convertView.setTag(holder);
		}else{
			holder = (OrganizationViewHolder) convertView.getTag();
		}
		
		// A header shows only when the first character differs from the previous row's: Alpha,
		// Apex, Beta give A at 0 and B at 2. The first-letter value must be non-empty.
		if(position != 0 && organizations.get(position-1).getOrganizationFirstLetter().substring(0, 1).equals(bean.getOrganizationFirstLetter().substring(0, 1))){
			holder.divider.setVisibility(View.GONE);
		}
		else
		{
			// Organizations starting with a digit get no header.
			if(!"1234567890".contains(bean.getOrganizationFirstLetter().substring(0, 1).toUpperCase())){
				holder.divider.setVisibility(View.VISIBLE);
				holder.letter.setText(bean.getOrganizationFirstLetter().substring(0, 1).toUpperCase());
			}else{
				holder.divider.setVisibility(View.GONE);
			}
		}
		
		// Lets long organization names wrap instead of being cut to one line.
		holder.name.setSingleLine(false);
		holder.name.setText(bean.getOrganization());
		
		// The default image is set first so a recycled row does not keep another organization's
		// logo while loading.
		holder.logo.setImageResource(R.drawable.default_avatar);
		imageLoader.loadBitmap(context, false, UrlUtil.GetFullUrl(context, bean.getOrganizationLogo()), holder.logo, Bitmap.CompressFormat.JPEG);
		
		return convertView;
	}

}
