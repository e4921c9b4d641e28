/*
 * Shows the session list, turning each SessionBean into a row with name, last-message preview,
 * unread marker, friendly time and avatar. Rows are recycled through a SessionViewHolder stored as
 * the view's tag, so every bind sets each view's visibility and content again. A null entry in the
 * list is drawn as a "create discussion" action row instead of a session.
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

import bratelin.core.bean.SessionBean;
import bratelin.core.util.DateUtil;
import bratelin.core.util.StringUtil;
import bratelin.core.util.http.UrlUtil;
import bratelin.core.util.image.AsyncImageLoader;
import bratelin.core.view.imageview.CustomShapeImageView;

import java.util.ArrayList;
import java.util.List;

public class SessionAdapter extends BaseAdapter {

    private Context                context;
    private LayoutInflater         inflater;
    private AsyncImageLoader       imageLoader;
    private List<SessionBean> sessions    = new ArrayList<SessionBean>();

    public SessionAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        imageLoader = new AsyncImageLoader(this.context);
        imageLoader.setImageType(0);
    }

    /**
     * Copies the given sessions, null entries included, into the adapter's own list and refreshes.
     */
    public void setSessions(List<SessionBean> sessions) {
        this.sessions.clear();
        this.sessions.addAll(sessions);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sessions.size();
    }

    @Override
    public Object getItem(int position) {
        return sessions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SessionViewHolder holder = null;
        SessionBean bean = sessions.get(position);
        // A row is inflated and its children looked up only when there is nothing to recycle;
        // otherwise the holder from the tag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_session_listview, null);
            holder = new SessionViewHolder(this);
            holder.nameView = (TextView) convertView.findViewById(R.id.sessionNameTv);
            holder.lastMessageView = (TextView) convertView.findViewById(R.id.lastMessageTv);
            holder.unreadIcon = (ImageView) convertView.findViewById(R.id.unreadIcon);
            holder.timeView = (TextView) convertView.findViewById(R.id.timeTv);
            holder.avatarView = (CustomShapeImageView) convertView.findViewById(R.id.avatarImgView);
            convertView.setTag(holder);
        } else {
            holder = (SessionViewHolder) convertView.getTag();
        }
        // The action row hides time, preview and unread icon; because rows are recycled, the
        // session branch makes time and preview visible again.
        if (bean == null) {
            holder.unreadIcon.setVisibility(View.GONE);
            holder.timeView.setVisibility(View.GONE);
            holder.lastMessageView.setVisibility(View.GONE);
            holder.nameView.setText(R.string.session_create_discussion);
            holder.avatarView.setImageResource(R.drawable.tianjia);
        } else {
            holder.timeView.setVisibility(View.VISIBLE);
            holder.lastMessageView.setVisibility(View.VISIBLE);
            holder.unreadIcon.setVisibility((bean.getUnReadMessageCount() > 0) ? View.VISIBLE : View.GONE);
            holder.nameView.setText(bean.getName());
            String unread = "";
            if(bean.getUnReadMessageCount() > 0) {
                // The unread count becomes a prefix, e.g. 3 gives "[3条]".
                unread = "[" + bean.getUnReadMessageCount() + "条]";
            }
            // getLastMessageBody must be non-null here. Every "[" in the body gets two spaces
            // before it, so unread 2 and body "[图片]" give "[2条]  [图片]".
            holder.lastMessageView.setText(StringUtil.replaceStringToFaceSmall(this.context, unread + bean.getLastMessageBody().replace("[", "  [")));
            // With no unread prefix and an empty body, discussions show a "new discussion" hint
            // instead of a blank line; other owner types keep the empty text.
            if(StringUtil.isNullOrEmpty(unread + bean.getLastMessageBody())){
                switch (bean.getOwnerType()) {
                case Discussion:
                    holder.lastMessageView.setText(R.string.session_new_discussion);
                    break;
                default:
                    break;
                }
            }
            holder.timeView.setText(DateUtil.toFriendlyDate(bean.getLastMessageDate()));
            // Discussions always get the group placeholder. Every other owner type gets the
            // department placeholder, set again on each bind, and a logo is requested only when
            // one is set.
            switch (bean.getOwnerType()) {
            case Discussion:
                holder.avatarView.setImageResource(R.drawable.default_group_avatar);
                break;
            default:
                holder.avatarView.setImageResource(R.drawable.default_department_avatar);
                // load the session's logo
                if (!StringUtil.isNullOrEmpty(bean.getLogo())) imageLoader.loadBitmap(this.context, false, UrlUtil.GetFullUrl(this.context, bean.getLogo()), holder.avatarView,
                                    Bitmap.CompressFormat.JPEG);
                break;
            }

        }
        return convertView;
    }

}
