/*
 * Gson token whose getType() yields TeamChangeBean for deserializing JSON.
 */
package bratelin.core.receiver;

import com.google.gson.reflect.TypeToken;

import bratelin.core.bean.TeamChangeBean;

class TeamChangeBeanAltTypeToken extends TypeToken<TeamChangeBean> {
    TeamChangeBeanAltTypeToken()
    {

    }
}
