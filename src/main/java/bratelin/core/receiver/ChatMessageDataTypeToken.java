/*
 * Gson token capturing MessageDataBean<ChatBean>; getType() keeps the generic argument a class
 * literal would lose.
 */
package bratelin.core.receiver;

import com.google.gson.reflect.TypeToken;

import bratelin.core.bean.ChatBean;
import bratelin.core.bean.MessageDataBean;

class ChatMessageDataTypeToken extends TypeToken<MessageDataBean<ChatBean>> {

    ChatMessageDataTypeToken() {

    }
}
