/*
 * Gson token whose getType() yields TeamDetailBean for deserializing JSON.
 */
package bratelin.core.receiver;

import com.google.gson.reflect.TypeToken;

import bratelin.core.bean.TeamDetailBean;

class TeamDetailTypeToken extends TypeToken<TeamDetailBean> {
    TeamDetailTypeToken()
    {

    }
}
