/*
 * Gson token capturing MessageDataBean<SessionBean>; SessionUpdateTask passes its getType() to
 * HttpUtil.get.
 */
package bratelin.core.receiver;

import com.google.gson.reflect.TypeToken;

import bratelin.core.bean.MessageDataBean;
import bratelin.core.bean.SessionBean;

class SessionDataTypeToken extends TypeToken<MessageDataBean<SessionBean>>
{
	SessionDataTypeToken()
	{
		
	}
}
