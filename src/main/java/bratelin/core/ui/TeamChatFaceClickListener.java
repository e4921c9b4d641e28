/*
 * Handles taps in a page of the emoji grid, either appending the tapped face as a "[meaning]"
 * token to the message input or, on an empty slot, deleting the last token.
 */
package bratelin.core.ui;

import android.view.View;
import android.widget.AdapterView;

import bratelin.core.util.xml.FaceModel;

class TeamChatFaceClickListener
  implements AdapterView.OnItemClickListener
{
  final TeamChatFacePagerAdapter pagerAdapter;
  
  TeamChatFaceClickListener(TeamChatFacePagerAdapter pagerAdapter)
  {
    this.pagerAdapter = pagerAdapter;
  }
  
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    Object tag = parent.getTag();
    // The grid's tag must hold its page index as an Integer, because it selects the inner list
    // within mFaceList.
    int page = ((Integer)tag).intValue();
    FaceModel model = this.pagerAdapter.activity.mFaceList.get(page).get(position);
    if (model == null)
    {
      // no face at this position: remove the last "[...]" token
      String text = this.pagerAdapter.activity.mEditText.getText().toString();
      // Everything from the last "[" onward is cut, so "hi[smile]" becomes "hi"; text without "["
      // is left unchanged.
      int index = text.lastIndexOf("[");
      if (index != -1)
      {
        String body = text.substring(0, index);
        this.pagerAdapter.activity.setEditTextBody(body);
      }
    }
    else
    {
      String meaning = model.getMeaning();
      String faceText = "[" + meaning + "]";
      this.pagerAdapter.activity.mEditText.getText().append(faceText);
    }
  }
}
