/*
 * Backs one list that mixes users, teams and chat records, each wrapped in a MixBean. setMixes
 * copies the given beans into the adapter's own list and refreshes it, and getView picks a row
 * builder by the bean's type. Every builder inflates a new row instead of reusing convertView.
 * Each builder shows a section header on the first row of each run of one type and sets a
 * placeholder avatar before AsyncImageLoader fetches the real one. Chat rows look up their sender
 * in the shared UserCache, whose load listener refreshes the list once a sender arrives.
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

import bratelin.core.bean.ChatBean;
import bratelin.core.bean.MixBean;
import bratelin.core.bean.TeamDetailBean;
import bratelin.core.bean.UserBean;
import bratelin.core.tunynetenum.MediaTypeEnum;
import bratelin.core.user.UserCache;
import bratelin.core.util.StringUtil;
import bratelin.core.util.http.UrlUtil;
import bratelin.core.util.image.AsyncImageLoader;
import bratelin.core.view.imageview.CustomShapeImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人、团队与聊天记录混合列表的Adapter
 */
public class MixAdapter extends BaseAdapter {
    Context context;
    private LayoutInflater inflater;
    private List<MixBean> mixes = new ArrayList<MixBean>();
    /**
     * One loader serves every row; its image type is set once in the constructor.
     */
    AsyncImageLoader      imageLoader;

