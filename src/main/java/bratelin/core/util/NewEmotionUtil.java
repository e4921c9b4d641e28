/*
 * Loads the emotion list from an XML asset once and keeps it, together with a bitmap cache keyed
 * by meaning. getEmotionUtils and getFaceBitmap both trigger the load first. All three share the
 * class lock, so the load runs once even with concurrent callers.
 */
package bratelin.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Xml;

import bratelin.core.util.xml.FaceModel;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表情工具类：表情列表来自 assets/face/emotions.xml，
 * 每项 &lt;emotion meaning="含义" file="assets中的图片路径" /&gt;
 */
public class NewEmotionUtil {

	/**
	 * 表情描述文件在assets中的路径
	 */
	private static final String EMOTIONS_FILE = "face/emotions.xml";

	/**
	 * 表情列表，按描述文件中的顺序
	 */
	private static List<FaceModel> faces;

	/**
	 * 表情图片缓存，key为表情含义
	 */
	private static Map<String, Bitmap> faceBitmaps = new HashMap<String, Bitmap>();

	/**
	 * 从assets读取表情列表并缓存表情图片；已读取过则不再读取
	 * 
	 * @param context
	 *            Context
	 */
	public static synchronized void getFaceFromAssets(Context context) {
		// A non-null faces marks the load as done, including a load that ended in an exception.
		if (faces != null) {
			return;
		}
		List<FaceModel> list = new ArrayList<FaceModel>();
		try (InputStream in = context.getAssets().open(EMOTIONS_FILE)) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && "emotion".equals(parser.getName())) {
					// A missing meaning or file attribute reaches FaceModel as null.
					FaceModel model = new FaceModel(parser.getAttributeValue(null, "meaning"),
							parser.getAttributeValue(null, "file"));
					list.add(model);
					Bitmap bitmap = getNormalImageFromAssetsFile(model.getOriginalFile(), context);
					if (bitmap != null) {
						// A face whose image fails to decode stays in the list but gets no cache
						// entry. A repeated meaning replaces the earlier bitmap.
						faceBitmaps.put(model.getMeaning(), bitmap);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Whatever was parsed before an exception is kept.
		faces = list;
	}

	/**
	 * 获取表情列表
	 * 
	 * @param context
	 *            Context
	 * @return 表情列表
	 */
	public static List<FaceModel> getEmotionUtils(Context context) {
		getFaceFromAssets(context);
		// Returns the shared static list itself, not a copy.
		return faces;
	}

	/**
	 * 从assets解码一张图片（每次都重新解码）
	 * 
	 * @param file
	 *            图片在assets中的路径
	 * @param context
	 *            Context
	 * @return Bitmap，读取失败时为null
	 */
	public static Bitmap getNormalImageFromAssetsFile(String file, Context context) {
		try (InputStream in = context.getAssets().open(file)) {
			// decodeStream returns null for data it cannot decode.
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 按表情含义取缓存的表情图片
	 * 
	 * @return Bitmap，没有这个表情时为null
	 */
	static synchronized Bitmap getFaceBitmap(Context context, String meaning) {
		getFaceFromAssets(context);
		return faceBitmaps.get(meaning);
	}
}
