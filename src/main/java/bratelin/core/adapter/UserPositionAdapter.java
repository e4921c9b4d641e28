/*
 * Lists users with their avatar, real name and position, using the contact row layout but with no
 * letter grouping. setUsers copies the given list and refreshes the view. getView recycles views
 * through a UserPositionViewHolder and keeps the divider hidden on every row.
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
import bratelin.core.util.StringUtil;
import bratelin.core.util.UserContext;
import bratelin.core.util.http.UrlUtil;
import bratelin.core.util.image.AsyncImageLoader;
import bratelin.core.view.imageview.CustomShapeImageView;

import java.util.ArrayList;
import java.util.List;

public class UserPositionAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private List<UserBean> users = new ArrayList<UserBean>();
	private AsyncImageLoader imageLoader;
	
	public UserPositionAdapter(Context context){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		imageLoader = new AsyncImageLoader(context);
		imageLoader.setImageType(0);
	}
	
	/**
	 * Copies the caller's list so the adapter owns its rows.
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
		
		UserPositionViewHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.contact_item, null);
			
			holder = new UserPositionViewHolder(this);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.position = (TextView) convertView.findViewById(R.id.position);
			holder.divider = convertView.findViewById(R.id.divider);
			holder.label = (TextView) convertView.findViewById(R.id.letter);
			holder.avatar = (CustomShapeImageView) convertView.findViewById(R.id.avatar);
			
			convertView.setTag(holder);
		}else{
			holder = (UserPositionViewHolder) convertView.getTag();
		}
		
		// Both branches below leave the divider hidden, so no header is shown in this list.
		holder.divider.setVisibility(View.GONE);
		
		// The demo list is also shown before anyone has logged in, when there is no current user.
		if(UserContext.getUserBean(context) != null && bean.getUserId() == UserContext.getUserBean(context).getUserId()){
			holder.divider.setVisibility(View.GONE);
		}
		
		holder.name.setText(bean.getTrueName());
		
		String positionName = bean.getPosition();
		// An empty or null position falls back to a fixed placeholder label instead of blank text.
		holder.position.setText(StringUtil.isNullOrEmpty(positionName)?"未设置":positionName);
		
		// The default avatar is set before loading so recycled rows never keep an older picture.
		holder.avatar.setImageResource(R.drawable.default_avatar);
		imageLoader.loadBitmap(context, false, UrlUtil.GetFullUrl(context, bean.getAvatarUrl()), holder.avatar, Bitmap.CompressFormat.JPEG);
		
		return convertView;
	}
	
}
