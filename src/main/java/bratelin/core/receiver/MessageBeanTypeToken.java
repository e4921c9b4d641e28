/*
 * Gson token giving MessageBean's Type through getType() for JSON parsing.
 */
package bratelin.core.receiver;

import com.google.gson.reflect.TypeToken;

import bratelin.socket.bean.MessageBean;

class MessageBeanTypeToken extends TypeToken<MessageBean> {
    MessageBeanTypeToken()
    {

    }
}
