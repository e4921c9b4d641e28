/*
 * Item-click listener holding TeamChatActivity. onItemClick has an empty body, so a click on any
 * item changes no state.
 */
package bratelin.core.ui;

import android.view.View;
import android.widget.AdapterView;

class TeamChatMessageClickListener
  implements AdapterView.OnItemClickListener
{
  final TeamChatActivity activity;
  
  TeamChatMessageClickListener(TeamChatActivity chatActivity)
  {
    this.activity = chatActivity;
  }
  
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}
}
