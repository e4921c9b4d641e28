/*
 * Gson token giving TeamChangeBean's Type through getType() for JSON parsing.
 */
package bratelin.core.receiver;

import com.google.gson.reflect.TypeToken;

import bratelin.core.bean.TeamChangeBean;

class TeamChangeBeanTypeToken extends TypeToken<TeamChangeBean> {
    TeamChangeBeanTypeToken()
    {

    }
}
