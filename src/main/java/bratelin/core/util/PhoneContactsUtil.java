/*
 * Adds a UserBean to the device contacts. insert creates an empty raw contact, then links the
 * name, the mobile number and, if present, a work email to it as Data rows.
 */
package bratelin.core.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import bratelin.core.bean.UserBean;

/**
 * 把联系人导入手机通讯录
 */
public class PhoneContactsUtil {

	private ContentResolver resolver;

	public PhoneContactsUtil(Context context) {
		this.resolver = context.getContentResolver();
	}

	/**
	 * 在手机通讯录中新建联系人：姓名、手机号码，有邮箱时加上邮箱
	 * 
	 * @param bean
	 *            联系人
	 * @return 导入成功返回true；没有通讯录权限或写入失败返回false
	 */
	public boolean insert(UserBean bean) {
		try {
			// An empty raw contact is needed first, because its id ties the following Data rows
			// together.
			Uri rawContactUri = resolver.insert(RawContacts.CONTENT_URI, new ContentValues());
			if (rawContactUri == null) {
				return false;
			}
			// parseId reads the trailing numeric segment of the returned URI.
			long rawContactId = ContentUris.parseId(rawContactUri);

			ContentValues values = new ContentValues();
			values.put(Data.RAW_CONTACT_ID, rawContactId);
			// Each Data row carries RAW_CONTACT_ID and a MIMETYPE that says which kind of detail
			// its columns hold.
			values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
			values.put(StructuredName.DISPLAY_NAME, bean.getTrueName());
			resolver.insert(Data.CONTENT_URI, values);

			// The same ContentValues is cleared and refilled so that no column carries over from
			// the previous row.
			values.clear();
			values.put(Data.RAW_CONTACT_ID, rawContactId);
			values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			values.put(Phone.NUMBER, bean.getMobile());
			values.put(Phone.TYPE, Phone.TYPE_MOBILE);
			resolver.insert(Data.CONTENT_URI, values);

			if (!StringUtil.isNullOrEmpty(bean.getEmail())) {
				values.clear();
				values.put(Data.RAW_CONTACT_ID, rawContactId);
				values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
				values.put(Email.DATA, bean.getEmail());
				values.put(Email.TYPE, Email.TYPE_WORK);
				resolver.insert(Data.CONTENT_URI, values);
			}
			return true;
		} catch (RuntimeException e) {
			// SecurityException without the contacts permission, or a failing provider.
			e.printStackTrace();
			return false;
		}
	}
}
