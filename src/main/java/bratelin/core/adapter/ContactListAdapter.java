/*
 * Feeds a list of users into contact rows and reuses inflated rows through ContactViewHolder.
 * setUsers copies the users and the selection flag, then triggers a redraw. getView then renders
 * each row by user id. Ids -1, -2 and -3 produce button or blank cells. Every other id shows a
 * name and an avatar, plus a check image in selection mode; the check image stays hidden for the
 * logged-in user.
 */
package bratelin.core.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bratelin.core.R;
import bratelin.core.bean.UserBean;
import bratelin.core.util.UserContext;
import bratelin.core.util.http.UrlUtil;
import bratelin.core.util.image.AsyncImageLoader;
import bratelin.core.view.imageview.CustomShapeImageView;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter extends BaseAdapter {
	private boolean showSelection = false;
	private Context context;
	private LayoutInflater inflater;
	private AsyncImageLoader imageLoader;
	/**
	 * Owned by the adapter. setUsers copies into it, so later edits to the caller's list do not
	 * show until setUsers is called again.
	 */
	private List<UserBean> users = new ArrayList<UserBean>();

	public ContactListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		imageLoader = new AsyncImageLoader(context);
		imageLoader.setImageType(0);
	}

	/**
	 * Clears before adding, so duplicates from an earlier call never accumulate. A null list
	 * throws from addAll after the old contents are already cleared.
	 */
	public void setUsers(List<UserBean> users, boolean showSelection) {
		this.users.clear();
		this.users.addAll(users);
		this.showSelection = showSelection;
		notifyDataSetChanged();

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
		// Ids are plain positions, so they change whenever setUsers reorders or resizes the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserBean user = users.get(position);
		ContactViewHolder holder = null;
		// Only a freshly inflated row gets a new holder. A recycled row reuses the holder stored
		// in its tag, so every branch below must set every view it relies on.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sm_chat_contact_list_item,
					null);
			holder = new ContactViewHolder(this);
			holder.avatar = (CustomShapeImageView) convertView
					.findViewById(R.id.chat_contact_list_item_avatar);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.chat_contact_list_item_name);
			holder.checkBox = (ImageView) convertView
					.findViewById(R.id.chat_contact_list_item_selectStatus);
			convertView.setTag(holder);
		} else {
			holder = (ContactViewHolder) convertView.getTag();
		}

		// Id -1 is a fixed cell. In selection mode avatar and name go INVISIBLE and keep their
		// space. Otherwise the avatar shows the smf_btn_new_message drawable with no name.
		if (user.getUserId() == -1) {
			holder.nameText.setText("");
			if (showSelection) {
				holder.checkBox.setVisibility(View.GONE);
				holder.avatar.setVisibility(View.INVISIBLE);
				holder.nameText.setVisibility(View.INVISIBLE);

			} else {
				holder.avatar.setVisibility(View.VISIBLE);
				holder.checkBox.setVisibility(View.GONE);
				holder.avatar.setImageResource(R.drawable.smf_btn_new_message);
				holder.nameText.setVisibility(View.INVISIBLE);
			}

		} else if (user.getUserId() == -2) {
			// Id -2 behaves like -1 but shows the smf_btn_new_team drawable.
			holder.nameText.setText("");
			if (showSelection) {
				holder.checkBox.setVisibility(View.GONE);
				holder.avatar.setVisibility(View.INVISIBLE);
				holder.nameText.setVisibility(View.INVISIBLE);

			} else {
				holder.avatar.setVisibility(View.VISIBLE);
				holder.checkBox.setVisibility(View.GONE);
				holder.avatar.setImageResource(R.drawable.smf_btn_new_team);
				holder.nameText.setVisibility(View.INVISIBLE);
			}

		} else if (user.getUserId() == -3) {
			// Id -3 is always a blank cell that keeps its space, whatever showSelection is.
			holder.nameText.setText("");
			holder.checkBox.setVisibility(View.INVISIBLE);
			holder.avatar.setVisibility(View.INVISIBLE);
			holder.nameText.setVisibility(View.INVISIBLE);
		} else {
			// The logged-in user's own row never gets a check image, even in selection mode.
			if (user.getUserId() == UserContext.getUserBean(context).getUserId()) {
				holder.checkBox.setVisibility(View.GONE);
			} else {
				if (showSelection) {
					holder.checkBox.setVisibility(View.VISIBLE);
				} else {
					holder.checkBox.setVisibility(View.GONE);
				}

			}
			holder.nameText.setVisibility(View.VISIBLE);
			holder.avatar.setVisibility(View.VISIBLE);
			holder.nameText.setText(user.getTrueName());
			// The default avatar is set first, so a recycled row starts from the placeholder
			// rather than the previous user's picture before the remote avatar load begins.
			holder.avatar.setImageResource(R.drawable.smf_defaultavatar);
			imageLoader.loadBitmap(context, false,
					UrlUtil.GetFullUrl(context, user.getAvatarUrl()),
					holder.avatar, Bitmap.CompressFormat.JPEG);
		}

		return convertView;
	}
}
