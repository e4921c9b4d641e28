/*
 * Checks the reflective conversions in EntityUtil. A map keyed by property names is turned into a
 * bean through its setters, and an object is turned into a list of key-value pairs built from its
 * own fields.
 */
package bratelin.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import bratelin.core.bean.ChatBean;
import bratelin.core.bean.KeyValuePair;
import bratelin.core.bean.UserBean;
import bratelin.socket.bean.AttachmentBean;

/** The reflective map and entity conversions. */
public class EntityUtilTest {

	@Test
	public void mapValuesReachPrimitiveAndGenericSetters() {
		Map<String, Object> map = new HashMap<String, Object>();
		// The map holds a boxed Long and a Boolean, so the conversion must unbox them into
		// primitive setters. The Boolean lands in the property read through isGender.
		map.put("UserId", 4L);
		map.put("Gender", true);
		map.put("TrueName", "赵六");
		UserBean user = EntityUtil.AsEntity(map, UserBean.class);
		assertEquals(4, user.getUserId());
		assertTrue(user.isGender());
		assertEquals("赵六", user.getTrueName());

		List<AttachmentBean> attachments = new ArrayList<AttachmentBean>();
		attachments.add(new AttachmentBean());
		Map<String, Object> chat = new HashMap<String, Object>();
		chat.put("Attachments", attachments);
		// The list must come back equal to the one put in. This shows a setter taking a generic
		// List accepts the value as given.
		assertEquals(attachments, EntityUtil.AsEntity(chat, ChatBean.class).getAttachments());
	}

	@Test
	public void aNullFieldIsLeftOutOfThePairs() {
		// The pair's own fields become pairs. Key yields ("Key", "name"), while the null Value
		// field is left out, which is why exactly one pair remains.
		List<KeyValuePair<String, ?>> pairs = EntityUtil.asListKeyValuePair(new KeyValuePair<String, String>("name", null));
		assertEquals(1, pairs.size());
		assertEquals("Key", pairs.get(0).Key);
		assertEquals("name", pairs.get(0).Value);
	}
}