    public MixAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        imageLoader = new AsyncImageLoader(context);
        imageLoader.setImageType(0);
    }

    /**
     * The beans are copied into the adapter's own list, so later changes to the caller's list only
     * show after setMixes is called again.
     */
    public void setMixes(List<MixBean> mixes) {
        this.mixes.clear();
        this.mixes.addAll(mixes);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mixes.size();
    }

    @Override
    public Object getItem(int position) {
        return mixes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MixBean bean = mixes.get(position);
        // A type other than User, Group or Record falls through, and convertView is returned as
        // passed in, which may be null.
        switch (bean.getType()) {
        case User:
            convertView = this.createUserView(bean, convertView, position);
            break;
        case Group:
            convertView = this.createTeamView(bean, convertView, position);
            break;
        case Record:
            convertView = this.createChatView(bean, convertView, position);
            break;
        }
        return convertView;
    }

    private View createUserView(MixBean bean, View convertView, int position) {
        UserBean user = (UserBean) bean.getData();
        // convertView is discarded and a fresh item_contacts row is inflated on each call, so
        // nothing from a recycled row carries over.
        convertView = inflater.inflate(R.layout.item_contacts, null);
        TextView nameText = (TextView) convertView.findViewById(R.id.nameTv);
        TextView unitText = (TextView) convertView.findViewById(R.id.unitTv);
        View separatorView = convertView.findViewById(R.id.separatorV);
        TextView typeView = (TextView) convertView.findViewById(R.id.typeTv);
        CustomShapeImageView avatarImage = (CustomShapeImageView) convertView.findViewById(R.id.avatarImgView);
        // The separator and type name show on the first row and wherever the type differs from the
        // previous row, so the list must be grouped by type; types [User, User, Group] put headers
        // on rows 0 and 2.
        if (position == 0 || mixes.get(position - 1).getType() != bean.getType()) {
            separatorView.setVisibility(View.VISIBLE);
            typeView.setText(bean.getType().getName());
        } else {
            separatorView.setVisibility(View.GONE);
        }
        nameText.setText(user.getTrueName());
        // Organization and position are joined with a middle dot: "Sales" and "Manager" give
        // "Sales·Manager", a missing organization gives "·Manager", and both missing give an empty
        // line.
        String unit = StringUtil.isNullOrEmpty(user.getOrganization()) ? "" : user.getOrganization();
        unit += StringUtil.isNullOrEmpty(user.getPosition()) ? "" : "·" + user.getPosition();
        unitText.setText(unit);
        // The placeholder is set first so the row shows it until the loader replaces it.
        avatarImage.setImageResource(R.drawable.default_department_avatar);
        imageLoader.loadBitmap(this.context, false, UrlUtil.GetFullUrl(this.context, user.getAvatarUrl()), avatarImage, Bitmap.CompressFormat.JPEG);
        return convertView;
    }

    private View createTeamView(MixBean bean, View convertView, int position) {
        TeamDetailBean team = (TeamDetailBean) bean.getData();
        // Team rows use the item_team layout and the same header rule as user rows.
        convertView = inflater.inflate(R.layout.item_team, null);
        TextView nameText = (TextView) convertView.findViewById(R.id.nameTv);
        View separatorView = convertView.findViewById(R.id.separatorV);
        TextView typeView = (TextView) convertView.findViewById(R.id.typeTv);
        CustomShapeImageView avatarImage = (CustomShapeImageView) convertView.findViewById(R.id.avatarImgView);
        if (position == 0 || mixes.get(position - 1).getType() != bean.getType()) {
            separatorView.setVisibility(View.VISIBLE);
            typeView.setText(bean.getType().getName());
        } else {
            separatorView.setVisibility(View.GONE);
        }
        // Teams without a name show their description instead.
        nameText.setText(StringUtil.isNullOrEmpty(team.getName()) ? team.getDescription() : team.getName());
        avatarImage.setImageResource(R.drawable.default_department_avatar);
        imageLoader.loadBitmap(this.context, false, UrlUtil.GetFullUrl(this.context, team.getLogo()), avatarImage, Bitmap.CompressFormat.JPEG);
        return convertView;
    }

    private View createChatView(MixBean bean, View convertView, int position) {
        ChatBean chat = (ChatBean) bean.getData();
        // Chat records reuse the contact row layout, with the last-message preview in the unit
        // line.
        convertView = inflater.inflate(R.layout.item_contacts, null);
        TextView nameText = (TextView) convertView.findViewById(R.id.nameTv);
        TextView unitText = (TextView) convertView.findViewById(R.id.unitTv);
        View separatorView = convertView.findViewById(R.id.separatorV);
        TextView typeView = (TextView) convertView.findViewById(R.id.typeTv);
        CustomShapeImageView avatarImage = (CustomShapeImageView) convertView.findViewById(R.id.avatarImgView);
        if (position == 0 || mixes.get(position - 1).getType() != bean.getType()) {
            separatorView.setVisibility(View.VISIBLE);
            typeView.setText(bean.getType().getName());
        } else {
            separatorView.setVisibility(View.GONE);
        }
        // The preview is the body whenever it is non-null, even if empty. Otherwise it is a label
        // for the first attachment's media type, where anything other than image, audio or video
        // reads [文件]. With neither a body nor attachments it stays empty.
        String lastMessageBody = "";
        if (chat.getBody() != null) lastMessageBody = chat.getBody();
        else if (chat.getAttachments() != null && chat.getAttachments().size() > 0) {
            MediaTypeEnum mediaTypeEnum = chat.getAttachments().get(0).getMediaType();
            if (mediaTypeEnum == MediaTypeEnum.Image) {
                lastMessageBody = "[图片]";
            } else if (mediaTypeEnum == MediaTypeEnum.Audio) {
                lastMessageBody = "[语音]";
            } else if (mediaTypeEnum == MediaTypeEnum.Video) {
                lastMessageBody = "[视频]";
            } else {
                lastMessageBody = "[文件]";
            }
        }
        unitText.setText(StringUtil.replaceStringToFaceSmall(this.context, lastMessageBody));
        // The group placeholder stays while the sender is not cached, and the name keeps the
        // layout's default text until the cache listener's refresh rebinds the row.
        avatarImage.setImageResource(R.drawable.default_group_avatar);
        // The cache's listener is replaced on every chat row; the current one refreshes the whole
        // list when a sender loads, so every row then finds its sender in the cache.
        UserCache userCache = UserCache.getInstance(this.context);
        userCache.setUserLoadListener(new SenderLoadCallback(this, nameText, avatarImage));
        UserBean user = userCache.getUser(chat.getSenderId());
        if (user != null) {
            nameText.setText(user.getTrueName());
            imageLoader.loadBitmap(this.context, false, UrlUtil.GetFullUrl(this.context, user.getAvatarUrl()), avatarImage, Bitmap.CompressFormat.JPEG);
        }
        return convertView;
    }

}
