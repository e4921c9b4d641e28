/*
 * Gson token whose getType() yields MessageBean for deserializing JSON.
 */
package bratelin.core.receiver;

import com.google.gson.reflect.TypeToken;

import bratelin.socket.bean.MessageBean;

class MessageBeanAltTypeToken extends TypeToken<MessageBean> {
    MessageBeanAltTypeToken()
    {

    }
}
