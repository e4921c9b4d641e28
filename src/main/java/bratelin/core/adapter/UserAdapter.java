/*
 * Lists users as contact rows grouped by the first letter of their real name. setUsers copies the
 * given list and refreshes the view. getView uses neighbouring rows to show letter headers and the
 * index mark, hides the header on the current user's row, and builds the subtitle from
 * organization and position.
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

import bratelin.core.bean.UserBean;
import bratelin.core.util.StringUtil;
import bratelin.core.util.UserContext;
import bratelin.core.util.http.UrlUtil;
import bratelin.core.util.image.AsyncImageLoader;
import bratelin.core.view.imageview.CustomShapeImageView;

import java.util.ArrayList;
import java.util.List;

public class UserAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private List<UserBean> users = new ArrayList<UserBean>();
	private AsyncImageLoader imageLoader;
	
	public UserAdapter(Context context){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		imageLoader = new AsyncImageLoader(context);
		imageLoader.setImageType(0);
	}
	
	/**
	 * Copies the caller's list; getView indexes this copy and its neighbours.
	 */
	public void setUsers(List<UserBean> users) {
		this.users.clear();
		this.users.addAll(users);
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserBean bean = users.get(position);
		
		UserViewHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.contact_item, null);
			
			holder = new UserViewHolder(this);
			holder.indexMark = (ImageView) convertView.findViewById(R.id.indexMark);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.position = (TextView) convertView.findViewById(R.id.position);
			holder.divider = convertView.findViewById(R.id.divider);
			holder.letter = (TextView) convertView.findViewById(R.id.letter);
			holder.avatar = (CustomShapeImageView) convertView.findViewById(R.id.avatar);
			
			convertView.setTag(holder);
		}else{
			holder = (UserViewHolder) convertView.getTag();
		}
		
		// Reset on each bind because a recycled row may have hidden it for another position.
		holder.indexMark.setVisibility(View.VISIBLE);
		
		// A header appears only where the first character differs from the previous row's,
		// compared case-sensitively. The first-letter value must be non-empty.
		if(position != 0 && users.get(position-1).getTrueNameFirstLetter().substring(0, 1).equals(bean.getTrueNameFirstLetter().substring(0, 1))){
			holder.divider.setVisibility(View.GONE);
		}else{
			if(!"1234567890".contains(bean.getTrueNameFirstLetter().substring(0, 1).toUpperCase())){
				holder.divider.setVisibility(View.VISIBLE);
				holder.letter.setText(bean.getTrueNameFirstLetter().substring(0, 1).toUpperCase());
			}else{
				holder.divider.setVisibility(View.GONE);
			}
		}
		// Runs after the grouping check, so it overrides any header chosen for the logged-in
		// user's own row.
		if(bean.getUserId() == UserContext.getUserBean(context).getUserId()){
			holder.divider.setVisibility(View.GONE);
		}
		
		// Hidden on the last row of each letter group; the final row of the list keeps it.
		if(position + 1 < users.size() && !users.get(position+1).getTrueNameFirstLetter().substring(0, 1).equals(bean.getTrueNameFirstLetter().substring(0, 1))){
			holder.indexMark.setVisibility(View.GONE);
		}
		
		holder.name.setText(bean.getTrueName());
		
		// Organization and position are joined with a middle dot, and only the part after the last
		// hyphen is shown: Org-Dev plus Engineer gives Dev·Engineer.
		String unit = "";
		unit += StringUtil.isNullOrEmpty(bean.getOrganization())?"":bean.getOrganization();
		unit += StringUtil.isNullOrEmpty(bean.getPosition())?"":"·"+bean.getPosition();
		
		String[] parts = unit.split("-");
		String positionText = parts[parts.length-1];
		holder.position.setText(positionText);
		
		// The placeholder comes first so the previous user's avatar is not shown during loading.
		holder.avatar.setImageResource(R.drawable.default_avatar);
		imageLoader.loadBitmap(context, false, UrlUtil.GetFullUrl(context, bean.getAvatarUrl()), holder.avatar, Bitmap.CompressFormat.JPEG);
		
		return convertView;
	}
}
