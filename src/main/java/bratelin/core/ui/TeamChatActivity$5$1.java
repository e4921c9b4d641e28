package bratelin.core.ui;

import android.view.View;
import android.widget.AdapterView;

import bratelin.core.util.xml.FaceModel;

import java.util.List;

class TeamChatActivity$5$1
  implements AdapterView.OnItemClickListener
{
  final TeamChatActivity$5 this$1;
  
  TeamChatActivity$5$1(TeamChatActivity$5 paramAdapter)
  {
    this.this$1 = paramAdapter;
  }
  
  @Override
  public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    // The grid's tag holds its page index, set when the page was created.
    Object tag = paramAdapterView.getTag();
    int page = ((Integer)tag).intValue();
    FaceModel model = (FaceModel)((List)this.this$1.this$0.mFaceList.get(page)).get(paramInt);
    // A null entry, likely the delete key, removes from the last "[" to the end of the text.
    if (model == null)
    {
      // no face at this position: remove the last "[...]" token
      String text = this.this$1.this$0.mEditText.getText().toString();
      int index = text.lastIndexOf("[");
      // With no "[" in the text nothing is deleted.
      if (index != -1)
      {
        String body = text.substring(0, index);
        TeamChatActivity activity = this.this$1.this$0;
        activity.setEditTextBody(body);
      }
    }
    else
    {
      String meaning = model.getMeaning();
      // Faces are inserted as "[meaning]" tokens, matching the delete rule above.
      String faceText = "[" + meaning + "]";
      this.this$1.this$0.mEditText.getText().append(faceText);
    }
  }
}
